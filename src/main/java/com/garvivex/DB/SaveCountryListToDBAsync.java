/*
 * Replaces the saved country list in the background. doInBackground clears the countries table and
 * the app cache, then inserts only the allowed countries through a read-write
 * CountriesSQLiteHelper that it closes in finally. onPostExecute then notifies the caller on the
 * main thread.
 */
package com.garvivex.DB;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garvivex.core.AppUtils;
import com.garvivex.models.CountryModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SaveCountryListToDBAsync extends AsyncTask<Object, Object, Object> {

    private ArrayList<CountryModel> countryList;
    private SavedToDbCallBack callback;
    /**
     * Held weakly so a pending task does not keep the caller's Context alive; a cleared reference
     * makes doInBackground skip the work.
     */
    private WeakReference<Context> context;

    public SaveCountryListToDBAsync(Context context, ArrayList<CountryModel> list, SavedToDbCallBack callback) {
        this.countryList = list;
        this.callback = callback;
        this.context = new WeakReference<>(context);
    }

    @Override
    protected Object doInBackground(Object... objects) {

        // store allowed countries to DB
        if (countryList == null || context == null || context.get() == null)
            return null;
        CountriesSQLiteHelper dbHelper = null;
        try {
            dbHelper = new CountriesSQLiteHelper(context.get(), DBGlobal.AccessType.READ_WRITE);
            // clear the table before saving new data
            dbHelper.clearCountriesTable();
            // clear the cache
            AppUtils.clearCache(context.get());
            // Only models whose country_allowed is exactly "1" are inserted, so "0" or any other
            // value is skipped. An exception mid-loop leaves the cleared table holding just the
            // rows inserted so far.
            for (CountryModel model : countryList) {
                if (model.country_allowed.equals("1")) {
                    dbHelper.insertCountry(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.closeDb();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        Log.d("coverageActivity", "country list downloaded and stored!");
        // Runs after every doInBackground, including an early return or a caught exception, so
        // completed() means the task ended, not that the data was saved.
        callback.completed();
    }

    public interface SavedToDbCallBack {
        public void completed();
    }
}
