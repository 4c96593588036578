package com.garvivex.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.garvivex.XLocaleHelper;
import com.garvivex.core.db.AppCacheDBHelper;
import com.garvivex.models.WeChat.AccessToken;
import com.garvivex.models.WeChat.UserInfo;
import com.garvivex.models.WhatsappDetailsModel;
import com.garvivex.models.lastLogin.InvalidateUserTokenResponseObject;
import com.garvivex.welcome.WelcomePageResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Response;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * It is used to perform requests to the server and to deliver their results,
 * optionally cached, through an {@link XApiCallback}.
 */
public class XApi {
    /**
     * True once a stored copy has been handed to the callback. After that, a network body
     * identical to storage is not delivered again, and errors are not reported.
     */
    private boolean cacheLoaded;
    private boolean cacheResponse;
    private Headers responseHeaders;
    private final Context context;
    /**
     * This is the key of this request's entry in cache storage, used for both reads and writes.
     */
    private int cacheId;
    /**
     * Holds the last "version" response header seen, or "" after a failed request. It must be
     * non-null before a response carrying a version arrives, because equals is called on it.
     */
    private String currentApiVersion;

    public interface XApiCallback<T> {
        void onCompleted(@Nullable T data, XApi request);

        void onError(Exception e, XApi request);
    }

