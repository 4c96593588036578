package com.garvivex.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.garvivex.core.db.AppCacheDBHelper;
import com.garvivex.core.db.ImageDBHelper;
import com.garvivex.models.PlanList.PlanListObject;
import com.garvivex.models.PlansRenewalOptions.RenewalOptionsObject;
import com.garvivex.models.SavedCardObject;
import com.garvivex.models.SimpleApiObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * An Api call class designed to abstract common settings and code commonly used when interacting with the API.
 *
 * @see Builders.Any.B
 */
public class XApi {

    private final Context context;
    private final Builders.Any.B builder;
    private Headers responseHeaders;
    private String currentUrl;
    /**
     * One id keys the response cache, the image storage and the stored API version, so requests
     * that share it share all three.
     */
    private int cacheId;
    private boolean loadCacheOnStart;
    private boolean cacheResponse;
    private boolean cacheLoaded;

    /**
     * Loads the image from the local image storage first and falls back to the network request
     * when nothing usable is stored.
     */
    private void setCallbackWithBitmap(@NonNull final XApiCallback<Bitmap> callback) {
        // The bitmap path reads local image storage every time, without checking loadCacheOnStart.
        // It only reaches the network when storage has nothing decodable.
        ImageDBHelper.getImageFromStorage(context, cacheId, new ImageDBHelper.DBImageCallback() {
            @Override
            public void complete(@NonNull byte[] data) {
                // decodeByteArray returns null for empty or undecodable bytes, and that case falls
                // through to a network fetch instead of reporting an error.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    cacheLoaded = true;
                    // Results are posted to the main looper so callers can update views directly
                    // inside onCompleted.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(bitmap, XApi.this));
                } else {
                    builder.asBitmap().setCallback((e, result) -> {
                        // A successful callback with a null bitmap becomes an error here, so
                        // onCompleted in this branch always receives a bitmap.
                        if (e == null && result != null) {
                            if (cacheResponse) {
                                // Only network results are written back to image storage, and only
                                // when cacheResponse is set.
                                ImageDBHelper.insertImageToStorage(context, cacheId, result);
                            }
                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result, XApi.this));
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> callback.onError(
                                    e == null ? new Exception("Failed to process request") : e, XApi.this));
                        }
                    });
                }
            }

            @Override
            public void failed() {
                // A storage failure goes straight to the network. Here onCompleted runs whenever e
                // is null.
                builder.asBitmap().setCallback((e, result) -> {
                    if (e == null) {
                        if (cacheResponse) {
                            ImageDBHelper.insertImageToStorage(context, cacheId, result);
                        }
                        cacheLoaded = false;
                        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result, XApi.this));
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(e, XApi.this));
                    }
                });
            }
        });
    }

    private void setCallbackWithByteArray(@NonNull final XApiCallback<byte[]> callback) {
        // With this flag off, storage is not read at all and only the network result is delivered.
        if (loadCacheOnStart) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String data) {
                    cacheLoaded = true;
                    // getBytes() encodes with the platform default charset, which is UTF-8 on
                    // Android.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(data.getBytes(), XApi.this));
                }

                @Override
                public void failed() {
                }
            });
        }
        // This runs even after a cached copy was posted, so with loadCacheOnStart the callback can
        // fire twice: once with the stored bytes and again with the network result. A storage miss
        // only skips the first call.
        builder.asByteArray().withResponse()
                .setCallback((e, response) -> _lambda$setCallbackWithByteArray$14(callback, e, response));
    }

    private void setCallbackWithObject(@NonNull final XApiCallback<JsonObject> callback) {
        if (loadCacheOnStart) {
            // A cached body that is not valid JSON, or a failed storage read, clears the API
            // version and the cache. The next call then does not reuse the same entry.
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String data) {
                    try {
                        JsonObject cached = new JsonParser().parse(data).getAsJsonObject();
                        if (cached != null) {
                            cacheLoaded = true;
                            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(cached, XApi.this));
                        } else {
                            // setApiVersion("") runs whatever cacheResponse is, while deleteCache
                            // only removes stored data when cacheResponse is true.
                            XApi.this.setApiVersion("");
                            XApi.this.deleteCache();
                        }
                    } catch (JsonSyntaxException e) {
                        XApi.this.setApiVersion("");
                        XApi.this.deleteCache();
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed() {
                    XApi.this.setApiVersion("");
                    XApi.this.deleteCache();
                }
            });
        }
        // The network request is always sent, as in the byte array path, so a cache hit is
        // followed by a second onCompleted carrying the fresh result.
        builder.asJsonObject().withResponse()
                .setCallback((e, response) -> _lambda$setCallbackWithObject$8(callback, e, response));
    }

    private void setCallbackWithObject(@NonNull Class<Object> type, @NonNull final XApiCallback<Object> callback) {
        if (loadCacheOnStart) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String data) {
                    try {
                        cacheLoaded = true;
                        // The cached copy is parsed as Object rather than as type. Gson then
                        // returns its generic structures (maps, lists, doubles, strings) here,
                        // while the network path yields type.
                        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(
                                new Gson().fromJson(data, new TypeToken<Object>() {
                                }.getType()), XApi.this));
                    } catch (JsonSyntaxException e) {
                        XApi.this.setApiVersion("");
                        XApi.this.deleteCache();
                        e.printStackTrace();
                    }
                }

                // A storage miss here leaves the cache and the API version untouched, unlike the
                // JsonObject overload.
                @Override
                public void failed() {
                }
            });
        }
        builder.as(type).withResponse()
                .setCallback((e, response) -> _lambda$setCallbackWithObject$11(callback, e, response));
    }

    /**
     * Each static helper below maps the JsonObject into its model with Gson. A mapping failure is
     * reported through onCompleted with a null result, not through onError, so callers must treat
     * null as a failed call. The callback may be null; the request is still sent and the result
     * dropped.
     */
    public static void setDefaultCard(Activity activity, String uid, String cardId, final XApiCallback<SavedCardObject> callback) {
        XApi.request(activity, AppConfig.getApiNewPaymentDefaultCard()).
                setBodyParameter("uid", uid).
                setBodyParameter("card_id", cardId).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi xApi) {
                        try {
                            Gson gson = new Gson();
                            Type mType = new TypeToken<SavedCardObject>() {
                            }.getType();
                            SavedCardObject data = gson.fromJson(result, mType);
                            if (callback != null) {
                                callback.onCompleted(data, xApi);
                            }
                        } catch (Exception e) {
                            // deleteCache has an effect only if cacheResponse was set on this
                            // request.
                            xApi.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, xApi);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi xApi) {
                        if (callback != null) {
                            callback.onError(e, xApi);
                        }
                    }
                });
    }

    public static void startOrCancelPlan(@NonNull Activity activity, String uid, String planId, String state, String previous_plan_id, @Nullable final XApiCallback<PlanListObject> callback) {

        // Any state other than "1", "2" or "3" leaves apiUrl empty, and the request is still
        // issued with it. A null state throws NullPointerException at the switch.
        String apiUrl = "";

        // state: "1" = start, "2" = cancel, "3" = unsubscribe
        switch (state) {
            case "1":
                apiUrl = AppConfig.getApiStartPlanUrl();
                break;
            case "2":
                apiUrl = AppConfig.getApiCancelPlanUrl();
                break;
            case "3":
                apiUrl = AppConfig.getApiUnsubscribePlanUrl();
                break;
        }

        XApi.request(activity, apiUrl).
                setBodyParameter("uid", uid).
                setBodyParameter("plan_id", planId).
                setBodyParameter("dt", previous_plan_id).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi xApi) {
                        try {
                            Gson gson = new Gson();
                            Type mType = new TypeToken<PlanListObject>() {
                            }.getType();
                            PlanListObject data = gson.fromJson(result, mType);
                            if (callback != null) {
                                callback.onCompleted(data, xApi);
                            }
                        } catch (Exception e) {
                            xApi.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, xApi);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi xApi) {
                        if (callback != null) {
                            callback.onError(e, xApi);
                        }
                    }
                });
    }

    /**
     * SubmitRatingRequest user feedback for user app rating
     *
     * @param _c          The context instance of this request
     * @param _uuid       The unique user ID from user object
     * @param _ratingId   The rating ID
     * @param _selectStar The selected star for the app rating
     * @param _option     The selected option
     * @param _comment    The user comment
     * @param callback    A callback of type XApiCallback to be returned once the required XNet event has occurred
     * @see XApiCallback
     * @see Builders.Any.B
     * @see XApi
     */

    public static void submitRatingFeedback(Context _c, String _uuid, String _ratingId, String _selectStar, String _option, String _comment, final XApiCallback<SimpleApiObject> callback) {

        XApi.request(_c, AppConfig.getApiAppRating()).
                setBodyParameter("uid", _uuid).
                setBodyParameter("rating_id", _ratingId).
                setBodyParameter("selected_star", _selectStar).
                setBodyParameter("selected_option", _option).
                setBodyParameter("comment", _comment).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi xApi) {
                        try {
                            Gson gson = new Gson();
                            Type mType = new TypeToken<SimpleApiObject>() {
                            }.getType();
                            SimpleApiObject data = gson.fromJson(result, mType);
                            if (callback != null) {
                                callback.onCompleted(data, xApi);
                            }
                        } catch (Exception e) {
                            xApi.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, xApi);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi xApi) {
                        if (callback != null) {
                            callback.onError(e, xApi);
                        }
                    }
                });
    }

    /**
     * @param _c           The activity context instance of this request
     * @param _uuid        The unique user ID from user object
     * @param _onOff       The on/off value of the subscription switch
     * @param _type        The subscription type
     * @param _flexiPlanId The product ID
     * @param _callback    A callback of type XApiCallback to be returned once the required XNet event has occurred
     * @see XApiCallback
     * @see Builders.Any.B
     * @see XApi
     */

    public static void switchRenewalSubscription(Activity _c, String _uuid, String _onOff, String _type, String _flexiPlanId, final XApiCallback<RenewalOptionsObject> _callback) {
        XApi.request(_c, AppConfig.getApiSwitchSubscription()).
                setBodyParameter("uid", _uuid).
                setBodyParameter("onoff", _onOff).
                setBodyParameter("type", _type).
                setBodyParameter("product_id", _flexiPlanId).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi xApi) {
                        try {
                            Gson gson = new Gson();
                            Type mType = new TypeToken<RenewalOptionsObject>() {
                            }.getType();
                            RenewalOptionsObject data = gson.fromJson(result, mType);
                            if (_callback != null) {
                                _callback.onCompleted(data, xApi);
                            }
                        } catch (Exception e) {
                            xApi.deleteCache();
                            if (_callback != null) {
                                _callback.onCompleted(null, xApi);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi xApi) {
                        if (_callback != null) {
                            _callback.onError(e, xApi);
                        }
                    }
                });
    }

    /**
     * @param _c         The activity context instance of this request
     * @param _uuid      The unique user ID from user object
     * @param _countryId The id of the country in country_id
     * @param callback   A callback of type XApiCallback to be returned once the required XNet event has occurred
     * @see XApiCallback
     * @see Builders.Any.B
     * @see XApi
     */

    public static void updateUserCountry(@NonNull Activity _c, String _uuid, String _countryId, @Nullable final XApiCallback<SimpleApiObject> callback) {
        XApi.request(_c, AppConfig.getApiCountryLogin()).
                setBodyParameter("uid", _uuid).
                setBodyParameter("country_id", _countryId).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi xApi) {
                        try {
                            Gson gson = new Gson();
                            Type mType = new TypeToken<SimpleApiObject>() {
                            }.getType();
                            SimpleApiObject data = gson.fromJson(result, mType);
                            if (callback != null) {
                                callback.onCompleted(data, xApi);
                            }
                        } catch (Exception e) {
                            xApi.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, xApi);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi xApi) {
                        if (callback != null) {
                            callback.onError(e, xApi);
                        }
                    }
                });
    }

    /**
     * @param _c        The activity context instance of this request
     * @param _uuid     The unique user ID from user object
     * @param _fname    new first name
     * @param _lname    new last name
     * @param _callback A callback of type XApiCallback to be returned once the required XNet event has occurred
     * @see XApiCallback
     * @see Builders.Any.B
     * @see XApi
     */

    public static void updateUserName(@NonNull Activity _c, String _uuid, String _fname, String _lname, @Nullable final XApiCallback<SimpleApiObject> _callback) {
        XApi.request(_c, AppConfig.getApiNameLogin()).
                setBodyParameter("uid", _uuid).
                setBodyParameter("fname", _fname).
                setBodyParameter("lname", _lname).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi xApi) {
                        try {
                            Gson gson = new Gson();
                            Type mType = new TypeToken<SimpleApiObject>() {
                            }.getType();
                            SimpleApiObject data = gson.fromJson(result, mType);
                            if (_callback != null) {
                                _callback.onCompleted(data, xApi);
                            }
                        } catch (Exception e) {
                            xApi.deleteCache();
                            if (_callback != null) {
                                _callback.onCompleted(null, xApi);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi xApi) {
                        if (_callback != null) {
                            _callback.onError(e, xApi);
                        }
                    }
                });
    }

    /**
     * @param _c        The activity context instance of this request
     * @param _uuid     The unique user ID from user object
     * @param _email    The email to be verified
     * @param sku       The SKU sent with the request
     * @param _callback A callback of type XApiCallback to be returned once the required XNet event has occurred
     * @see XApiCallback
     * @see Builders.Any.B
     * @see XApi
     */

    public static void verifyEmailRequest(@NonNull Activity _c, String _uuid, String _email, String sku, @Nullable final XApiCallback<SimpleApiObject> _callback) {

        XApi.request(_c, AppConfig.getApiAddEmailGenerateToken()).setBodyParameter("uid", _uuid).
                setBodyParameter("email", _email).
                setBodyParameter("sku", sku).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi xApi) {
                        try {
                            Gson gson = new Gson();
                            Type mType = new TypeToken<SimpleApiObject>() {
                            }.getType();
                            SimpleApiObject data = gson.fromJson(result, mType);
                            if (_callback != null) {
                                _callback.onCompleted(data, xApi);
                            }
                        } catch (Exception e) {
                            xApi.deleteCache();
                            if (_callback != null) {
                                _callback.onCompleted(null, xApi);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi xApi) {
                        if (_callback != null) {
                            _callback.onError(e, xApi);
                        }
                    }
                });
    }

    /**
     * @param _c        The activity context instance of this request
     * @param _code     The code to be verified
     * @param _callback A callback of type XApiCallback to be returned once the required XNet event has occurred
     * @see XApiCallback
     * @see Builders.Any.B
     * @see XApi
     */

    public static void verifyShippingCode(@NonNull Activity _c, String _code, final XApiCallback<SimpleApiObject> _callback) {

        // String.format inserts _code into the URL template as is. This request carries no body
        // parameters, only the URL.
        String url = String.format(AppConfig.getApiApplyShipmentCodeStarterPack(), _code);
        url = Uri.parse(url).buildUpon().toString();

        XApi.request(_c, url).setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject result, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type mType = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    SimpleApiObject data = gson.fromJson(result, mType);
                    if (_callback != null) {
                        _callback.onCompleted(data, xApi);
                    }
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (_callback != null) {
                        _callback.onCompleted(null, xApi);
                    }
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (_callback != null) {
                    _callback.onError(e, xApi);
                }
            }
        });
    }

    /**
     * @param _c        The activity context instance of this request
     * @param _request  The LoginManager.VerifyTokenRequest object sent as the request body
     * @param _callback A callback of type XApiCallback to be returned once the required XNet event has occurred
     * @see com.garvivex.core.LoginManager.VerifyTokenRequest
     * @see XApiCallback
     * @see Builders.Any.B
     * @see XApi
     */

    public static void verifyTokenRequest(@NonNull Activity _c, @NonNull LoginManager.VerifyTokenRequest _request, @Nullable final XApiCallback<SimpleApiObject> _callback) {
        // The request object becomes the JSON body, so its field names are the keys the server
        // receives.
        XApi.request(_c, AppConfig.getApiValidateEmail()).setGenericDataObject(_request).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                                          @Override
                                          public void onCompleted(JsonObject result, XApi xApi) {
                                              try {
                                                  Gson gson = new Gson();
                                                  Type mType = new TypeToken<SimpleApiObject>() {
                                                  }.getType();
                                                  SimpleApiObject data = gson.fromJson(result, mType);
                                                  if (_callback != null) {
                                                      _callback.onCompleted(data, xApi);
                                                  }
                                              } catch (Exception e) {
                                                  xApi.deleteCache();
                                                  if (_callback != null) {
                                                      _callback.onCompleted(null, xApi);
                                                  }
                                              }
                                          }

                                          @Override
                                          public void onError(Exception e, XApi xApi) {
                                              if (_callback != null) {
                                                  _callback.onError(e, xApi);
                                              }
                                          }
                                      }
                );
    }

    /**
     * This does nothing unless cacheResponse is true. A request that never set it keeps its stored
     * cache and API version.
     */
    public void deleteCache() {
        if (cacheResponse) {
            AppCacheDBHelper.deleteCacheFromStorage(context, cacheId);
            setApiVersion("");
        }
    }

    /**
     * Unlike deleteCache(), this overload deletes whatever cacheResponse is, and it leaves the API
     * version as it is.
     */
    public void deleteCache(AppCacheDBHelper.RoomDB_ApiCacheCallback callback) {
        AppCacheDBHelper.deleteCacheFromStorage(context, cacheId, callback);
    }

    public String getApiVersion() {
        // The version is stored in SessionManager under the cacheId as a decimal string. For
        // example, cacheId 42 reads key "42", and a missing entry gives "".
        return SessionManager.getInstance(context).getString(String.valueOf(cacheId), "");
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    @Nullable
    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * This is true right after a result from local storage was delivered. The bitmap network paths
     * reset it to false.
     */
    public boolean isCacheLoaded() {
        return cacheLoaded;
    }

    public boolean isCacheResponse() {
        return cacheResponse;
    }

    public boolean isLoadCacheOnStart() {
        return loadCacheOnStart;
    }

    XApi setBodyParameter(@NonNull String key, @NonNull String value) {
        builder.setBodyParameter(key, value);
        return this;
    }

    XApi setBodyParameter(@NonNull Map<String, List<String>> params) {
        builder.setBodyParameters(params);
        return this;
    }

    XApi setCacheId(int cacheId) {
        this.cacheId = cacheId;
        return this;
    }

    XApi setCacheResponse(boolean cacheResponse) {
        this.cacheResponse = cacheResponse;
        return this;
    }

    XApi setData(@NonNull String data) {
        builder.setStringBody(data);
        return this;
    }

    XApi setDataArray(@NonNull JsonArray data) {
        builder.setJsonArrayBody(data);
        return this;
    }

    XApi setDataByte(@NonNull byte[] data) {
        builder.setByteArrayBody(data);
        return this;
    }

    XApi setDataFile(@NonNull File file) {
        builder.setFileBody(file);
        return this;
    }

    XApi setDataObject(@NonNull JsonObject data) {
        builder.setJsonObjectBody(data);
        return this;
    }

    XApi setGenericDataObject(@NonNull Object data) {
        builder.setJsonPojoBody(data);
        return this;
    }

    XApi setHeader(@NonNull String name, @NonNull String value) {
        builder.setHeader(name, value);
        return this;
    }

    XApi setHeader(@NonNull NameValuePair... headers) {
        builder.setHeader(headers);
        return this;
    }

    XApi setLoadCacheOnStart(boolean loadCacheOnStart) {
        this.loadCacheOnStart = loadCacheOnStart;
        return this;
    }

    /**
     * This sets both fields in one call. setLoadCacheOnStart(boolean) keeps whatever cacheId was
     * set before.
     */
    XApi setLoadCacheOnStart(boolean loadCacheOnStart, int cacheId) {
        this.loadCacheOnStart = loadCacheOnStart;
        this.cacheId = cacheId;
        return this;
    }

    XApi setMultipartListMap(@NonNull Map<String, List<String>> params) {
        builder.setMultipartParameters(params);
        return this;
    }

    XApi setMultipartParameter(@NonNull String name, @NonNull File file) {
        builder.setMultipartFile(name, file);
        return this;
    }

    XApi setMultipartParameter(@NonNull String name, @NonNull String value) {
        builder.setMultipartParameter(name, value);
        return this;
    }

    XApi setQueryParameter(@NonNull String name, @NonNull String value) {
        builder.addQuery(name, value);
        return this;
    }

    XApi setQueryParameter(@NonNull Map<String, List<String>> params) {
        builder.addQueries(params);
        return this;
    }

    /**
     * The interface used to define your success callback method
     * with the correct return formatting dependant on data type.
     *
     * @param <T> the type of object expected to be returned from the request call
     */
    public interface XApiCallback<T> {
        /**
         * result can be null: the static helpers pass null when the response cannot be mapped to
         * the model.
         */
        void onCompleted(@Nullable T result, XApi call);

        void onError(Exception e, XApi call);
    }

}
