/*
 * Loads images into Android views through a chained builder: load() turns a resource id, Uri, File
 * or path into an XRequestCreator that wraps a Picasso RequestCreator. Static images from Uris go
 * through Picasso. GIFs are decoded with GifDrawable, either from a resource or from bytes fetched
 * by Ion. intoWithStorage adds a lookup through a static in-memory byte cache, then ImageDBHelper
 * storage, then the network, and every tier uses the string form of requestHash as its key. Each
 * bind helper posts its view update to the main looper, so loading can run on background threads;
 * CircleTransform is a Picasso transformation that crops to a circle.
 */
package com.garvivex.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.garvivex.core.db.ImageDBHelper;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class XImage {

    /**
     * Used for Ion requests, resource access when decoding GIFs, and the ImageDBHelper calls.
     */
    Context context;

    private Picasso picasso;
    /**
     * Static, so every XImage and every request share it; it holds raw downloaded or stored bytes,
     * not decoded bitmaps, keyed by String.valueOf(requestHash).
     */
    static Map<String, byte[]> memCache;

    /**
     * Held weakly, so once nothing else references the instance it can be collected and with()
     * builds a new one.
     */
    private static WeakReference<XImage> singleton;

    public static void clearMemCache() {

        if (memCache != null) {
            memCache.clear();
        }
    }

    /**
     * When no live instance exists, a new XImage is built and memCache is replaced by an empty
     * map, so previously cached bytes are dropped at that point; otherwise the existing instance
     * is returned and the cache is kept.
     */
    public static XImage with(Context context) {
        if (singleton == null || singleton.get() == null) {
            singleton = new WeakReference<>(new XImage(context));
            memCache = Collections.synchronizedMap(new HashMap<>());
        }
        return singleton.get();
    }

    private enum RequestType {
        withResource,
        withUri
    }

    /**
     * One builder per load() call; it uses the outer instance's picasso and context, and type
     * records which constructor ran so intoStorageAndBind knows whether the cache tiers apply.
     */
    public class XRequestCreator {

        private RequestCreator requestCreator;
        private RequestType type;
        private int requestResource;
        Uri requestUri;
        int requestHash;
        /**
         * Kept as a field (and as the view's tag) because Picasso holds Targets only weakly, and
         * without a strong reference the Target could be collected before the bitmap arrives.
         */
        Target targetObj;

        XRequestCreator(int resourceId) {
            requestCreator = picasso.load(resourceId);
            requestResource = resourceId;

            // The key is the hash of the id's decimal string; for id 5 the string "5" hashes to
            // 53, so memCache would use the key "53".
            String md5code = String.valueOf(resourceId);

            requestHash=md5code.hashCode();

            type = RequestType.withResource;

        }

        XRequestCreator(@NonNull Uri uri) {
            requestCreator = picasso.load(uri);

            requestUri = uri;

            // URI requests key every cache tier on the Uri's hashCode, so two Uris that are equal
            // share cached bytes.
            requestHash=uri.hashCode();

            type = RequestType.withUri;
        }

        /**
         * The options from here through transform() only change the wrapped Picasso request, so
         * they take effect on Picasso paths (into with a Target or a non-GIF Uri) and not on the
         * GifDrawable or setImageResource paths.
         */
        public XRequestCreator centerCrop() {
            requestCreator.centerCrop();
            return this;
        }

        public XRequestCreator centerInside() {
            requestCreator.centerInside();
            return this;
        }

        public XRequestCreator fit() {
            requestCreator.fit();
            return this;
        }

        public XRequestCreator resize(int targetWidth, int targetHeight) {
            requestCreator.resize(targetWidth, targetHeight);
            return this;
        }

        public XRequestCreator transform(@NonNull Transformation transformation) {
            requestCreator.transform(transformation);
            return this;
        }

        public void into(@NonNull ImageView target) {
            requestCreator.into(target);
        }

        public void into(@NonNull ImageView imageView, Callback callback) {
            requestCreator.into(imageView, callback);
        }

        public void into(@NonNull ImageView imageView, boolean isGifImage) {

            if (isGifImage) {
                if (requestUri != null) {

                    // For GIFs this checks only memCache; ImageDBHelper storage is not consulted
                    // on this path.
                    byte[] bytes = memCache.get(String.valueOf(requestHash));

                    if (bytes != null) {
                        bindGifImage(bytes, imageView);
                    } else {


                        // On a miss the whole file is fetched as bytes with a 60 × 1000 = 60000 ms
                        // timeout; failures are ignored here, so the view keeps whatever it showed
                        // before.
                        Ion.with(context).load(requestUri.buildUpon().toString()).setTimeout(60 * 1000).asByteArray().setCallback((e, result) -> {
                            if (e == null && result != null) {
                                bindGifImage(result, imageView);
                                memCache.put(String.valueOf(requestHash), result);
                            }
                        });
                    }
                } else {

                    // requestUri is null only for resource requests, and load(int) rejects 0, so
                    // this guard is false only for a builder with neither source.
                    if (requestResource != 0) {
                        bindGifImage(requestResource, imageView);
                    }
                }
            } else {
                // Non-GIF Uris go through Picasso with its options, while resources skip Picasso
                // and are set directly with setImageResource.
                if (requestUri != null) {
                    into(imageView);
                } else {
                    bindBitmapImage(requestResource, imageView);
                }
            }
        }

        public void into(@NonNull ImageView imageView, boolean isGifImage, Callback callback) {

            if (isGifImage) {
                if (requestUri != null) {

                    byte[] bytes = memCache.get(String.valueOf(requestHash));

                    if (bytes != null) {
                        bindGifImage(bytes, imageView);

                        if (callback != null) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            // The bind call and this onSuccess are posted to the same main looper
                            // in that order, so the callback runs after the drawable has been set.
                            mainHandler.post(callback::onSuccess);
                        }

                    } else {


                        Ion.with(context).load(requestUri.buildUpon().toString()).setTimeout(60 * 1000).asByteArray().setCallback((e, result) -> {
                            if (e == null && result != null) {
                                bindGifImage(result, imageView);
                                memCache.put(String.valueOf(requestHash), result);

                                if (callback != null) {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(callback::onSuccess);
                                }


                            } else if (callback != null) {
                                // onError runs directly on the thread Ion uses for its callback
                                // and is not posted to the main looper.
                                callback.onError(new Exception("Failed to download Image"));
                            }
                        });
                    }
                } else {

                    if (requestResource != 0) {
                        bindGifImage(requestResource, imageView);

                        if (callback != null) {
                            // onSuccess runs immediately on the caller's thread, so it can run
                            // before the posted image change has been applied.
                            callback.onSuccess();
                        }

                    } else if (callback != null) {
                        callback.onError(new Exception("Failed to load Image"));
                    }
                }
            } else {
                if (requestUri != null) {
                    into(imageView, callback);
                } else {

                    if (requestResource != 0) {
                        bindBitmapImage(requestResource, imageView);

                        if (callback != null) {
                            callback.onSuccess();
                        }

                    } else if (callback != null) {
                        callback.onError(new Exception("Failed to load Image"));
                    }
                }
            }
        }


        /**
         * setImageResource decodes the resource on the main thread when the post runs.
         */
        private void bindBitmapImage(int drawableId, @NonNull ImageView view) {

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> view.setImageResource(drawableId));
        }

        private void bindBitmapImage(Bitmap bitmap, @NonNull ImageView view) {

            if (bitmap != null) {
                try {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> view.setImageBitmap(bitmap));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void bindBitmapImage(byte[] bytes, @NonNull ImageView view) {

            if (bytes != null) {
                try {
                    // Decodes at full size with no sampling; if decoding fails the result is null
                    // and the view is left unchanged.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    if (bitmap != null) {

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(() -> view.setImageBitmap(bitmap));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A null drawable, for example when Picasso has no placeholder or error image configured,
         * leaves the view as it was.
         */
        final void bindDrawableImage(Drawable errorDrawable, @NonNull ImageView view) {

            if (errorDrawable != null) {
                try {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> view.setImageDrawable(errorDrawable));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Gif Code
        private void bindGifImage(int drawableId, @NonNull ImageView view) {
            GifDrawable gifFromResource = null;
            try {
                // GifDrawable throws IOException when the resource cannot be read as a GIF, and
                // the catch below then shows it as a static resource instead.
                gifFromResource = new GifDrawable(context.getResources(), drawableId);

                GifDrawable finalGifFromResource = gifFromResource;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> view.setImageDrawable(finalGifFromResource));
            } catch (IOException e) {
                e.printStackTrace();
                bindBitmapImage(drawableId, view);
            }
        }

        private void bindGifImage(byte[] bytes, @NonNull ImageView view) {

            if (bytes != null) {
                try {
                    GifDrawable gifFromResource = new GifDrawable(bytes);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> view.setImageDrawable(gifFromResource));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Bytes that GifDrawable cannot decode are retried as a static bitmap through
                    // BitmapFactory.
                    bindBitmapImage(bytes, view);
                }
            }
        }


        /**
         * Runs on a background thread via intoWithStorage. Lookup order is memCache, then
         * ImageDBHelper storage, then network (Ion for GIFs, Picasso otherwise). A hit in a
         * slower tier fills the faster ones.
         */
        private void intoStorageAndBind(@NonNull ImageView view, boolean isGif, Callback callback) {

            // Resource requests never touch memCache or storage; only Uri requests use the cache
            // tiers.
            switch (type) {

                case withResource: {

                    if (isGif) {
                        bindGifImage(requestResource, view);
                    } else {
                        bindBitmapImage(requestResource, view);
                    }

                    if (callback != null) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(callback::onSuccess);
                    }

                    break;
                }

                case withUri: {

                    // Holds encoded bytes, not a Bitmap; the same bytes are decoded as a GIF or a
                    // bitmap depending on isGif.
                    byte[] bitmap = memCache.get(String.valueOf(requestHash));

                    if (bitmap != null) {
                        if (isGif) {
                            bindGifImage(bitmap, view);
                        } else {
                            bindBitmapImage(bitmap, view);
                        }


                        // Callback
                        if (callback != null) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(callback::onSuccess);
                        }
                        Log.e("XIMAGE", "Loaded from Memory");

                    } else {

                        // complete() fills memCache so the next lookup stops at the memory tier;
                        // failed() falls through to the network.
                        ImageDBHelper.DBImageCallback callback1 = new ImageDBHelper.DBImageCallback() {
                            @Override
                            public void complete(@NonNull byte[] bytes) {

                                if (isGif) {
                                    bindGifImage(bytes, view);
                                } else {
                                    bindBitmapImage(bytes, view);
                                }
                                memCache.put(String.valueOf(requestHash), bytes);

                                // Callback
                                if (callback != null) {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(callback::onSuccess);
                                }

                                Log.e("XIMAGE", "Loaded from DB");

                            }

                            @Override
                            public void failed() {

                                if (isGif) {

                                    // A GIF network hit is written to both memCache and storage.
                                    // On failure only a log line is written, and the callback is
                                    // not invoked.
                                    Ion.with(context).load(requestUri.buildUpon().toString()).setTimeout(60 * 1000).asByteArray().setCallback((e, result) -> {
                                        if (e == null && result != null) {
                                            bindGifImage(result, view);

                                            // Callback
                                            if (callback != null) {
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                mainHandler.post(callback::onSuccess);
                                            }

                                            memCache.put(String.valueOf(requestHash), result);
                                            ImageDBHelper.insertImageToStorage(context, requestHash, result);
                                            Log.e("XIMAGE", "Loaded from Network");

                                        } else {
                                            Log.e("XIMAGE", "Failed to load from Network");
                                        }
                                    });
                                } else {


                                    // Static images go through Picasso so the builder's resize,
                                    // crop and transform options apply to the loaded bitmap.
                                    targetObj = new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            bindBitmapImage(bitmap, view);

                                            // Callback
                                            if (callback != null) {
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                mainHandler.post(callback::onSuccess);
                                            }


                                            // Bitmaps served from Picasso's own memory cache are
                                            // not written again; disk and network loads are
                                            // stored, and the bytes ImageDBHelper hands back fill
                                            // memCache.
                                            if (from != Picasso.LoadedFrom.MEMORY) {
                                                ImageDBHelper.insertImageToStorage(context, requestHash, bitmap, new ImageDBHelper.DBImageCallback() {
                                                    @Override
                                                    public void complete(@NonNull byte[] bytes) {
                                                        memCache.put(String.valueOf(requestHash), bytes);
                                                    }

                                                    @Override
                                                    public void failed() {

                                                    }
                                                });
                                            }


                                            Log.e("XIMAGE", "Loaded from " + from.toString());
                                        }

                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                            // Picasso passes its configured error drawable, which
                                            // may be null.
                                            bindDrawableImage(errorDrawable, view);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                            bindDrawableImage(placeHolderDrawable, view);
                                        }
                                    };
                                    // Together with targetObj, the tag keeps a strong reference to
                                    // the Target for as long as the view lives.
                                    view.setTag(targetObj);
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    // Picasso requires into() to be called on the main thread, and
                                    // this code runs on a background thread, so the request is
                                    // started from a main-looper post.
                                    mainHandler.post(() -> into(targetObj));
                                }
                            }
                        };

                        ImageDBHelper.getImageFromStorage(context, requestHash, callback1);

                    }
                }

                break;
            }
        }


        /**
         * Picasso delivers results to the Target; the caller must keep a strong reference to it
         * for the same reason as targetObj.
         */
        public void into(Target target) {
            requestCreator.into(target);
        }

        public void into(RemoteViews remoteViews, int viewId, int[] appWidgetIds) {
            requestCreator.into(remoteViews, viewId, appWidgetIds);
        }


        public void intoWithStorage(@NonNull ImageView view, boolean isGif) {
            // Runs the tiered lookup on AsyncTask's serial executor, so storage reads stay off the
            // calling thread and concurrent requests are handled one at a time.
            AsyncTask.execute(() -> intoStorageAndBind(view, isGif, null));
        }

        public void intoWithStorage(@NonNull ImageView view, boolean isGif, Callback callback) {
            AsyncTask.execute(() -> intoStorageAndBind(view, isGif, callback));
        }

        /**
         * Prefetches into ImageDBHelper storage only: nothing is bound to a view and memCache is
         * not filled.
         */
        public void intoStorage() {

            ImageDBHelper.DBImageCallback callback1 = new ImageDBHelper.DBImageCallback() {
                @Override
                public void complete(@NonNull byte[] bytes) {
                    Log.e("XIMAGE", "Image Exists in db");
                }

                @Override
                public void failed() {

                    // Resource requests have no Uri to download, so a storage miss for them ends
                    // here.
                    if (requestUri == null) {
                        return;
                    }

                    Ion.with(context).load(requestUri.buildUpon().toString()).setTimeout(60 * 1000).asByteArray().setCallback((e, result) -> {
                        if (e == null && result != null) {
                            ImageDBHelper.insertImageToStorage(context, requestHash, result);
                        }
                    });
                }
            };

            ImageDBHelper.getImageFromStorage(context, requestHash, callback1);
        }

    }


    /**
     * Picasso.get() returns Picasso's global instance. memCache is created only if absent, so
     * constructing a second XImage directly keeps the shared cache.
     */
    public XImage(Context context) {
        this.context = context;
        this.picasso = Picasso.get();
        if (memCache == null) {
            memCache = Collections.synchronizedMap(new HashMap<>());
        }
    }


    /**
     * Rejecting 0 keeps requestResource non-zero for resource requests, which the into() branches
     * rely on to tell them apart from requests with no source.
     */
    public XRequestCreator load(int drawableResourceId) {
        if (drawableResourceId == 0) {
            throw new IllegalArgumentException("invalid Resource");
        }
        return new XRequestCreator(drawableResourceId);
    }

    public XRequestCreator load(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("Uri must not be null");
        }

        return new XRequestCreator(uri);
    }

    public XRequestCreator load(File file) {
        if (file == null) {
            throw new IllegalArgumentException("File must not be null");
        }
        return load(Uri.fromFile(file));
    }


    public XRequestCreator load(String path) {
        if (path == null || path.trim().length() == 0) {
            throw new IllegalArgumentException("Path must not be empty.");
        }
        // A blank or whitespace-only path is rejected; anything else is parsed without checking
        // its scheme.
        return load(Uri.parse(path));
    }

    /**
     * Crops the image to a centred circle, as round contact thumbnails show.
     */
    public static class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // The crop uses the shorter side: for a 200×100 source, size is 100, the square starts
            // at x = (200 − 100) / 2 = 50 and y = 0, and the circle has radius 50 at (50, 50).
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float radius = size / 2f;
            new Canvas(result).drawCircle(radius, radius, radius, paint);
            // Picasso expects the source to be recycled when another bitmap is returned.
            if (squared != source) squared.recycle();
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso includes this key in its cache keys, so circle-cropped results are cached
            // apart from the untransformed image.
            return "circle";
        }
    }
}
