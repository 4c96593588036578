/*
 * Caches image bytes in the local database keyed by an int uid. It accepts either a Bitmap, which
 * is first encoded as PNG, or ready-made bytes. Every read and write runs on a background thread
 * via AsyncTask.execute and returns at once, and callbacks fire on that background thread.
 * Overloads without a callback write and ignore the result; those with one report success with the
 * stored bytes.
 */
package com.garvivex.core.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.garvivex.core.AppLocalDatabase;
import com.garvivex.models.ImageCatchModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ImageDBHelper {
    private static final String TAG = "ImageDBHelper";

    public interface DBImageCallback {
        void complete(@NonNull byte[] data);

        void failed();
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect on the output.
     */
    private static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }

    public static void getImageFromStorage(Context activity, int uid, @NonNull DBImageCallback imgLoadCallback) {
        AsyncTask.execute(() -> {
            // The cast requires the DAO to return an ArrayList instance; only the first row's
            // bytes are passed on.
            ArrayList<ImageCatchModel> imgObj = (ArrayList<ImageCatchModel>) AppLocalDatabase.getInstance(activity).getImgCatchDao().getCatch(uid);
            if (imgObj != null && imgObj.size() > 0) {
                imgLoadCallback.complete(imgObj.get(0).getData());
            } else {
                imgLoadCallback.failed();
            }
        });
    }

    public static void insertImageToStorage(Context activity, int uid, Bitmap bitmap) {
        // A null bitmap is ignored on the caller's thread, so nothing is written.
        if (bitmap != null) {
            AsyncTask.execute(() -> {
               byte[] imgByte = getBitmapAsByteArray(bitmap);
               if (imgByte != null) {
                   ImageCatchModel imageCatchModel = new ImageCatchModel();
                   imageCatchModel.setData(imgByte);
                   imageCatchModel.setId(uid);
                   AppLocalDatabase.getInstance(activity).getImgCatchDao().insert(imageCatchModel);
               }
            });
        }
    }

    /**
     * Encoding happens on the background thread. complete receives the encoded bytes only when the
     * insert returned a positive row id. Every other outcome reaches failed through isSaved,
     * except a null bitmap, which invokes neither callback.
     */
    public static void insertImageToStorage(Context activity, int uid, Bitmap bitmap, @NonNull DBImageCallback imgSavedCallback) {
        if (bitmap != null) {
            AsyncTask.execute(() -> {
                byte[] imgByte = getBitmapAsByteArray(bitmap);
                boolean isSaved = false;
                if (imgByte != null) {
                    ImageCatchModel imageCatchModel = new ImageCatchModel();
                    imageCatchModel.setData(imgByte);
                    imageCatchModel.setId(uid);
                    long res = AppLocalDatabase.getInstance(activity).getImgCatchDao().insert(imageCatchModel);
                    if (res > 0) {
                        isSaved = true;
                        imgSavedCallback.complete(imgByte);
                    }
                }

                if (!isSaved) {
                    imgSavedCallback.failed();
                }
            });
        }
    }

    public static void insertImageToStorage(Context activity, int uid, byte[] imageByteArray) {
        if (imageByteArray != null) {
            AsyncTask.execute(() -> {
                ImageCatchModel imageCatchModel = new ImageCatchModel();
                imageCatchModel.setData(imageByteArray);
                imageCatchModel.setId(uid);
                AppLocalDatabase.getInstance(activity).getImgCatchDao().insert(imageCatchModel);
            });
        }
    }

    /**
     * Same contract as the Bitmap overload, but without encoding. complete gets the very array
     * passed in when the insert returns a positive row id, and failed is called otherwise. A null
     * array invokes neither callback.
     */
    public static void insertImageToStorage(Context activity, int uid, byte[] imageByteArray, @NonNull DBImageCallback imgSavedCallback) {
        if (imageByteArray != null) {
            AsyncTask.execute(() -> {
                boolean isSaved = false;
                ImageCatchModel imageCatchModel = new ImageCatchModel();
                imageCatchModel.setData(imageByteArray);
                imageCatchModel.setId(uid);
                long res = AppLocalDatabase.getInstance(activity).getImgCatchDao().insert(imageCatchModel);
                if (res > 0) {
                    isSaved = true;
                    imgSavedCallback.complete(imageByteArray);
                }

                if (!isSaved) {
                    imgSavedCallback.failed();
                }
            });
        }
    }
}
