/*
 * Binds highlight records to RecyclerView rows: the text fields come straight from each record,
 * and the photo comes from an asynchronous XApi request whose first image URL XImage draws. Two
 * fields in each holder drive this. boundHighlight lets a late callback tell whether the row still
 * shows its item. taggedHighlight and the image view's tag let a rebind to the same item skip the
 * request. setHighlights replaces the list contents in place, and the caller still has to notify
 * the RecyclerView.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.XApi;
import com.garvivex.core.XImage;
import com.garvivex.models.TripAdvisor.Award;
import com.garvivex.models.TripAdvisor.Datum;
import com.garvivex.models.TripAdvisorImage.RootObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows location highlights. Each row fetches its item's picture when first bound to that item and
 * opens the item's web page when tapped.
 */
public class HighlightsAdapter extends RecyclerView.Adapter<HighlightsAdapter.ViewHolder> {
    /**
     * Not final because setHighlights assigns it when it is null; otherwise that method changes
     * the list the caller passed in.
     */
    private ArrayList<Datum> highlights;
    private Context context;

    public HighlightsAdapter(@NonNull Context context, @NonNull ArrayList<Datum> highlights) {
        this.context = context;
        this.highlights = highlights;
    }

    @Override
    public int getItemCount() {
        return highlights.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(highlights.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tripadvisor_highlights, parent, false);
        return new ViewHolder(view);
    }

    public void setHighlights(ArrayList<Datum> highlights) {
        // Clearing and refilling keeps the same list instance; this method does not notify the
        // RecyclerView, so the caller must do that afterwards.
        if (this.highlights == null)
            this.highlights = highlights;
        else {
            this.highlights.clear();
            this.highlights.addAll(highlights);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View convertView;
        private final TextView tvName;
        private final TextView tvLocation;
        private final TextView tvRank;
        private final TextView tvRating;
        private final TextView tvType;
        private final TextView tvTagline;
        private final ImageView ivHighlightPic;
        /**
         * The item the holder shows right now; the image callback compares against it.
         */
        private Datum boundHighlight;
        /**
         * The item whose photo URL is stored in the image view's tag; the cached path needs both
         * this item and the tag to match.
         */
        private Datum taggedHighlight;

        ViewHolder(@NonNull View convertView) {
            super(convertView);
            tvName = convertView.findViewById(R.id.tvHighlightName);
            tvLocation = convertView.findViewById(R.id.tvLocation);
            tvRank = convertView.findViewById(R.id.tvRank);
            tvRating = convertView.findViewById(R.id.tvRating);
            tvType = convertView.findViewById(R.id.tvType);
            tvTagline = convertView.findViewById(R.id.tvTagline);
            ivHighlightPic = convertView.findViewById(R.id.ivHighlightPicture);
            this.convertView = convertView;
        }

        void bindItem(@NonNull Datum highlight) {
            boundHighlight = highlight;
            tvName.setText(highlight.getName());
            tvLocation.setText(highlight.getLocationString() != null ? highlight.getLocationString() : "");
            // The ranking text arrives with escaped ampersands. For example, "#2 of 40 Bars &amp;
            // Pubs" is shown as "#2 of 40 Bars & Pubs".
            tvRank.setText(highlight.getRankingData() != null && highlight.getRankingData().getRankingString() != null ? highlight.getRankingData().getRankingString().replaceAll("&amp;", "&") : "");
            tvRating.setText(highlight.getRating() != null ? highlight.getRating() : "");
            // getCategory() is used without a null check, so every record needs a category.
            tvType.setText(highlight.getCategory().getLocalizedName() != null ? highlight.getCategory().getLocalizedName() : "");
            // Only the first award is shown, in single quotes; an award type of Travelers Choice
            // shows as 'Travelers Choice'.
            if (highlight.getAwards() != null && !highlight.getAwards().isEmpty())
                tvTagline.setText(String.format("'%s'", ((Award) highlight.getAwards().get(0)).getAwardType()));
            else
                tvTagline.setText("");

            // The image view's tag holds the URL of the first fetched photo. Once it is set, later
            // binds of this holder to the same item load from the tag and make no request.
            if (ivHighlightPic.getTag() != null && taggedHighlight == highlight) {
                XImage.with(context).load(ivHighlightPic.getTag().toString())
                        .resize(500, 600)
                        .centerCrop().into(ivHighlightPic);
            } else {
                // Clearing first stops a recycled row from showing the previous item's photo while
                // the new request runs.
                ivHighlightPic.setImageDrawable(null);
                XApi.loadTripAdvisorHighlightImgs(context, highlight.getLocationId(), new XApi.XApiCallback<RootObject>() {
                    @Override
                    public void onCompleted(@Nullable RootObject completedObject, XApi api) {
                        // The reply can arrive after the holder was rebound to another item; the
                        // reference check drops that stale result so it cannot overwrite the newer
                        // row.
                        if (completedObject != null && boundHighlight == highlight) {
                            List<com.garvivex.models.TripAdvisorImage.Datum> photoList = completedObject.getData();
                            if (photoList != null && !photoList.isEmpty()) {
                                // Only the first photo's small image URL is kept, and storing it
                                // in the tag is what enables the cached path on later binds.
                                ivHighlightPic.setTag(photoList.get(0).getImages().getSmall().getUrl());
                                taggedHighlight = highlight;
                                XImage.with(context).load(ivHighlightPic.getTag().toString())
                                        .resize(500, 600)
                                        .centerCrop().into(ivHighlightPic);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception ex, XApi api) {
                        // Errors are only logged, and the image view stays empty from the clear
                        // made before the request.
                        ex.printStackTrace();
                    }
                });
            }

            // A new listener capturing this highlight is set on each bind, so a recycled row opens
            // the web page of the item it now shows.
            convertView.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(highlight.getWebUrl()));
                context.startActivity(intent);
            });
        }
    }
}
