/*
 * Reads and writes the country table through the local database's country DAO, and each call runs
 * its query on a background thread via AsyncTask.execute. The read methods share one pattern: they
 * fetch a list, then post either complete with that list or failed to the main thread through a
 * Handler on the context's main looper, so UI code can use the result directly. An empty list is
 * reported as a failure rather than as an empty result. The insert method instead answers on the
 * background thread.
 */
package com.garvivex.core.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.garvivex.core.AppLocalDatabase;
import com.garvivex.core.AppUtils;
import com.garvivex.models.CountryModel;

import java.util.ArrayList;

public class CountriesDBHelper {

    /**
     * Generic so the same callback shape can serve any result type; every use here passes an
     * ArrayList of CountryModel.
     */
    public interface RoomDBCallBacks<T> {
        void complete(@NonNull T data);
        void failed();
    }

    public static void getAllCountriesList(@NonNull Context context, @NonNull RoomDBCallBacks<ArrayList<CountryModel>> roomDBCallBacks) {
        AsyncTask.execute(() -> {
            // The cast succeeds only if the DAO returns an ArrayList instance; the list is then
            // handed to the callback unchanged.
            ArrayList<CountryModel> uroWay = (ArrayList<CountryModel>) AppLocalDatabase.getInstance(context).getCountryDao().getAllCountries();
            if (uroWay.size() > 0) {
                new Handler(context.getMainLooper()).post(() -> roomDBCallBacks.complete(uroWay));
            } else {
                new Handler(context.getMainLooper()).post((roomDBCallBacks::failed));
            }
        });
    }

    /**
     * excludeName is passed unchanged to getCountriesWithNoLocalDataPlan; the result and
     * empty-list handling match the other readers.
     */
    public static void getAllCountriesNotContainsList(@NonNull Context context, @NonNull String excludeName, @NonNull RoomDBCallBacks<ArrayList<CountryModel>> roomDBCallBacks) {
        AsyncTask.execute(() -> {
            ArrayList<CountryModel> uroWay = (ArrayList<CountryModel>) AppLocalDatabase.getInstance(context).getCountryDao().getCountriesWithNoLocalDataPlan(excludeName);
            if (uroWay.size() > 0) {
                new Handler(context.getMainLooper()).post(() -> roomDBCallBacks.complete(uroWay));
            } else {
                new Handler(context.getMainLooper()).post((roomDBCallBacks::failed));
            }
        });
    }

    public static void getAllCountriesShippingList(@NonNull Context context, @NonNull RoomDBCallBacks<ArrayList<CountryModel>> roomDBCallBacks) {
        AsyncTask.execute(() -> {
            ArrayList<CountryModel> uroWay = (ArrayList<CountryModel>) AppLocalDatabase.getInstance(context).getCountryDao().getCountriesShippingList();
            if (uroWay.size() > 0) {
                new Handler(context.getMainLooper()).post(() -> roomDBCallBacks.complete(uroWay));
            } else {
                new Handler(context.getMainLooper()).post((roomDBCallBacks::failed));
            }
        });
    }

    public static void getAllCountriesVoiceCallList(@NonNull Context context, @NonNull RoomDBCallBacks<ArrayList<CountryModel>> roomDBCallBacks) {
        AsyncTask.execute(() -> {
            ArrayList<CountryModel> uroWay = (ArrayList<CountryModel>) AppLocalDatabase.getInstance(context).getCountryDao().getVoiceCallCountries();
            if (uroWay.size() > 0) {
                new Handler(context.getMainLooper()).post(() -> roomDBCallBacks.complete(uroWay));
            } else {
                new Handler(context.getMainLooper()).post((roomDBCallBacks::failed));
            }
        });
    }

    public static void getAllCoverageCountriesList(@NonNull Context context, @NonNull RoomDBCallBacks<ArrayList<CountryModel>> roomDBCallBacks) {
        AsyncTask.execute(() -> {
            ArrayList<CountryModel> uroWay = (ArrayList<CountryModel>) AppLocalDatabase.getInstance(context).getCountryDao().getCoverageCountries();
            if (uroWay.size() > 0) {
                new Handler(context.getMainLooper()).post(() -> roomDBCallBacks.complete(uroWay));
            } else {
                new Handler(context.getMainLooper()).post((roomDBCallBacks::failed));
            }
        });
    }

    public static void getAllowedCountries(@NonNull Context context, @NonNull RoomDBCallBacks<ArrayList<CountryModel>> roomDBCallBacks) {
        AsyncTask.execute(() -> {
            ArrayList<CountryModel> uroWay = (ArrayList<CountryModel>) AppLocalDatabase.getInstance(context).getCountryDao().getAllowedCountries();
            if (uroWay.size() > 0) {
                new Handler(context.getMainLooper()).post(() -> roomDBCallBacks.complete(uroWay));
            } else {
                new Handler(context.getMainLooper()).post((roomDBCallBacks::failed));
            }
        });
    }

    /**
     * After inserting, success is judged by comparing the whole table's row count with the input
     * size. Inserting 200 countries into a table that ends with 200 rows succeeds, but one that
     * ends with 210 rows fails. On success AppUtils.clearCache runs before complete. A null list
     * skips everything, so no callback fires, and both callbacks here run on the background
     * thread.
     */
    public static void insertCountriesToStorage(@NonNull Context activity, ArrayList<CountryModel> countries, @NonNull RoomDBCallBacks<ArrayList<CountryModel>> roomDBCallBacks) {
        if (countries != null) {
            AsyncTask.execute(() -> {
                AppLocalDatabase.getInstance(activity).getCountryDao().insert(countries);
                int count = AppLocalDatabase.getInstance(activity).getCountryDao().getAllCountries().size();

                if (countries.size() == count) {
                    AppUtils.clearCache(activity);
                    roomDBCallBacks.complete(countries);
                } else {
                    roomDBCallBacks.failed();
                }
            });
        }
    }

}
