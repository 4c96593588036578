/*
 * Lists countries in a RecyclerView, narrows them by a typed query and indexes them by first
 * letter for fast scrolling. Two lists are kept: coverageCountries holds every country and
 * currentCoverageCountries holds the rows on screen. Each filter pass reads the first list,
 * replaces the second with a new list, then redraws everything. The section map is built from the
 * rows on screen by getSections and read by the two position lookups, so it reflects the rows as
 * they were at its last call. Each row holder binds one CountryModel, shows or hides extra network
 * details by a shared flag, and passes taps to an optional listener along with the dialog given at
 * construction.
 */
package com.garvivex.home.Fragments.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XImage;
import com.garvivex.models.CountryModel;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class CoverageAdapter extends RecyclerView.Adapter<CoverageAdapter.CoverageCountryViewHolder> implements Filterable, SectionIndexer {

    /**
     * Rows on screen, read by onBindViewHolder, getItemCount and getSections; each filter pass
     * swaps in a new list.
     */
    private ArrayList<CountryModel> currentCoverageCountries;
    /**
     * Every country, the source each filter pass reads; only the constructor and
     * setCoverageCountries replace it.
     */
    private ArrayList<CountryModel> coverageCountries;
    /**
     * Maps the position of the first row for each initial letter to that letter. Only getSections
     * rebuilds it, and while it is null both lookups return 0.
     */
    private SparseArray<String> sectionsMap;
    /**
     * Kept so that setCoverageCountries can run the same query again on new data.
     */
    private String lastQuery;
    private final Activity context;
    private final CountryOnClickListener countryOnClickListener;
    private Dialog dialog;
    /**
     * Unboxed in bindItems, so it must not be set to null.
     */
    private Boolean showExtraInformation=false;

    public interface CountryOnClickListener {
        void onclickCountry(@NonNull View v, Dialog dialog,@NonNull CountryModel model);
    }

    public CoverageAdapter(@NonNull Activity context, @NonNull ArrayList<CountryModel> currentCoverageCountries, Dialog dialog, @Nullable CountryOnClickListener countryOnClickListener) {
        this.context=context;
        // Both fields start as the same list; filtering never changes that list and only replaces
        // currentCoverageCountries with a new one.
        this.currentCoverageCountries = currentCoverageCountries;
        this.coverageCountries = currentCoverageCountries;
        this.countryOnClickListener=countryOnClickListener;
        this.dialog=dialog;
    }

    public void filter(String query) {
        // Saved before filtering starts so that a later data change can reapply it.
        this.lastQuery=query;
        getFilter().filter(query);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; Android's Filter runs performFiltering on a worker
        // thread and publishResults on the main thread, so only publishResults touches the shown
        // list.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                ArrayList<CountryModel> filteredList;
                if (charString.isEmpty()) {

                    // An empty query yields a copy of all countries, keeping the shown list
                    // separate from the full one.
                    filteredList = new ArrayList<>(coverageCountries);

                } else {

                    filteredList = new ArrayList<>();

                    // A row matches by case-insensitive substring, and a null name or keyword is
                    // skipped rather than matched. For example, the query "ger" matches "Germany"
                    // and "Algeria".
                    for (CountryModel model : coverageCountries) {

                        // match on country name or keyword
                        if ((model.getName() != null && model.getName().toLowerCase().contains(charString.toLowerCase())) || (model.getKeyword() != null && model.getKeyword().toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(model);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The values are always the ArrayList built in performFiltering. sectionsMap is
                // not rebuilt here.
                currentCoverageCountries = (ArrayList<CountryModel>) filterResults.values;

                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public CoverageCountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(com.garvivex.R.layout.list_item_country, parent, false);
        return new CoverageCountryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CoverageCountryViewHolder holder, int position) {
        // The position indexes the shown list, not the full one.
        holder.bindItems(currentCoverageCountries.get(position));
    }

    @Override
    public int getItemCount() {
        // A null shown list counts as zero rows.
        if(currentCoverageCountries==null)
            return 0;
        else
            return currentCoverageCountries.size();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A section index past the end, or no map yet, gives row 0. With the map 0→A, 2→B, section
        // 1 gives row 2.
        return (sectionsMap != null && sectionsMap.size() > sectionIndex) ? sectionsMap.keyAt(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the last one that opens at or before the position. With the example
        // below, positions 0 and 1 give 0 and position 2 gives 1.
        if (sectionsMap == null)
            return 0;
        int section = 0;
        for (int i = 0; i < sectionsMap.size() && sectionsMap.keyAt(i) <= position; i++) {
            section = i;
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        // Builds the map afresh from the shown rows. Each row's name has its first character taken
        // and upper-cased, and that letter is stored at the row's position only when
        // AppUtils.sparseArrayContains returns a negative value for it. With Albania, Algeria and
        // Brazil in that order, and "A" found once stored, the map becomes 0→A and 2→B.
        sectionsMap = new SparseArray<>();

        int listSize = currentCoverageCountries.size();
        for (int i = 0; i < listSize; i++) {
            // Every name must be non-null and non-empty, because charAt(0) is read.
            String startCharacter = String.valueOf(currentCoverageCountries.get(i).getName().charAt(0)).toUpperCase();
            if (AppUtils.sparseArrayContains(sectionsMap, startCharacter) < 0) {
                sectionsMap.put(i, startCharacter);
            }
        }

        return AppUtils.convertSparseToStringArray(sectionsMap);
    }

    /**
     * Existing lists are replaced by copies of the new data, unless one already equals it and is
     * left as is. A non-empty saved query is then applied again, which also notifies. Otherwise the
     * full list is shown.
     */
    public void setCoverageCountries(ArrayList<CountryModel> countryModelArray) {

        // A null field takes the given list itself rather than a copy, so it stays shared with the
        // caller.
        if(coverageCountries ==null) {
            coverageCountries = countryModelArray;
        }else if(!coverageCountries.equals(countryModelArray)) {
            coverageCountries = new ArrayList<>(countryModelArray);
        }

        if(currentCoverageCountries ==null)
            currentCoverageCountries =countryModelArray;
        else if(!currentCoverageCountries.equals(countryModelArray)) {
            currentCoverageCountries = new ArrayList<>(countryModelArray);
        }

        // On this path no notify happens here; publishResults notifies once the new matches
        // arrive.
        if(lastQuery != null && !lastQuery.isEmpty())
            filter(lastQuery);
        else
            notifyDataSetChanged();
    }

    /**
     * Only sets the flag. Rows already bound keep their old look until they are bound again, for
     * example after a notify.
     */
    public void setShowExtraInformation(Boolean showExtraInformation) {
        this.showExtraInformation = showExtraInformation;
    }

    public class CoverageCountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout itemLayout;

        ImageView arrowIcon;
        TextView countryName, fourGLabel, threeGLabel;
        ImageView flagImage;
        ImageView whatsAppIcon;
        LinearLayout  surgeLayout;
        TextView surgeText, extraText;

        /**
         * The model bound last, which onClick hands to the listener.
         */
        CountryModel country;

        public CoverageCountryViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(com.garvivex.R.id.ll_coverageCountryItemLayout);
            arrowIcon = itemView.findViewById(com.garvivex.R.id.iv_arrow);
            countryName = itemView.findViewById(com.garvivex.R.id.tvCountryName);
            fourGLabel = itemView.findViewById(com.garvivex.R.id.tvFourG);
            threeGLabel = itemView.findViewById(com.garvivex.R.id.tvThreeG);
            flagImage = itemView.findViewById(com.garvivex.R.id.ivCountryFlag);
            whatsAppIcon = itemView.findViewById(com.garvivex.R.id.ivWhatsApp);
            surgeLayout = itemView.findViewById(com.garvivex.R.id.llSurge);
            surgeText = itemView.findViewById(com.garvivex.R.id.tvSurge);
            extraText = itemView.findViewById(com.garvivex.R.id.tvExtra);
            itemView.setOnClickListener(this);
        }

        private void bindItems(CountryModel country) {
            this.country = country;

            if(country.getFlag_url()==null|| country.getFlag_url().isEmpty()){
                flagImage.setImageResource(com.garvivex.R.drawable.ic_default_flag);
            }else {
                // Loads the flag resized to a 92 by 62 box and scaled to fit inside it; on error
                // the default flag replaces it.
                XImage.with(itemView.getContext())
                        .load(country.getFlag_url())
                        .resize(92,62)
                        .centerInside()
                        .into(flagImage, false, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                flagImage.setImageResource(com.garvivex.R.drawable.ic_default_flag);
                            }
                        });
            }

            // The name must not be null; it is trimmed for display only.
            countryName.setText(country.getName().trim());
            // Both branches set every optional view, because holders are recycled and would
            // otherwise keep an earlier country's state.
            if (showExtraInformation){
                // A value of "0" hides the badge and any other value shows it; these three getters
                // must not return null.
                fourGLabel.setVisibility(country.getFourG().equals("0")?View.GONE:View.VISIBLE);
                threeGLabel.setVisibility(country.getThreeG().equals("0")?View.GONE:View.VISIBLE);
                whatsAppIcon.setVisibility(country.getWhatsApp().equals("0")?View.GONE:View.VISIBLE);

                if (country.getCountrySurge() == null || country.getCountrySurge().isEmpty()) {
                    surgeLayout.setVisibility(View.GONE);
                } else {
                    surgeLayout.setVisibility(View.VISIBLE);
                    surgeText.setText(country.getCountrySurge());
                }
                if (country.getCountryExtra() == null || country.getCountryExtra().isEmpty()) {
                    extraText.setVisibility(View.GONE);
                } else {
                    extraText.setVisibility(View.VISIBLE);
                    extraText.setText(country.getCountryExtra());
                }
                arrowIcon.setVisibility(View.VISIBLE);
            }else{
                arrowIcon.setVisibility(View.GONE);
                fourGLabel.setVisibility(View.GONE);
                threeGLabel.setVisibility(View.GONE);
                whatsAppIcon.setVisibility(View.GONE);
                surgeLayout.setVisibility(View.GONE);
                extraText.setVisibility(View.GONE);
            }
            // setTransitionName exists only from API 21. It names the flag by country id for
            // shared-element transitions.
            if (Build.VERSION.SDK_INT >= 21) {
                flagImage.setTransitionName(country.getId());
            }

            // Selected countries get the highlighted background and all others get the grey
            // rounded border.
            itemLayout.setBackground(country.isSelected()?context.getResources().getDrawable(com.garvivex.R.drawable.background_selected):context.getResources().getDrawable(com.garvivex.R.drawable.border_gray_rounded));
        }

        @Override
        public void onClick(View view) {
            // The listener is optional; it receives the tapped view, the dialog passed to the
            // constructor, and the bound country.
            if (countryOnClickListener != null)
                countryOnClickListener.onclickCountry(view,dialog,country);
        }
    }
}
