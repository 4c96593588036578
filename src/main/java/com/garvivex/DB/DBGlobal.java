/*
 * Holds the database name, the schema version and the table and column names, and creates the
 * country and image tables. Each subclass instance opens the database in its constructor and keeps
 * the handle in the public db field, which its queries use until closeDb closes it. An upgrade
 * from any older version drops both tables and recreates them empty, so stored rows must be loaded
 * again afterwards.
 */
package com.garvivex.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class DBGlobal extends CustomSQLiteOpenHelper {
    private Context context;


    private static final String DATABASE_NAME = "FRX.db";
    /**
     * Raising this value makes every existing file run onUpgrade on its next open, which discards
     * all country and image rows. Lowering it makes opens fail through onDowngrade.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * Assigned only in the constructor. closeDb closes the handle but leaves this field pointing
     * at it.
     */
    public SQLiteDatabase db;

    //country table
    public static final String COUNTRY_TABLE_NAME = "country";
    public static final String COUNTRY_COLUMN_ID = "id";
    public static final String COUNTRY_COLUMN_NAME = "name";
    public static final String COUNTRY_COLUMN_IP_CODE = "ip_code";
    public static final String COUNTRY_COLUMN_PREFIX = "prefix";
    public static final String COUNTRY_COLUMN_SHIPPING_PRICE = "shipping_price";
    public static final String COUNTRY_COLUMN_COUNTRY_SUPPORTED = "country_supported";
    public static final String COUNTRY_COLUMN_LAST_UPDATED_DATE = "last_updated_date";
    public static final String COUNTRY_COLUMN_SHOW_COUNTRY = "show_country";
    public static final String COUNTRY_COLUMN_FOURG = "fourG";
    public static final String COUNTRY_COLUMN_THREEG = "threeG";
    public static final String COUNTRY_COLUMN_WHATSAPP = "whatsApp";
    public static final String COUNTRY_COLUMN_SURGE = "surge";
    public static final String COUNTRY_COLUMN_EXTRA = "extra";
    public static final String COUNTRY_COLUMN_VOICE_CALL_ALLOWED = "voice_call_allowed";
    public static final String COUNTRY_COLUMN_COUNTRY_ALLOWED = "country_allowed";
    public static final String COUNTRY_COLUMN_SHOW_TAX_TYPE = "show_tax_type";
    public static final String COUNTRY_COLUMN_SHOW_TAX_TYPE_STR = "show_tax_type_str";
    public static final String COUNTRY_COLUMN_SHOW_TAX_ID = "show_tax_id";

    //image table
    public static final String IMAGE_TABLE_NAME = "image";
    public final String IMAGE_COLUMN_ID = "id";
    public final String IMAGE_COLUMN_DATA = "data";

    //http request table
    public static final String HTTP_REQUEST_TABLE_NAME = "http_request";
    public final String HTTP_REQUEST_COLUMN_URL = "url";
    public final String HTTP_REQUEST_COLUMN_RESPONSE = "response";

    /**
     * READ_WRITE opens through getWritableDatabase; any other value, READ_ONLY included, opens
     * through getReadableDatabase.
     */
    public enum AccessType {READ_ONLY, READ_WRITE}

    public DBGlobal(Context context, AccessType type) {
        super(context, DBGlobal.DATABASE_NAME, null, DBGlobal.DATABASE_VERSION);
        switch (type) {
            case READ_WRITE:
                this.db = getWritableDatabase();
                break;
            default:
                this.db = getReadableDatabase();
                break;
        }
    }

    /**
     * The country table keys its rows on its own autoincrementing _id, so the id column is plain
     * data and may repeat. The image table makes id its INTEGER PRIMARY KEY, so image ids are
     * unique.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //create country table
        String CREATE_COUNTRY_TABLE = "CREATE TABLE " +
                DBGlobal.COUNTRY_TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DBGlobal.COUNTRY_COLUMN_ID + " INTEGER, " +
                DBGlobal.COUNTRY_COLUMN_NAME + " TEXT, " +
                DBGlobal.COUNTRY_COLUMN_IP_CODE + " TEXT, " +
                DBGlobal.COUNTRY_COLUMN_PREFIX + " TEXT, " +
                DBGlobal.COUNTRY_COLUMN_SHIPPING_PRICE + " DOUBLE, " +
                DBGlobal.COUNTRY_COLUMN_COUNTRY_SUPPORTED + " INTEGER, " +
                DBGlobal.COUNTRY_COLUMN_LAST_UPDATED_DATE + " TEXT, " +
                DBGlobal.COUNTRY_COLUMN_SHOW_COUNTRY + " INTEGER, " +
                DBGlobal.COUNTRY_COLUMN_FOURG + " INTEGER, " +
                DBGlobal.COUNTRY_COLUMN_THREEG + " INTEGER, " +
                DBGlobal.COUNTRY_COLUMN_WHATSAPP + " INTEGER, " +
                DBGlobal.COUNTRY_COLUMN_SURGE + " TEXT, " +
                DBGlobal.COUNTRY_COLUMN_EXTRA + " TEXT, " +
                DBGlobal.COUNTRY_COLUMN_VOICE_CALL_ALLOWED + " INTEGER, " +
                DBGlobal.COUNTRY_COLUMN_COUNTRY_ALLOWED + " INTEGER, " +
                DBGlobal.COUNTRY_COLUMN_SHOW_TAX_TYPE + " INTEGER, " +
                DBGlobal.COUNTRY_COLUMN_SHOW_TAX_TYPE_STR + " TEXT, " +
                DBGlobal.COUNTRY_COLUMN_SHOW_TAX_ID + " INTEGER " +
                ")";
        db.execSQL(CREATE_COUNTRY_TABLE);
        Log.e("DBGLOBAL", "COUNTRY DB TABLE CREATED");
        //create image table
        String CREATE_IMAGE_TABLE = "CREATE TABLE " + DBGlobal.IMAGE_TABLE_NAME + "("
                + IMAGE_COLUMN_ID + " INTEGER PRIMARY KEY, "
                + IMAGE_COLUMN_DATA + " blob"
                + ")";
        db.execSQL(CREATE_IMAGE_TABLE);
        Log.e("DBGLOBAL", "XIMAGE DB TABLE CREATED");


    }

    /**
     * Ignores the versions it is given and rebuilds from scratch: both tables are dropped and
     * onCreate recreates them empty. This runs inside the caller's migration transaction, so a
     * failure leaves the old tables in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + COUNTRY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_NAME);
        onCreate(db);
    }

    /**
     * The handle is never reopened here, so further queries need a new helper instance.
     */
    public void closeDb() {
        db.close();
    }

    /**
     * Removes every row from both tables but keeps the schema and the version. DELETE does not
     * reset the AUTOINCREMENT counter, so new country rows continue from the highest _id used
     * before.
     */
    public void clearDB() {
        clearCountriesTable();
        clearImageTable();
    }

    public void clearCountriesTable() {
        db.execSQL("DELETE FROM " + COUNTRY_TABLE_NAME);
    }

    public void clearImageTable() {
        db.execSQL("DELETE FROM " + IMAGE_TABLE_NAME);
    }
}
