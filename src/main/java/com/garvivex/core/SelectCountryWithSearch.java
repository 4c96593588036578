/*
 * Wraps a single Dialog that holds a searchable, letter-indexed country list backed by a
 * CoverageAdapter. The constructor sets the title, gives the adapter a copy of the list, attaches
 * a linear layout manager, and forwards every keystroke and every submit from the search field to
 * the adapter's filter. showDialog hands the adapter a new list and shows the same dialog
 * stretched to the full window. The adapter and the search field keep their state between calls,
 * because neither is rebuilt.
 */
package com.garvivex.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garvivex.R;
import com.garvivex.core.xUtils.alphabeticalFastScrollRecyclerview.AlphabeticalIndexFastScrollRecyclerView;
import com.garvivex.home.Fragments.Adapters.CoverageAdapter;
import com.garvivex.models.CountryModel;

import java.util.ArrayList;

/**
 * A full-screen country list with a search field and a letter index, built once and shown again
 * by each showDialog. A tap on a country goes to the listener with the dialog, which the listener
 * dismisses itself; without a listener the list is for viewing only.
 */
public class SelectCountryWithSearch {

    private final Activity activity;
    private final Dialog dialog;
    private final CoverageAdapter adapter;

    /**
     * title is shown above the list; null shows the "select country" title. The adapter works on
     * its own copy of countries, so filtering never changes the caller's list.
     */
    public SelectCountryWithSearch(@NonNull Activity activity, @NonNull ArrayList<CountryModel> countries,
                                   @Nullable String title,
                                   @Nullable CoverageAdapter.CountryOnClickListener listener) {
        this.activity = activity;

        dialog = new Dialog(activity);
        // This has to come before setContentView, because Android throws if a window feature is
        // requested after the content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_country_search);

        TextView tvTitle = dialog.findViewById(R.id.tvSelectCountryTitle);
        tvTitle.setText(title != null ? title : activity.getString(R.string.fragment_dial_selectcountry));

        adapter = new CoverageAdapter(activity, new ArrayList<>(countries), dialog, listener);

        AlphabeticalIndexFastScrollRecyclerView rvCountries = dialog.findViewById(R.id.rvSelectCountry);
        rvCountries.setLayoutManager(new LinearLayoutManager(activity));
        rvCountries.setAdapter(adapter);

        SearchView svSearchCountry = dialog.findViewById(R.id.svSelectCountrySearch);
        svSearchCountry.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filter(query);
                // Returning false after filtering leaves the SearchView's default submit handling
                // in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering on every change makes the list follow each keystroke, including
                // clearing the field, which passes an empty string to the filter.
                adapter.filter(newText);
                return false;
            }
        });
        // The index would cover the matches while a search is typed.
        svSearchCountry.setOnQueryTextFocusChangeListener((v, hasFocus) -> rvCountries.setIndexBarVisibility(!hasFocus));
    }

    /**
     * Shows countries, with the last search still applied. Nothing shows while the activity is
     * finishing.
     */
    public void showDialog(@NonNull ArrayList<CountryModel> countries) {
        adapter.setCoverageCountries(countries);
        // Showing a dialog over an activity that is closing can fail with a bad window token, so
        // the show step is skipped in that case; the adapter still receives the new list.
        if (!activity.isFinishing()) {
            dialog.show();
            if (dialog.getWindow() != null) {
                // The size is set after show, when the window is laid out; MATCH_PARENT in both
                // directions makes the dialog fill the screen instead of wrapping its content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
