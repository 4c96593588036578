/*
 * Opens, versions and caches a single SQLiteDatabase per helper, doing the open itself rather than
 * through the platform's own writable path. getWritableDatabase takes the helper's lock and calls
 * getDatabaseLocked. That method opens the file, or an in-memory database when no name is set,
 * runs onConfigure, brings the schema to the requested version inside one transaction, runs onOpen
 * and stores the handle in mDatabase for reuse. close releases that handle, and mIsInitializing
 * stops both close and a nested open while an open is still in progress.
 */
package com.garvivex.DB;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class CustomSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = SQLiteOpenHelper.class.getSimpleName();

    private final Context mContext;
    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;
    private final DatabaseErrorHandler mErrorHandler;

    private SQLiteDatabase mDatabase;
    private boolean mIsInitializing;
    private boolean mEnableWriteAheadLogging;

    public CustomSQLiteOpenHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public CustomSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                  int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        // Versions below 1 are refused because 0 is what a fresh file reports, and
        // getDatabaseLocked treats 0 as needing onCreate.
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);

        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
        mErrorHandler = errorHandler;
    }

    private SQLiteDatabase getDatabaseLocked() {
        SQLiteDatabase db = mDatabase;
        if (db != null) {
            if (!db.isOpen()) {
                // Darn!  The user closed the database by calling mDatabase.close().
                db = null;
                mDatabase = null;
            } else if (!db.isReadOnly()) {
                return db;
            }
        }

        // This flag is set only while an open is running. The lock is reentrant, so a
        // getWritableDatabase call from onCreate or onUpgrade on the same thread reaches this
        // check and is refused.
        if (mIsInitializing) {
            throw new IllegalStateException("getDatabase called recursively");
        }

        SQLiteDatabase sqLiteDatabase = db;
        try {
            mIsInitializing = true;
            if (db == null && mName == null) {
                sqLiteDatabase = SQLiteDatabase.create(null);
            } else if (db == null) {
                String path = mContext.getDatabasePath(mName).getPath();
                sqLiteDatabase = SQLiteDatabase.openDatabase(path, mFactory,
                        SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                        mErrorHandler
                );
            }

            onConfigure(sqLiteDatabase);

            final int version = sqLiteDatabase.getVersion();
            // For example, a file at version 6 with mNewVersion 7 runs onUpgrade(db, 6, 7), and a
            // fresh file at 0 runs onCreate. The version is set inside the same transaction, so if
            // the callback throws, the schema changes and the version roll back together and the
            // next open tries again.
            if (version != mNewVersion) {
                sqLiteDatabase.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(sqLiteDatabase);
                    } else {
                        if (version > mNewVersion) {
                            onDowngrade(sqLiteDatabase, version, mNewVersion);
                        } else {
                            onUpgrade(sqLiteDatabase, version, mNewVersion);
                        }
                    }
                    sqLiteDatabase.setVersion(mNewVersion);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
            onOpen(sqLiteDatabase);
            mDatabase = sqLiteDatabase;
            return sqLiteDatabase;
        } finally {
            mIsInitializing = false;
            // When the open fails before mDatabase is assigned, the new handle is closed here so
            // it is not left open. A successful open skips this step because the handle equals
            // mDatabase.
            if (sqLiteDatabase != null && sqLiteDatabase != mDatabase) {
                sqLiteDatabase.close();
            }
        }
    }

    @Override
    public synchronized void close() {
        // Closing from inside onCreate, onUpgrade or onOpen is refused.
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");

        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    @Override
    public String getDatabaseName() {
        return mName;
    }

    /**
     * Any failure to open, including an exception from onCreate or onUpgrade, is passed on to the
     * caller.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            return getDatabaseLocked();
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This is thrown inside the migration transaction, so the file keeps its higher version
        // and every later open fails the same way.
        throw new SQLiteException("Can't downgrade database from version " +
                oldVersion + " to " + newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        synchronized (this) {
            // The flag is always recorded, but the live handle is switched only when it is open
            // and writable.
            if (mEnableWriteAheadLogging != enabled) {
                if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
                    if (enabled) {
                        mDatabase.enableWriteAheadLogging();
                    } else {
                        mDatabase.disableWriteAheadLogging();
                    }
                }
                mEnableWriteAheadLogging = enabled;
            }
        }
    }
}
