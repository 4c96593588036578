/*
 * Stores and reads image bytes in an "image" table, keyed by an integer id with the bytes in a
 * "data" column. The static helpers do their work through AsyncTask.execute. Each one builds a
 * fresh helper with READ_ONLY or READ_WRITE access and makes one getImage or insertImage call on
 * it. Both instance methods call closeDb() in their finally block, so one helper instance serves
 * one query. The optional SQLImageCallback is invoked on the background thread, not the main
 * thread.
 */
package com.garvivex.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;

/**
 * Relies on DBGlobal for the db handle and closeDb() used by the instance methods.
 */
public class ImageSQLiteHelper extends DBGlobal {

    public ImageSQLiteHelper(Context context, AccessType accessType) {
        super(context, accessType);
    }

    /**
     * getImage returns null both when no row matches and when the read throws, so failed() covers
     * a missing image and a read error alike.
     */
    public static void getImageFromStorage(final Context context, final int imageId, @NonNull final SQLImageCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A new read-only helper per call is needed because getImage closes the database
                // when it finishes.
                final byte[] data = new ImageSQLiteHelper(context, AccessType.READ_ONLY).getImage(imageId);
                if (data != null) {
                    // completed
                    callback.complete(data);
                } else {
                    callback.failed();
                }
            }
        });
    }

    /**
     * Fire-and-forget insert: a null image returns at once without starting a task, and the result
     * of insertImage is dropped.
     */
    public static void insertImageToStorage(final Context context, final int imageId, final Bitmap image) {
        if (image == null) return;
        // convert to bytes and insert to storage
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                byte[] byteArray = getBitmapAsByteArray(image);
                if (byteArray != null) {
                    ImageSQLiteHelper helper = new ImageSQLiteHelper(context, AccessType.READ_WRITE);
                    helper.insertImage(imageId, byteArray);
                }
            }
        });
    }

    /**
     * A null image returns before any task starts, so in that case neither complete() nor failed()
     * is called.
     */
    public static void insertImageToStorage(final Context context, final int imageId, final Bitmap image, @NonNull final SQLImageCallback callback) {
        if (image == null) return;
        // convert to bytes and insert to storage
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                byte[] byteArray = getBitmapAsByteArray(image);
                if (byteArray != null) {
                    ImageSQLiteHelper helper = new ImageSQLiteHelper(context, AccessType.READ_WRITE);
                    boolean b = helper.insertImage(imageId, byteArray);
                    // completed
                    if (b) {
                        // The callback receives the PNG bytes that were written, on the background
                        // thread.
                        callback.complete(byteArray);
                    } else {
                        callback.failed();
                    }
                }
            }
        });
    }

    /**
     * Same as the Bitmap variant but skips compression, so the bytes are stored exactly as given.
     */
    public static void insertImageToStorage(final Context context, final int imageId, final byte[] byteArray) {
        if (byteArray == null) return;
        // insert to storage
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ImageSQLiteHelper helper = new ImageSQLiteHelper(context, AccessType.READ_WRITE);
                helper.insertImage(imageId, byteArray);
            }
        });
    }

    public static void insertImageToStorage(final Context context, final int imageId, final byte[] byteArray, @NonNull final SQLImageCallback callback) {
        if (byteArray == null) return;
        // insert to storage
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ImageSQLiteHelper helper = new ImageSQLiteHelper(context, AccessType.READ_WRITE);
                boolean b = helper.insertImage(imageId, byteArray);
                // completed
                if (b) {
                    callback.complete(byteArray);
                } else {
                    callback.failed();
                }
            }
        });
    }

    /**
     * PNG is lossless, and Android ignores the quality argument for it, so the 0 does not reduce
     * fidelity. The bitmap must be non-null, and compression runs on the caller's thread.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, /*0-100*/ 0, outputStream);
        return outputStream.toByteArray();
    }


    /**
     * Returns the "data" blob of the first row with this id. It gives null when there is no row,
     * when the "data" column is missing (getColumnIndexOrThrow throws and the catch swallows it)
     * or on any other exception.
     */
    public byte[] getImage(int imageId) {
        byte[] result = null;
        try {
            // DB Query
            String sql = "SELECT * FROM image WHERE id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(imageId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getBlob(cursor.getColumnIndexOrThrow("data"));  // Get the data from the Cursor
                    cursor.close();
                }
                // Covers the empty-result case, where moveToFirst was false and the branch above
                // did not close the cursor.
                if (!cursor.isClosed())
                    cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return result;
    }


    /**
     * Looks the image up by imageName.hashCode(), so it must have been stored under that id.
     * Different names with equal hash codes, such as "Aa" and "BB" (both 2112), resolve to the
     * same row. A null name returns null without querying.
     */
    public byte[] getImage(String imageName) {
        byte[] result = null;
        if (imageName != null) {
            result = getImage(imageName.hashCode());
        }
        return result;
    }

    /**
     * SQLiteDatabase.insert returns -1 when the row cannot be written, which maps to false here,
     * as does any thrown exception. The database is closed afterwards either way.
     */
    public boolean insertImage(int imageId, @NonNull byte[] data) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", imageId);
            values.put("data", data);
            long id = db.insert("image", null, values);
            return id != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return false;
    }

    /**
     * complete() gets the stored or loaded bytes, and failed() carries no detail about the cause.
     */
    public interface SQLImageCallback {
        void complete(@NonNull byte[] data);

        void failed();
    }
}
