/*
 * Shows dashboard cards in a RecyclerView with two layouts, featured and normal, chosen for each
 * card by its card type. getItemViewType maps the type to a code, onCreateViewHolder inflates the
 * layout for that code, and onBindViewHolder casts the holder by the same code, so these three
 * must stay in step. Each holder fills its views from an XDashCardObject and keeps that card's
 * click listener, which runs on a tap on the card or its button. The adapter works on the list
 * given to its constructor, and setxDashCards refills that same list.
 */
package com.garvivex.home.Fragments.Adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XImage;
import com.garvivex.core.xDashboard.XDashCardClickListener;
import com.garvivex.core.xDashboard.XDashCardObject;
import com.garvivex.core.xDashboard.XDashCardType;

import java.util.ArrayList;

public class XDashCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; FEATURED_CARD maps to 0 and every other card type maps to 1.
     */
    private int featuredCard = 0, normalCard = 1;

    /**
     * Stored as given, without a copy.
     */
    private final ArrayList<XDashCardObject> xDashCards;

    public XDashCardsAdapter(final ArrayList<XDashCardObject> xDashCards) {
        this.xDashCards = xDashCards;
    }

    @Override
    public int getItemCount() {
        return xDashCards.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (xDashCards.get(position).getCardType() == XDashCardType.FEATURED_CARD)
            return featuredCard;
        else
            return normalCard;
    }

    @Override

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder builds the holder class that matches the same
        // code.
        if (holder.getItemViewType() == featuredCard) {
            xDashFeaturedCardHolder featuredCardHolder = (xDashFeaturedCardHolder) holder;
            featuredCardHolder.bindItems(xDashCards.get(position));
        } else {
            xDashCardHolder xDashCardHolder = (xDashCardHolder) holder;
            xDashCardHolder.bindItems(xDashCards.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == featuredCard) {
            View v = inflater.inflate(com.garvivex.R.layout.list_item_xdash_feature_card, parent, false);
            return new xDashFeaturedCardHolder(v);
        } else {
            View v = inflater.inflate(com.garvivex.R.layout.list_item_xdashcard, parent, false);
            return new xDashCardHolder(v);
        }
    }


    public class xDashCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View v;
        private final ImageView ivIcon;
        private final TextView tvTitle;
        private final TextView tvMessage;
        private final Button btAction;

        /**
         * Set on each bind and called without a null check, so every card must supply one.
         */
        private XDashCardClickListener cardClickListener;

        xDashCardHolder(@NonNull View v) {
            super(v);
            this.v = v;
            ivIcon = v.findViewById(com.garvivex.R.id.ivCardIcon);
            tvTitle = v.findViewById(com.garvivex.R.id.tvCardTitle);
            tvMessage = v.findViewById(com.garvivex.R.id.tvCardMessage);
            btAction = v.findViewById(com.garvivex.R.id.btCardAction);
            v.setOnClickListener(this);
            // The card and its button call the same listener, each passing the view that was
            // tapped.
            btAction.setOnClickListener(this);
        }

        void bindItems(XDashCardObject cardObject) {
            tvTitle.setText(cardObject.getTitle());
            // The URL is tried first, then a drawable resource, where 0 means none. The last
            // branch clears the image so that a recycled row shows no stale icon. An empty but
            // non-null URL still goes to the loader.
            if (cardObject.getIconUrl() != null)
                XImage.with(v.getContext()).load(cardObject.getIconUrl()).into(ivIcon);
            else if (cardObject.getIconResource() != 0)
                ivIcon.setImageResource(cardObject.getIconResource());
            else
                ivIcon.setImageDrawable(null);

            // A colour resource of 0 falls back to scheme3 for the title and to white for the
            // background.
            if (cardObject.getColorResource() != 0)
                tvTitle.setTextColor(v.getContext().getResources().getColor(cardObject.getColorResource()));
            else
                tvTitle.setTextColor(v.getContext().getResources().getColor(com.garvivex.R.color.scheme3));

            if (cardObject.getBackgroundColorResource() != 0)
                v.setBackgroundColor(v.getContext().getResources().getColor(cardObject.getBackgroundColorResource()));
            else
                v.setBackgroundColor(v.getContext().getResources().getColor(com.garvivex.R.color.white));

            // Only null hides the message or the button; an empty string leaves it visible with no
            // text.
            if (cardObject.getMessage() != null) {
                tvMessage.setText(cardObject.getMessage());
                tvMessage.setVisibility(View.VISIBLE);
            } else
                tvMessage.setVisibility(View.GONE);

            if (cardObject.getButtonTitle() != null) {
                btAction.setText(cardObject.getButtonTitle());
                btAction.setVisibility(View.VISIBLE);
            } else
                btAction.setVisibility(View.GONE);

            cardClickListener = cardObject.getCardClickListener();
        }

        @Override
        public void onClick(View view) {
            cardClickListener.onClickNotification(view);
        }
    }

    public class xDashFeaturedCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View v;
        private final ImageView ivIcon;
        private final TextView tvTitle;
        private final TextView tvDescription;
        private final Button btAction;

        private XDashCardClickListener cardClickListener;
        private final ImageView ivProgressBarIcon;

        xDashFeaturedCardHolder(@NonNull View v) {
            super(v);
            this.v = v;
            ivIcon = v.findViewById(com.garvivex.R.id.ivFeatureIcon);
            tvTitle = v.findViewById(com.garvivex.R.id.tvFeatureTitle);
            tvDescription = v.findViewById(com.garvivex.R.id.tvFeatureMessage);
            btAction = v.findViewById(com.garvivex.R.id.btnFeatureAction);
            ivProgressBarIcon = v.findViewById(com.garvivex.R.id.ivFeatureProgressIcon);

            v.setOnClickListener(this);
            btAction.setOnClickListener(this);
        }

        void bindItems(XDashCardObject cardObject) {

            // Here a null or empty URL hides the icon, whereas the normal card clears it instead.
            if (cardObject.getIconUrl() != null && !cardObject.getIconUrl().isEmpty()) {
                XImage.with(v.getContext()).load(cardObject.getIconUrl()).into(ivIcon);
                ivIcon.setVisibility(View.VISIBLE);
            } else {
                ivIcon.setVisibility(View.GONE);
            }

            if (cardObject.getprogressBarIconUrl() != null && !cardObject.getprogressBarIconUrl().isEmpty()) {
                XImage.with(v.getContext()).load(cardObject.getprogressBarIconUrl()).into(ivProgressBarIcon);
                ivProgressBarIcon.setVisibility(View.VISIBLE);
            } else {
                ivProgressBarIcon.setVisibility(View.GONE);
            }

            // Colour strings go through Color.parseColor, which takes forms such as #RRGGBB or
            // #AARRGGBB and throws IllegalArgumentException on anything it cannot read. One text
            // colour sets both the title and the description, and white is used when none is
            // given.
            if (cardObject.getTextColor() != null && !cardObject.getTextColor().isEmpty()) {
                tvTitle.setTextColor(Color.parseColor(cardObject.getTextColor()));
                tvDescription.setTextColor(Color.parseColor(cardObject.getTextColor()));
            } else {
                tvTitle.setTextColor(v.getContext().getResources().getColor(com.garvivex.R.color.white));
                tvDescription.setTextColor(v.getContext().getResources().getColor(com.garvivex.R.color.white));
            }

            if (cardObject.getTitle() != null && !cardObject.getTitle().isEmpty()) {
                // The title and the message are parsed as HTML by AppUtils.parseHtmlString and are
                // hidden when null or empty.
                tvTitle.setText(AppUtils.parseHtmlString(cardObject.getTitle()));
                tvTitle.setVisibility(View.VISIBLE);
            } else
                tvTitle.setVisibility(View.GONE);

            if (cardObject.getMessage() != null && !cardObject.getMessage().isEmpty()) {
                tvDescription.setText(AppUtils.parseHtmlString(cardObject.getMessage()));
                tvDescription.setVisibility(View.VISIBLE);
            } else
                tvDescription.setVisibility(View.GONE);

            if (cardObject.getBackgroundColor() != null && !cardObject.getBackgroundColor().isEmpty())
                v.setBackgroundColor(Color.parseColor(cardObject.getBackgroundColor()));
            else
                v.setBackgroundColor(v.getContext().getResources().getColor(com.garvivex.R.color.white));

            if (cardObject.getButton() != null) {
                btAction.setText(cardObject.getButton().getTitle());

                Drawable background;
                // getBg_color must not be null. A non-empty value fills the button, and an empty
                // one draws an outline instead.
                if (!cardObject.getButton().getBg_color().isEmpty()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

                        btAction.setBackgroundResource(com.garvivex.R.drawable.ripple_scheme_rounded);
                        // setBackgroundColor replaces the ripple set on the line before with a
                        // plain colour.
                        btAction.setBackgroundColor(Color.parseColor(cardObject.getButton().getBg_color()));
                    } else {
                        // Context.getDrawable needs API 21; the SRC colour filter draws the given
                        // colour in place of the drawable's own colours.
                        background = v.getContext().getDrawable(com.garvivex.R.drawable.ripple_scheme_rounded);
                        if (background != null)
                            background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(cardObject.getButton().getBg_color()), PorterDuff.Mode.SRC));
                        btAction.setBackground(background);
                    }

                } else {
                    // The outline has colour 0, which is a fully transparent fill, a 2 dp stroke
                    // in the border colour and 6 dp corners, with sizes turned into pixels by
                    // AppUtils.dpToPx.
                    background = new GradientDrawable();
                    ((GradientDrawable) background).setColor(0);
                    ((GradientDrawable) background).setStroke(AppUtils.dpToPx(2), Color.parseColor(cardObject.getButton().getBorder_color()));
                    ((GradientDrawable) background).setCornerRadius(AppUtils.dpToPx(6));

                    btAction.setBackground(background);
                }
                // The text colour must also be a string that Color.parseColor accepts.
                btAction.setTextColor(Color.parseColor(cardObject.getButton().getText_color()));

                btAction.setVisibility(View.VISIBLE);

            } else {
                btAction.setVisibility(View.GONE);
            }

            // Stored for onClick, which calls it without a null check.
            cardClickListener = cardObject.getCardClickListener();
        }

        @Override
        public void onClick(View view) {
            cardClickListener.onClickNotification(view);
        }
    }

    public void setxDashCards(ArrayList<XDashCardObject> xDashCardObjects) {
        // Clears and refills the list given at construction, so the caller's list changes too,
        // then redraws all cards.
        xDashCards.clear();
        xDashCards.addAll(xDashCardObjects);
        this.notifyDataSetChanged();
    }

}
