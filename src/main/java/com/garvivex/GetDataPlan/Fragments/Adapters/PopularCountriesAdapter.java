/*
 * Displays countries as clickable cards in a RecyclerView, one row per entry in the current list.
 * Each view holder inflates its row once. Every bind fills in the price, title and plan count,
 * starts loading the background image, and wires the row click to the listener given at
 * construction. That click also passes the row's image view as a second view.
 */
package com.garvivex.GetDataPlan.Fragments.Adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.XImage;
import com.garvivex.models.Products.Country;
import com.garvivex.R;

import java.util.ArrayList;

public class PopularCountriesAdapter extends RecyclerView.Adapter<PopularCountriesAdapter.ViewHolder> {

    private Context context;
    private CountryOnclickListener countryOnclickListener;
    private ArrayList<Country> countries;

    /**
     * Fired on a row tap with the tapped row view, that row's background image view and the
     * country bound to it.
     */
    public interface CountryOnclickListener {
        void onclickListener(View cardView, View commonSharedView, Country country);
    }

    public PopularCountriesAdapter(@NonNull Context context, @NonNull ArrayList<Country> countries,
                                   @NonNull CountryOnclickListener countryOnclickListener) {
        this.context = context;
        this.countries = countries;
        this.countryOnclickListener = countryOnclickListener;
    }

    @Override
    public int getItemCount() {
        // The count follows whatever list reference is current, so after setLocalPlans it reflects
        // the new list.
        return countries.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindCountry(countries.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still lets the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_xtracheap_country, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvPriceFrom, tvCountry, tvPlansAvailable;
        private ImageView ivCountryBG;
        private View convertView;

        private ViewHolder(@NonNull View convertView) {
            super(convertView);
            tvPriceFrom=convertView.findViewById(R.id.tvPriceFrom);
            tvCountry=convertView.findViewById(R.id.tvCountry);
            tvPlansAvailable=convertView.findViewById(R.id.tvPlansAvailable);
            ivCountryBG=convertView.findViewById(R.id.ivCountryBG);
            this.convertView=convertView;
        }

        /**
         * Runs on every bind of a recycled holder, so each view is set from the new country rather
         * than left over from an earlier row.
         */
        void bindCountry(@NonNull Country country){
            tvPriceFrom.setText(String.format(context.getString(R.string.default_sign_currency),
                    country.getFrom_price()));
            tvCountry.setText(country.getCountry_title());
            tvPlansAvailable.setText(String.format("%s %s", country.getPlan_count(),
                    convertView.getContext().getString(R.string.plans_available)));
            if(country.getImg()!=null && !country.getImg().isEmpty()){
                // Posting to the main looper defers the image load to a later message on the main
                // thread instead of running it inside the bind call.
                new Handler(Looper.getMainLooper()).post(()->{
                    XImage.with(context).load(country.getImg()).into(ivCountryBG);
                });
            } else {
                // Clearing the drawable keeps a recycled row from showing the previous country's
                // image when this country has none.
                ivCountryBG.setImageDrawable(null);
            }
            // The listener is replaced on each bind so the lambda captures the country now shown
            // in this row.
            convertView.setOnClickListener(view -> {
                countryOnclickListener.onclickListener(view, ivCountryBG,country);
            });
        }
    }

    /**
     * Only swaps the list reference; no change notification is sent here.
     */
    public void setLocalPlans(ArrayList<Country> countries){
        this.countries=countries;
    }
}
