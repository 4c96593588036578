/*
 * Reads and writes rows of the country table through the database handle that DBGlobal opens, and
 * turns each row into a CountryModel whose fields are all held as strings. Each public static
 * method runs one query on a background AsyncTask with a fresh read-only helper, then posts the
 * result to the main looper, so every callback runs on the main thread. Each cursor query feeds a
 * private parser that reads every column by name, closes the cursor and then closes the helper's
 * database, so one helper instance serves one parsed read. Insert and delete leave the handle
 * open.
 */
package com.garvivex.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.models.CountryModel;

import java.util.ArrayList;

public class CountriesSQLiteHelper extends DBGlobal {

    /**
     * Loads every row with no filter, including rows whose show_country is 0. An empty table gives
     * the callback an empty list, not null. If opening the database or the query throws, the
     * exception escapes on the background thread and the callback is never invoked.
     */
    public static void getAllCountiesList(@NonNull Context context, @NonNull final CountriesCallback callback) {
        // AsyncTask.execute queues the work on the shared serial executor, so lookups from all
        // callers run one after another rather than in parallel.
        AsyncTask.execute(() -> {
            final CountriesSQLiteHelper helper = new CountriesSQLiteHelper(context, AccessType.READ_ONLY);
            final ArrayList<CountryModel> countries = helper.getAllCountiesList();
            // The Handler is bound to the main looper, so the finished list is handed over on the
            // UI thread only after it has been fully built.
            final Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> callback.complete(countries));
        });
    }

    /**
     * Runs a LIKE search on name among countries with show_country 1. When nothing matches, the
     * callback receives an empty list.
     */
    public static void getAllCountriesContainsList(@NonNull Context context,
                                                   @NonNull String contains_str, @NonNull final CountriesCallback callback) {
        AsyncTask.execute(() -> {
            final CountriesSQLiteHelper helper = new CountriesSQLiteHelper(context, AccessType.READ_ONLY);
            final ArrayList<CountryModel> countries = helper.getAllCountriesContainsList(contains_str);
            final Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> callback.complete(countries));
        });
    }

    /**
     * Delivers only countries whose shipping price is above zero.
     */
    public static void getAllCountriesShippingList(@NonNull Context context, @NonNull final CountriesCallback callback) {
        AsyncTask.execute(() -> {
            final CountriesSQLiteHelper helper = new CountriesSQLiteHelper(context, AccessType.READ_ONLY);
            final ArrayList<CountryModel> countries = helper.getAllCountriesShippingList();
            final Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> callback.complete(countries));
        });
    }

    /**
     * Delivers only countries whose voice_call_allowed is above zero.
     */
    public static void getAllCountriesVoiceCallList(@NonNull Context context, @NonNull final CountriesCallback callback) {
        AsyncTask.execute(() -> {
            final CountriesSQLiteHelper helper = new CountriesSQLiteHelper(context, AccessType.READ_ONLY);
            final ArrayList<CountryModel> countries = helper.getAllCountriesVoiceCallList();
            final Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> callback.complete(countries));
        });
    }

    /**
     * Delivers the countries with show_country exactly 1.
     */
    public static void getAllCoverageCountriesList(@NonNull Context context, @NonNull final CountriesCallback callback) {
        AsyncTask.execute(() -> {
            final CountriesSQLiteHelper helper = new CountriesSQLiteHelper(context, AccessType.READ_ONLY);
            final ArrayList<CountryModel> countries = helper.getAllCoverageCountriesList();
            final Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> callback.complete(countries));
        });
    }

    /**
     * Delivers null to the callback when no row has this id, so the callback must accept null.
     */
    public static void getCountryData(@NonNull Context context, int id, @NonNull final CountryCallback callback) {
        AsyncTask.execute(() -> {
            final CountriesSQLiteHelper helper = new CountriesSQLiteHelper(context, AccessType.READ_ONLY);
            final CountryModel country = helper.getCountryData(id);
            final Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> callback.complete(country));
        });
    }

    /**
     * Receives, on the main thread, the list built by one of the static list lookups.
     */
    public interface CountriesCallback {
        void complete(final ArrayList<CountryModel> countriesList);
    }

    /**
     * Receives a single country, or null when no row has the requested id.
     */
    public interface CountryCallback {
        void complete(final CountryModel country);
    }

    //constructor func
    public CountriesSQLiteHelper(Context context, AccessType type) {
        // The database is opened here, before any query runs, so an open or schema-migration
        // failure surfaces from the constructor rather than from the first query.
        super(context, type);
    }

    //DELETE : delete country entry
    public Integer deleteCountry(Integer id) {
        // Matches the id column, not the _id primary key, so every row that shares this id is
        // removed. Returns the number of rows deleted, 0 when none matched. The id is unboxed for
        // toString, so it must not be null.
        return db.delete(COUNTRY_TABLE_NAME,
                DBGlobal.COUNTRY_COLUMN_ID + "=? ",
                new String[]{Integer.toString(id)});
    }

    //READ : get All Countries
    public ArrayList<CountryModel> getAllCountiesList() {
        // Returns every row regardless of show_country. Parsing closes the database afterwards.
        return parseCounties(getAllCountries());
    }

    //READ : get All Countries
    public Cursor getAllCountries() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM " + COUNTRY_TABLE_NAME);

        // The returned cursor is open and the caller must close it; the matching list method does
        // this through parseCounties.
        return db.rawQuery(query.toString(), null);
    }

    //READ : contains country
    public Cursor getAllCountriesContains(String contains_str) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM " + COUNTRY_TABLE_NAME +
                " WHERE " + DBGlobal.COUNTRY_COLUMN_SHOW_COUNTRY + " = 1 AND " +
                DBGlobal.COUNTRY_COLUMN_NAME + " LIKE ?");

        // The term is wrapped in % on both sides and bound as an argument, so "an" matches both
        // "France" and "Japan". Any % and _ inside the term still act as LIKE wildcards, and an
        // empty term matches every shown country. By default SQLite LIKE ignores case for ASCII
        // letters.
        return db.rawQuery(query.toString(), new String[]{"%" + contains_str + "%"});
    }

    public ArrayList<CountryModel> getAllCountriesContainsList(@NonNull String contains_str) {
        return parseCounties(getAllCountriesContains(contains_str));
    }

    //READ : getAllCountries count
    public int getAllCountriesCount() {
        // Counts by loading every row and reading getCount(). Any exception is printed and 0 is
        // returned. The finally block closes the database on both success and failure, so this
        // helper cannot run further queries.
        int count = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + COUNTRY_TABLE_NAME, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return count;
    }

    //READ : get shipping Countries
    public Cursor getAllCountriesShipping() {
        // A shipping price of 0 or NULL excludes the country, because NULL > 0 is not true in SQL.
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM " + COUNTRY_TABLE_NAME +
                " WHERE " + DBGlobal.COUNTRY_COLUMN_SHIPPING_PRICE + ">0");

        return db.rawQuery(query.toString(), null);
    }

    public ArrayList<CountryModel> getAllCountriesShippingList() {
        return parseCounties(getAllCountriesShipping());
    }

    //READ : get Voice Call Countries
    public Cursor getAllCountriesVoiceCall() {
        // A voice_call_allowed of 0 or NULL excludes the row, and any positive value includes it.
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM " + COUNTRY_TABLE_NAME +
                " WHERE " + DBGlobal.COUNTRY_COLUMN_VOICE_CALL_ALLOWED + ">0");

        return db.rawQuery(query.toString(), null);
    }

    public ArrayList<CountryModel> getAllCountriesVoiceCallList() {
        return parseCounties(getAllCountriesVoiceCall());
    }

    //READ : get all coverage countries
    public Cursor getAllCoverageCountries() {
        // Coverage requires show_country to equal 1 exactly, so a value such as 2 is excluded,
        // unlike the >0 tests used for shipping and voice calls.
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM " + COUNTRY_TABLE_NAME + " WHERE " +
                DBGlobal.COUNTRY_COLUMN_SHOW_COUNTRY + " = 1");

        return db.rawQuery(query.toString(), null);
    }

    public ArrayList<CountryModel> getAllCoverageCountriesList() {
        return parseCounties(getAllCoverageCountries());
    }

    //READ : get country by ID
    public Cursor getCountry(int id) {
        StringBuilder query = new StringBuilder();
        // The table name is written literally here and equals COUNTRY_TABLE_NAME. The id is bound
        // as text, which SQLite converts for the INTEGER column through type affinity. Several
        // rows may share an id, and parseCountry keeps only the first.
        query.append("SELECT * FROM country WHERE " +
                DBGlobal.COUNTRY_COLUMN_ID + "=?");

        return db.rawQuery(query.toString(),
                new String[]{Integer.toString(id)});
    }

    @Nullable
    public CountryModel getCountryData(int id) {
        // Returns null when no row has this id. The database is closed either way.
        return parseCountry(getCountry(id));
    }

    //INSERT : insert new country
    public boolean insertCountry(@NonNull CountryModel model) {
        // Every numeric field arrives as a string and is parsed here, so a null or non-numeric
        // value throws before anything is written. For example, shipping_price "12.50" is stored
        // as the double 12.5. The _id column is left out and is filled by AUTOINCREMENT.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COUNTRY_COLUMN_ID, Integer.parseInt(model.id));
        contentValues.put(COUNTRY_COLUMN_NAME, model.name);
        contentValues.put(COUNTRY_COLUMN_IP_CODE, model.ip_code);
        contentValues.put(COUNTRY_COLUMN_PREFIX, model.prefix);
        contentValues.put(COUNTRY_COLUMN_SHIPPING_PRICE, Double.parseDouble(model.shipping_price));
        contentValues.put(COUNTRY_COLUMN_COUNTRY_SUPPORTED, Integer.parseInt(model.country_supported));
        contentValues.put(COUNTRY_COLUMN_LAST_UPDATED_DATE, model.last_updated_date);
        contentValues.put(COUNTRY_COLUMN_SHOW_COUNTRY, Integer.parseInt(model.show_country));
        contentValues.put(COUNTRY_COLUMN_FOURG, Integer.parseInt(model.fourG));
        contentValues.put(COUNTRY_COLUMN_THREEG, Integer.parseInt(model.threeG));
        contentValues.put(COUNTRY_COLUMN_WHATSAPP, Integer.parseInt(model.whatsApp));
        contentValues.put(COUNTRY_COLUMN_SURGE, model.countrySurge);
        contentValues.put(COUNTRY_COLUMN_EXTRA, model.countryExtra);
        contentValues.put(COUNTRY_COLUMN_VOICE_CALL_ALLOWED, Integer.parseInt(model.voice_call_allowed));
        contentValues.put(COUNTRY_COLUMN_COUNTRY_ALLOWED, Integer.parseInt(model.country_allowed));
        contentValues.put(COUNTRY_COLUMN_SHOW_TAX_TYPE, Integer.parseInt(model.show_tax_type));
        contentValues.put(COUNTRY_COLUMN_SHOW_TAX_TYPE_STR, model.show_tax_type_str);
        contentValues.put(COUNTRY_COLUMN_SHOW_TAX_ID, Integer.parseInt(model.show_tax_id));

        // insert reports failure as -1 instead of throwing, and that maps to false. The database
        // stays open, so several inserts can share the handle.
        long result = db.insert(COUNTRY_TABLE_NAME, null, contentValues);
        return result != -1;
    }

    /**
     * A null cursor yields an empty list. If reading any column of a row throws, that row is
     * printed and skipped, and later rows are still read. Real and integer columns are turned into
     * strings: a shipping price stored as 5 comes back as "5.0", and show_country 1 comes back as
     * "1".
     */
    private ArrayList<CountryModel> parseCounties(Cursor cursor) {
        ArrayList<CountryModel> list = new ArrayList<>();
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    CountryModel model = new CountryModel();
                    model.id = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_ID));
                    model.name = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_NAME));
                    model.prefix = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_PREFIX));
                    model.ip_code = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_IP_CODE));
                    model.shipping_price = String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHIPPING_PRICE)));
                    model.country_supported = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_COUNTRY_SUPPORTED));
                    model.last_updated_date = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_LAST_UPDATED_DATE));
                    model.show_country = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHOW_COUNTRY)));
                    model.fourG = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_FOURG));
                    model.threeG = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_THREEG));
                    model.whatsApp = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_WHATSAPP));
                    model.countrySurge = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SURGE));
                    model.countryExtra = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_EXTRA));
                    model.voice_call_allowed = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_VOICE_CALL_ALLOWED)));
                    model.country_allowed = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_COUNTRY_ALLOWED)));
                    model.show_tax_type = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHOW_TAX_TYPE)));
                    model.show_tax_type_str = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHOW_TAX_TYPE_STR));
                    model.show_tax_id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHOW_TAX_ID)));

                    list.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The advance sits outside the try, so a row that fails cannot stall the loop.
                cursor.moveToNext();
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // The database is closed even when the cursor was null, so this helper's db cannot serve
        // later queries.
        closeDb();

        return list;
    }

    @Nullable
    private CountryModel parseCountry(Cursor cursor) {
        CountryModel model = null;

        if (cursor != null) {
            // Only the first row is read, and with no row the method returns null. If a column
            // read throws after the model has been created, the partly filled model is returned
            // instead of null.
            if (cursor.moveToFirst()) {
                try {
                    model = new CountryModel();
                    model.id = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_ID));
                    model.name = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_NAME));
                    model.prefix = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_PREFIX));
                    model.ip_code = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_IP_CODE));
                    model.shipping_price = String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHIPPING_PRICE)));
                    model.country_supported = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_COUNTRY_SUPPORTED));
                    model.last_updated_date = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_LAST_UPDATED_DATE));
                    model.show_country = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHOW_COUNTRY)));
                    model.fourG = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_FOURG));
                    model.threeG = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_THREEG));
                    model.whatsApp = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_WHATSAPP));
                    model.countrySurge = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SURGE));
                    model.countryExtra = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_EXTRA));
                    model.voice_call_allowed = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_VOICE_CALL_ALLOWED)));
                    model.country_allowed = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_COUNTRY_ALLOWED)));
                    model.show_tax_type = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHOW_TAX_TYPE)));
                    model.show_tax_type_str = cursor.getString(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHOW_TAX_TYPE_STR));
                    model.show_tax_id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(DBGlobal.COUNTRY_COLUMN_SHOW_TAX_ID)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // Closes the database exactly as parseCounties does, so the helper is spent after one
        // lookup.
        closeDb();

        return model;
    }
}
