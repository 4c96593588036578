/*
 * Stores, reads and deletes cached API response text in the local database, keyed by an int id
 * converted to its decimal string. Every operation runs on a background thread via
 * AsyncTask.execute and returns immediately. Callbacks are invoked on that background thread, not
 * the main thread.
 */
package com.garvivex.core.db;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.garvivex.core.AppLocalDatabase;
import com.garvivex.models.ApiResponseCacheModel;

import java.util.List;

public class AppCacheDBHelper {
    private static final String TAG = "AppCacheDBHelper";

    public interface RoomDB_ApiCacheCallback {
        void complete(@NonNull String data);

        void failed();
    }

    public static void deleteCacheFromStorage(Context activity, int id) {
        AsyncTask.execute(() -> AppLocalDatabase.getInstance(activity).getApiResponseCacheDao().deleteCatch(id));
    }

    /**
     * complete is called with an empty string when at least one row was deleted, and failed is
     * called when none matched.
     */
    public static void deleteCacheFromStorage(Context activity, int id, @NonNull RoomDB_ApiCacheCallback cacheCallback) {
        AsyncTask.execute(() -> {
            int _res = AppLocalDatabase.getInstance(activity).getApiResponseCacheDao().deleteCatch(id);
            if (_res > 0) {
                cacheCallback.complete("");
            } else {
                cacheCallback.failed();
            }
        });
    }

    /**
     * On a hit, only the first returned row's data is passed to complete; a null or empty result
     * calls failed.
     */
    public static void getCacheFromStorage(Context activity, int id, @NonNull RoomDB_ApiCacheCallback cacheCallback) {
        AsyncTask.execute(() -> {
            List<ApiResponseCacheModel> _res =AppLocalDatabase.getInstance(activity).getApiResponseCacheDao().getCatch(String.valueOf(id));
            if (_res != null && _res.size() > 0) {
                cacheCallback.complete(_res.get(0).getData());
            } else {
                cacheCallback.failed();
            }
        });
    }

    /**
     * Null data is ignored without any database call.
     */
    public static void insertCacheToStorage(Context activity, int id, String data) {
        if (data != null) {
            AsyncTask.execute(() -> {
                ApiResponseCacheModel responseCacheModel = new ApiResponseCacheModel();
                responseCacheModel.setData(data);
                responseCacheModel.setId(String.valueOf(id));
                AppLocalDatabase.getInstance(activity).getApiResponseCacheDao().insert(responseCacheModel);
            });
        }
    }

    /**
     * When data is null nothing runs and the callback is never invoked. Otherwise success means
     * the insert returned a positive row id.
     */
    public static void insertCacheToStorage(Context activity, int id, String data, @NonNull RoomDB_ApiCacheCallback cacheCallback) {
        if (data != null) {
            AsyncTask.execute(() -> {
                ApiResponseCacheModel responseCacheModel = new ApiResponseCacheModel();
                responseCacheModel.setData(data);
                responseCacheModel.setId(String.valueOf(id));
                long res = AppLocalDatabase.getInstance(activity).getApiResponseCacheDao().insert(responseCacheModel);
                if (res > 0) {
                    cacheCallback.complete("");
                } else {
                    cacheCallback.failed();
                }
            });
        }
    }
}
