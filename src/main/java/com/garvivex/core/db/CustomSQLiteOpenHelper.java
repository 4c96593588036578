/*
 * Reimplements the writable-database path of SQLiteOpenHelper. It opens the database file itself,
 * runs the create, upgrade or downgrade hooks inside one transaction, and caches the open writable
 * database in mDatabase. getWritableDatabase and setWriteAheadLoggingEnabled lock on this object
 * around that cache, and close releases it. Readable requests are left to the framework's own
 * implementation, which does not use mDatabase. Subclasses supply onCreate and onUpgrade;
 * onConfigure and onOpen are empty hooks they may override.
 */
package com.garvivex.core.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.io.File;

abstract class CustomSQLiteOpenHelper extends SQLiteOpenHelper {
    private final Context mContext;
    private final String mName;
    private final CursorFactory mFactory;
    private final int mNewVersion;
    private final DatabaseErrorHandler mErrorHandler;

    private SQLiteDatabase mDatabase;
    /**
     * True only while getDatabaseLocked is opening or migrating. A hook that asks for the database
     * again during that time, or a close during that time, throws instead of reentering.
     */
    private boolean mIsInitializing;
    private boolean mEnableWriteAheadLogging;

    private static final String TAG = SQLiteOpenHelper.class.getSimpleName();

    CustomSQLiteOpenHelper(@Nullable Context context, @Nullable String name, @Nullable CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    /**
     * The superclass gets the same arguments, but the values are also kept here because
     * getDatabaseLocked opens the file itself. Versions below 1 are rejected only after the
     * superclass constructor has run.
     */
    private CustomSQLiteOpenHelper(@Nullable Context context, @Nullable String name, @Nullable CursorFactory factory, int version, @Nullable DatabaseErrorHandler errorHandler) {
        super (context, name, factory, version, errorHandler);
        
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        
        this.mContext = context;
        this.mName = name;
        this.mFactory = factory;
        this.mNewVersion = version;
        this.mErrorHandler = errorHandler;
    }

    @Override
    public synchronized void close() {
        if (this.mIsInitializing) {
            throw new IllegalStateException("Closed during initialization");
        } else if (this.mDatabase != null && this.mDatabase.isOpen()) {
            this.mDatabase.close();
            this.mDatabase = null;
        }
    }

    @Override
    public String getDatabaseName() {
        return this.mName;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // If the writable open fails, the exception is passed on to the caller.
        synchronized (this) {
            return this.getDatabaseLocked();
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase database) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Thrown inside the version transaction, so endTransaction rolls back and the finally
        // block in getDatabaseLocked closes the unused database.
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        synchronized (this) {
            // Only a change in the flag does anything. An open, writable cached database is
            // switched immediately; otherwise just the flag is recorded.
            if (this.mEnableWriteAheadLogging != enabled) {
                if (this.mDatabase != null && this.mDatabase.isOpen() && !this.mDatabase.isReadOnly()) {
                    if (enabled) {
                        this.mDatabase.enableWriteAheadLogging();
                    } else {
                        this.mDatabase.disableWriteAheadLogging();
                    }
                }

                this.mEnableWriteAheadLogging = enabled;
            }

        }
    }

    private SQLiteDatabase getDatabaseLocked() {
        // A cached database that was closed elsewhere is discarded and reopened; an open writable
        // one is returned without any version check.
        if (this.mDatabase != null) {
            if (!this.mDatabase.isOpen()) {
                this.mDatabase = null;
            } else if (!this.mDatabase.isReadOnly()) {
                return this.mDatabase;
            }
        }

        if (this.mIsInitializing) {
            throw new IllegalStateException("getDatabase called recursively");
        } else {
            SQLiteDatabase db = this.mDatabase;

            try {
                this.mIsInitializing = true;
                // With no name the database is in memory and lives only as long as this
                // connection.
                if (db == null && this.mName == null) {
                    db = SQLiteDatabase.create((android.database.sqlite.SQLiteDatabase.CursorFactory)null);
                } else if (db == null) {
                    File databasePath = this.mContext.getDatabasePath(this.mName);
                    // CREATE_IF_NECESSARY | NO_LOCALIZED_COLLATORS
                    int openFlags = 268435472;

                    db = SQLiteDatabase.openDatabase(databasePath.getPath(), this.mFactory, openFlags, this.mErrorHandler);
                }

                this.onConfigure(db);
                int version = db.getVersion();
                // For example, a file at version 3 with mNewVersion 5 runs onUpgrade(db, 3, 5) and
                // then setVersion(5) in the same transaction. A new file reports version 0 and
                // goes to onCreate instead.
                if (version != this.mNewVersion) {
                    db.beginTransaction();

                    try {
                        if (version == 0) {
                            this.onCreate(db);
                        } else {
                            if (version > this.mNewVersion) {
                                this.onDowngrade(db, version, this.mNewVersion);
                            } else {
                                this.onUpgrade(db, version, this.mNewVersion);
                            }
                        }

                        db.setVersion(this.mNewVersion);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }

                this.onOpen(db);
                this.mDatabase = db;
                return db;
            } finally {
                this.mIsInitializing = false;
                // db differs from mDatabase only when an exception skipped the assignment above,
                // so a half-opened database is closed rather than left open.
                if (db != null && db != this.mDatabase) {
                    db.close();
                }

            }
        }
    }
}
