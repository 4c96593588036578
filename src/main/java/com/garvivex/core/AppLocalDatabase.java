/*
 * Room database holding country rows, cached API responses and cached image blobs, shared as one
 * instance per process through getInstance.
 */
package com.garvivex.core;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.garvivex.core.roomDao.ApiResponseCacheDao;
import com.garvivex.core.roomDao.CountryDao;
import com.garvivex.core.roomDao.ImageDao;
import com.garvivex.models.ApiResponseCacheModel;
import com.garvivex.models.CountryModel;
import com.garvivex.models.ImageCatchModel;

@Database(entities = {CountryModel.class, ApiResponseCacheModel.class, ImageCatchModel.class}, version = 5)
@TypeConverters({RoomConverters.class})
public abstract class AppLocalDatabase extends RoomDatabase {

    public abstract CountryDao getCountryDao();
    public abstract ApiResponseCacheDao getApiResponseCacheDao();
    public abstract ImageDao getImgCatchDao();

    private static final String DB_NAME = "FRX_LocalDatabse.db";
    private static AppLocalDatabase appDatabase;

    // Synchronized so that concurrent first calls build only one instance; the application context
    // keeps an activity from being retained. A version change with no migration drops and
    // recreates the tables, losing all cached rows.
    public static synchronized AppLocalDatabase getInstance(final Context context) {
        if (appDatabase == null) {
            appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppLocalDatabase.class, DB_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return appDatabase;
    }

    // Runs on a background thread because clearAllTables refuses the main thread; the call returns
    // before the tables are actually emptied.
    public static void clear(final Context context) {
        AsyncTask.execute(() -> getInstance(context).clearAllTables());
    }
}
