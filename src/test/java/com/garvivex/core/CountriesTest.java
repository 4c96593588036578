/*
 * Fetches the country list through XApi.getCountryList and checks its size against the server's
 * countries array. It then waits for the session to record a last-updated value before reading the
 * coverage countries back through CountriesDBHelper, and filters them with CoverageAdapter. Each
 * stage waits on the result of the one before it, so the database read only happens after the
 * fetched batch has been stored.
 */
package com.garvivex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garvivex.LiveServer;
import com.garvivex.core.db.CountriesDBHelper;
import com.garvivex.home.Fragments.Adapters.CoverageAdapter;
import com.garvivex.models.CountryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The country list as the coverage job uses it: fetched by XApi from the server over loopback,
 * stored in the app's local database, read back as coverage countries and searched by name.
 */
@RunWith(RobolectricTestRunner.class)
public class CountriesTest extends LiveServer {

    @Test
    public void fetchedCountriesAreStoredAndFoundByName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Results arrive through the callback, not as a return value, so they are gathered here;
        // while the list is empty, nothing has been delivered yet.
        ArrayList<CountryModel> fetched = new ArrayList<>();
        XApi.getCountryList(activity, "1001", new XApi.XApiCallback<ArrayList<CountryModel>>() {
            @Override
            public void onCompleted(ArrayList<CountryModel> result, XApi api) {
                fetched.addAll(result);
            }

            // Errors are swallowed, so a failed fetch shows up as the wait on fetched not
            // succeeding rather than as an exception.
            @Override
            public void onError(Exception e, XApi api) {
            }
        });
        assertTrue(idleUntil(() -> !fetched.isEmpty()));
        assertEquals(server.state.get("countries").getAsJsonArray().size(), fetched.size());

        // stored as the list arrived: the stored date is the batch's
        SessionManager session = SessionManager.getInstance(activity);
        // Reading the database only after this value appears keeps the read from running ahead of
        // the write.
        assertTrue(idleUntil(() -> !session.getLastUpdatedCountries().isEmpty()));

        ArrayList<CountryModel> coverage = new ArrayList<>();
        CountriesDBHelper.getAllCoverageCountriesList(activity, new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
            @Override
            public void complete(ArrayList<CountryModel> countries) {
                coverage.addAll(countries);
            }

            @Override
            public void failed() {
            }
        });
        assertTrue(idleUntil(() -> !coverage.isEmpty()));

        // the coverage search: part of a name, in any case
        CoverageAdapter adapter = new CoverageAdapter(activity, coverage, null, null);
        // An upper-case fragment against mixed-case names: the count must fall to exactly one row,
        // so a filter that keeps non-matches or only matches exact case fails.
        adapter.filter("APA");
        assertTrue(idleUntil(() -> adapter.getItemCount() == 1));
    }
}
