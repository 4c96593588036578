/*
 * Binds a list of Country objects into RecyclerView rows. Each row shows an optional "from" price,
 * the country title, a plan count and a background image. Taps on a row go to a caller-supplied
 * listener, which also receives the row's background image view. setLocalPlans only swaps the list
 * reference, so redrawing the rows is left to whoever calls it.
 */
package com.garvivex.dataPlan.Fragments.Adapters;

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

import com.garvivex.R;
import com.garvivex.core.XImage;
import com.garvivex.models.Products.Country;

import java.util.ArrayList;

public class PopularCountriesAdapter extends RecyclerView.Adapter<PopularCountriesAdapter.ViewHolder> {

    /**
     * Receives the tapped row, the row's background ImageView as a second view the receiver can
     * work with, and the Country bound to that row.
     */
    public interface CountryOnclickListener {
        void onclickListener(View view, View sharedView, Country country);
    }

    /**
     * Not final because setLocalPlans replaces it; rows read straight from this list, so its size
     * and contents at bind time decide what is shown.
     */
    private ArrayList<Country> countries;
    private final CountryOnclickListener countryOnclickListener;
    private final Context context;

    public PopularCountriesAdapter(@NonNull Context context, @NonNull ArrayList<Country> countries, @NonNull CountryOnclickListener countryOnclickListener) {
        this.context = context;
        this.countries = countries;
        this.countryOnclickListener = countryOnclickListener;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindCountry(countries.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_xtracheap_country, parent, false);
        return new ViewHolder(convertView);
    }

    public void setLocalPlans(ArrayList<Country> countries) {
        this.countries = countries;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvPriceFrom, tvCountry, tvPlansAvailable;
        private final ImageView ivCountryBG;
        private final View convertView;

        private ViewHolder(@NonNull View convertView) {
            super(convertView);

            tvPriceFrom = convertView.findViewById(R.id.tvPriceFrom);
            tvCountry = convertView.findViewById(R.id.tvCountry);
            tvPlansAvailable = convertView.findViewById(R.id.tvPlansAvailable);
            ivCountryBG = convertView.findViewById(R.id.ivCountryBG);
            this.convertView = convertView;
        }

        void bindCountry(@NonNull Country country) {

            // A null or empty price hides the label instead of showing an empty formatted string;
            // the else branch sets VISIBLE again so a recycled row hidden for an earlier country
            // shows its price.
            if (country.getFrom_price() == null || country.getFrom_price().isEmpty()) {
                tvPriceFrom.setVisibility(View.GONE);
            } else {
                // Two-step format: the currency template first wraps the raw price, then that text
                // is placed into the "from" template.
                tvPriceFrom.setText(String.format(context.getString(R.string.activity_get_short_trip_data_select_txtFrom), String.format(context.getString(R.string.default_sign_currency), country.getFrom_price())));
                tvPriceFrom.setVisibility(View.VISIBLE);
            }

            tvCountry.setText(country.getCountry_title());
            // The plan count and the localized suffix are joined with a single space.
            tvPlansAvailable.setText(String.format("%s %s", country.getPlan_count(), convertView.getContext().getString(R.string.plans_available)));

            if (country.getImg() != null && !country.getImg().isEmpty()) {
                // The image load is posted to the main looper, so it runs after this bind call has
                // returned.
                new Handler(Looper.getMainLooper()).post(() -> XImage.with(context).load(country.getImg()).into(ivCountryBG));
            } else {
                // Clearing the drawable keeps a recycled row from still showing the previous
                // country's image.
                ivCountryBG.setImageDrawable(null);
            }

            // The listener is set again on every bind so it captures this row's current country,
            // not one from an earlier bind.
            convertView.setOnClickListener(v -> countryOnclickListener.onclickListener(v, ivCountryBG, country));
        }
    }
}