    /**
     * Fetches a WeChat access token. String.format fills the token URL template's placeholders in
     * this order: app id, app secret, the returned code, grant type.
     */
    public static void getWeChatAccessToken(Activity activity, String resultedCode, final XApiCallback<AccessToken> callback) {
        XApi.request(activity, String.format(AppConfig.getWECHAT_TOKEN_URL_API(), AppConfig.getWechatAppId(), AppConfig.getWechatAppSecret(), resultedCode, AppConfig.getWechatAuthorizationCodeGrantType()))
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject data, XApi request) {
                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<AccessToken>() {}.getType();
                            // A null callback is allowed. The response is then mapped and dropped.
                            if (callback != null)
                                callback.onCompleted(gson.fromJson(data, type), request);
                        } catch (Exception e) {
                            // A body Gson cannot map leads to deleteCache and then onCompleted
                            // with null, not onError. Callers must therefore treat null data as a
                            // failure too.
                            request.deleteCache();
                            if (callback != null)
                                callback.onCompleted(null, request);
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi request) {
                        if (callback != null)
                            callback.onError(e, request);
                    }
                });
    }

    /**
     * The access token and open id fill the user-info template in that order. The URL is then
     * parsed and rebuilt before the request is made.
     */
    public static void getWechatUserInfo(Activity activity, String accessToken, String openId, final XApiCallback<UserInfo> callback) {
        XApi.request(
                activity, Uri.parse(String.format(AppConfig.getWECHAT_USER_INFO_URL(), accessToken, openId)).buildUpon()
                        .toString())
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject data, XApi request) {
                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<UserInfo>() {
                            }.getType();
                            if (callback != null)
                                callback.onCompleted(gson.fromJson(data, type), request);
                        } catch (Exception e) {
                            // A mapping failure is reported as onCompleted with null, after
                            // deleteCache.
                            request.deleteCache();
                            if (callback != null)
                                callback.onCompleted(null, request);
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi request) {
                        if (callback != null)
                            callback.onError(e, request);
                    }
                });
    }


    /**
     * Among these requests, this is the one with caching and load-on-start turned on. The language
     * goes to the server as "ln", after serverLangTransform.
     */
    public static void getWelcomePageContent(@NotNull Context context, Locale lang, @Nullable final XApiCallback<WelcomePageResponseModel> callback) {
        XApi.request(context, AppConfig.getApiGetWelcomePageContent())
                .setBodyParameter("ln", XLocaleHelper.serverLangTransform(lang))
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject data, XApi request) {
                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<WelcomePageResponseModel>() {
                            }.getType();
                            if (callback != null)
                                callback.onCompleted(gson.fromJson(data, type), request);
                        } catch (Exception e) {
                            // deleteCache runs before null is reported, so a response that Gson
                            // cannot map is not kept under this request's cache entry.
                            request.deleteCache();
                            if (callback != null)
                                callback.onCompleted(null, request);
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi request) {
                        if (callback != null)
                            callback.onError(e, request);
                    }
                });
    }

    /**
     * Get Whatsapp details request
     *
     * @param callback XApiCallback responsible for handling the request
     */
    public static void getWhatsappDetailsRequest(@NonNull Activity context, Locale lang, @Nullable final XApiCallback<WhatsappDetailsModel> callback) {
        XApi.request(context, AppConfig.getApiWhatsappDetails())
                .setBodyParameter("ln", XLocaleHelper.serverLangTransform(lang))
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject data, XApi request) {
                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<WhatsappDetailsModel>() {
                            }.getType();
                            if (callback != null)
                                callback.onCompleted(gson.fromJson(data, type), request);
                        } catch (Exception e) {
                            // A mapping failure is reported as onCompleted with null, after
                            // deleteCache.
                            request.deleteCache();
                            if (callback != null)
                                callback.onCompleted(null, request);
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi request) {
                        if (callback != null)
                            callback.onError(e, request);
                    }
                });
    }

    /**
     * Image bytes are passed through unchanged, and null data is forwarded as it is. Unlike the
     * other requests here, this one passes an extra 5000 to request.
     */
    public static void handleXImageRequests(@NonNull Context context, String url, final XApiCallback<byte[]> callback) {
        XApi.request(context, url, 5000).setCallbackWithByteArray(new XApiCallback<byte[]>() {
            @Override
            public void onCompleted(@Nullable byte[] data, XApi request) {
                if (callback != null) callback.onCompleted(data, request);
            }

            @Override
            public void onError(Exception e, XApi request) {
                if (callback != null)
                    callback.onError(e, request);
            }
        });
    }


    /**
     * Sends the token, its type, the device id and the language as body parameters. A mapping
     * failure is again reported as onCompleted with null.
     */
    public static void invalidateToken(@NotNull Context context,
                                       @NotNull String token,
                                       @NotNull String type,
                                       @NotNull String deviceUdid,
                                       Locale lang,
                                       @Nullable final XApiCallback<InvalidateUserTokenResponseObject> callback) {

        XApi.request(context, AppConfig.getApiInvalidateUserLastLoginToken())
                .setBodyParameter("token", token)
                .setBodyParameter("type", type)
                .setBodyParameter("device_udid", deviceUdid)
                .setBodyParameter("ln", XLocaleHelper.serverLangTransform(lang))
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject data, XApi request) {
                        try {
                            // Gson only runs when there is a callback to receive the result.
                            if (callback != null) {
                                Gson gson = new Gson();
                                java.lang.reflect.Type type = new TypeToken<InvalidateUserTokenResponseObject>() {
                                }.getType();
                                callback.onCompleted(gson.fromJson(data, type), request);
                            }
                        } catch (Exception e) {
                            request.deleteCache();
                            if (callback != null)
                                callback.onCompleted(null, request);
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi request) {
                        if (callback != null)
                            callback.onError(e, request);
                    }
                });
    }

    /**
     * This only runs after both the response and its result were checked non-null.
     */
    private void deliverStringResult(XApiCallback<String> callback, Response<String> result) {
        callback.onCompleted(result.getResult(), this);
    }

    /**
     * A null exception is replaced, so onError never receives null.
     */
    private void deliverStringError(XApiCallback<String> callback, Exception e) {
        callback.onError(e == null ? new Exception("Failed to process request") : e, this);
    }

    /**
     * Delivers a String response. When cacheResponse is set, the response is compared with the
     * copy stored under cacheId and stored itself. A network result is posted to the main looper.
     * On failure, a stored copy stands in for it, and an error is reported only if no stored copy
     * went out earlier.
     */
    private void handleStringResponse(XApiCallback<String> callback, Exception e, Response<String> result) {
        if (e == null &&
                result != null
                && result.getResult() != null) {
            responseHeaders = result.getHeaders().getHeaders();
            String version = AppUtils.safeString(responseHeaders.get("version"));
            final String newCache = result.getResult();
            Runnable deliver = () -> deliverStringResult(callback, result);
            // With no version to compare, the body itself is compared with the stored copy.
            if (version.isEmpty()) {
                if (cacheResponse) {
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String cache) {
                            // A body that differs from storage replaces it and is always
                            // delivered, even after an older stored copy was handed over.
                            if (newCache != null
                                    && !newCache.equals(cache)) {
                                AppCacheDBHelper.insertCacheToStorage(context,
                                        cacheId, newCache);
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(deliver);
                                return;
                            }
                            // The stored copy already delivered equals this body, so delivering
                            // again would only repeat identical data.
                            if (cacheLoaded)
                                return;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }

                        @Override
                        public void failed() {
                            // Storage gave nothing back, so this body becomes the stored copy and
                            // is delivered.
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }
                    });
                } else {
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(deliver);
                }
            } else if (!currentApiVersion.equals(version)) {
                if (cacheResponse) {
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                }
                cacheLoaded = false;
                new Handler(Looper.getMainLooper()).post(deliver);
            } else if (!cacheLoaded) {
                // The version is unchanged. The body goes out only if no stored copy was delivered
                // first, and storage is left as it is.
                new Handler(Looper.getMainLooper()).post(deliver);
            }
            // The version is remembered for comparison with the next response on this instance.
            setApiVersion(version);
            return;
        }
        // Failure path. With caching on, the stored copy is served in place of the failed request.
        if (cacheResponse) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String cache_key) {
                    // Marking the delivery stops a later identical network body from going out
                    // twice. Unlike the other deliveries here, this one is not posted to the main
                    // looper.
                    cacheLoaded = true;
                    callback.onCompleted(cache_key, XApi.this);
                }

                @Override
                public void failed() {
                    // An error is reported only if nothing was delivered from storage before.
                    if (!cacheLoaded)
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                    // Clearing the version makes the next successful response with any version
                    // header count as changed. It is then stored and delivered even after a stored
                    // copy went out.
                    XApi.this.setApiVersion("");
                }
            });
            return;
        }
        // Without caching the same rule holds: there is no error once a stored copy has been
        // delivered.
        if (!cacheLoaded)
            new Handler(Looper.getMainLooper()).post(() -> deliverStringError(callback, e));

        XApi.this.setApiVersion("");
    }

    private void deliverArrayResult(XApiCallback<JsonArray> callback, Response<JsonArray> result) {
        callback.onCompleted(result.getResult(), this);
    }

    /**
     * A null exception is replaced, so onError never receives null.
     */
    private void deliverArrayError(XApiCallback<JsonArray> callback, Exception e) {
        callback.onError(e == null ? new Exception("Failed to process request") : e, this);
    }

    /**
     * Same flow as handleStringResponse, for a JSON array. The stored form is Gson's serialization
     * of the array.
     */
    private void handleArrayResponse(XApiCallback<JsonArray> callback, Exception e, Response<JsonArray> result) {
        if (e == null && result != null
                && result.getResult() != null) {
            responseHeaders = result.getHeaders().getHeaders();
            String version = AppUtils.safeString(responseHeaders.get("version"));
            // Comparison with storage uses this serialized text, so two arrays match only if they
            // serialize identically.
            final String newCache = new Gson().toJson(result.getResult());
            Runnable deliver = () -> deliverArrayResult(callback, result);
            if (version.isEmpty()) {
                if (cacheResponse) {
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String cache) {
                            if (newCache != null
                                    && !newCache.equals(cache)) {
                                AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(deliver);
                                return;
                            }
                            if (cacheLoaded)
                                return;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }

                        @Override
                        public void failed() {
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }
                    });
                } else {
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(deliver);
                }
            } else if (!currentApiVersion.equals(version)) {
                if (cacheResponse) {
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                }
                cacheLoaded = false;
                new Handler(Looper.getMainLooper()).post(deliver);
            } else if (!cacheLoaded) {
                new Handler(Looper.getMainLooper()).post(deliver);
            }
            setApiVersion(version);
            return;
        }

        if (cacheResponse) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String cache_key) {
                    try {
                        // The stored text must parse back to an array. A syntax error is reported
                        // like a failed read, and the version is cleared.
                        JsonArray array = new JsonParser().parse(cache_key).getAsJsonArray();
                        cacheLoaded = true;
                        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(array, XApi.this));
                    } catch (JsonSyntaxException e) {
                        if (!cacheLoaded)
                            new Handler(Looper.getMainLooper()).post(() -> callback.onError(e, XApi.this));
                        XApi.this.setApiVersion("");
                    }
                }

                @Override
                public void failed() {
                    if (!cacheLoaded)
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                    XApi.this.setApiVersion("");
                }
            });
            return;
        }
        if (!cacheLoaded)
            new Handler(Looper.getMainLooper()).post(() -> deliverArrayError(callback, e));

        XApi.this.setApiVersion("");
    }

    private void deliverByteArrayResult(XApiCallback<byte[]> callback, Response<byte[]> result) {
        callback.onCompleted(result.getResult(), this);
    }

    /**
     * A null exception is replaced, so onError never receives null.
     */
    private void deliverByteArrayError(XApiCallback<byte[]> callback, Exception e) {
        callback.onError(e == null ? new Exception("Failed to process request") : e, this);
    }

    /**
     * Same flow for raw bytes. The stored form is the bytes decoded as text.
     */
    private void handleByteArrayResponse(XApiCallback<byte[]> callback, Exception e, Response<byte[]> result) {
        if (e == null && result != null
                && result.getResult() != null) {
            responseHeaders = result.getHeaders().getHeaders();
            String version = AppUtils.safeString(responseHeaders.get("version"));
            // This decodes with the platform default charset. Bytes that are not valid text in
            // that charset do not come back unchanged from storage.
            final String newCache = new String(result.getResult());
            Runnable deliver = () -> deliverByteArrayResult(callback, result);
            if (version.isEmpty()) {
                if (cacheResponse) {
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String cache) {
                            // No null check is needed here, because new String never yields null.
                            if (!newCache.equals(cache)) {
                                AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(deliver);
                                return;
                            }
                            if (cacheLoaded)
                                return;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }

                        @Override
                        public void failed() {
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }
                    });
                } else {
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(deliver);
                }
            } else if (!currentApiVersion.equals(version)) {
                if (cacheResponse)
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                cacheLoaded = false;
                new Handler(Looper.getMainLooper()).post(deliver);
            } else if (!cacheLoaded) {
                new Handler(Looper.getMainLooper()).post(deliver);
            }
            setApiVersion(version);
            return;
        }

        if (cacheResponse) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String cache_key) {
                    cacheLoaded = true;
                    // The stored text is re-encoded with the platform default charset, matching
                    // how it was stored.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(cache_key.getBytes(), XApi.this));
                }

                @Override
                public void failed() {
                    if (!cacheLoaded)
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                    XApi.this.setApiVersion("");
                }
            });
            return;
        }
        if (!cacheLoaded)
            new Handler(Looper.getMainLooper()).post(() -> deliverByteArrayError(callback, e));

        XApi.this.setApiVersion("");
    }

    /**
     * A null exception is replaced, so onError never receives null.
     */
    private void deliverObjectError(XApiCallback<Object> callback, Exception e) {
        callback.onError(e == null ? new Exception("Failed to process request") : e, this);
    }

    /**
     * Same flow for a response of any type, stored as Gson JSON.
     */
    private void handleObjectResponse(XApiCallback<Object> callback, Exception e, Response<Object> result) {
        if (e == null && result != null
                && result.getResult() != null) {
            responseHeaders = result.getHeaders().getHeaders();
            String version = AppUtils.safeString(responseHeaders.get("version"));
            final String newCache = new Gson().toJson(result.getResult());
            Runnable deliver = () -> deliverObjectResult(callback, result);
            if (version.isEmpty()) {
                if (cacheResponse) {
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String cache) {
                            if (newCache != null
                                    && !newCache.equals(cache)) {
                                AppCacheDBHelper.insertCacheToStorage(context,
                                        cacheId, newCache);
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(deliver);
                                return;
                            }
                            if (cacheLoaded)
                                return;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }

                        @Override
                        public void failed() {
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }
                    });
                } else {
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(deliver);
                }
            } else if (!currentApiVersion.equals(version)) {
                if (cacheResponse) {
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                }
                cacheLoaded = false;
                new Handler(Looper.getMainLooper()).post(deliver);
            } else if (!cacheLoaded) {
                new Handler(Looper.getMainLooper()).post(deliver);
            }
            setApiVersion(version);
            return;
        }

        if (cacheResponse) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String cache_key) {
                    try {
                        cacheLoaded = true;
                        // the cached json is parsed on the main thread, when it is delivered
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<Object>() {
                            }.getType();
                            // A value read back from storage has Gson's generic shape: maps,
                            // lists, strings, and numbers as Double. It does not have the type the
                            // network result had.
                            callback.onCompleted(gson.fromJson(cache_key, type), XApi.this);
                        });
                    } catch (JsonSyntaxException e) {
                        if (!cacheLoaded)
                            new Handler(Looper.getMainLooper()).post(() -> callback.onError(e, XApi.this));
                        XApi.this.setApiVersion("");
                    }

                }

                @Override
                public void failed() {
                    if (!cacheLoaded)
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                    XApi.this.setApiVersion("");
                }
            });
            return;
        }
        if (!cacheLoaded)
            new Handler(Looper.getMainLooper()).post(() -> deliverObjectError(callback, e));

        XApi.this.setApiVersion("");
    }

    /**
     * Handler callback when a json object is sent back
     *
     * @param callback XApiCallback of JsonObject type
     * @param result   result of object jsons
     */
    private void onObjectResponse(XApiCallback<JsonObject> callback, Response<JsonObject> result) {
        callback.onCompleted(result.getResult(), XApi.this);
    }

    /**
     * Handler callback when an exception occurs
     *
     * @param callback XApiCallback of JsonObject type
     * @param e        exception occuring
     */
    private void onObjectError(XApiCallback<JsonObject> callback, Exception e) {
        callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this);
    }

}
