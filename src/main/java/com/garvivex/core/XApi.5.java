package com.garvivex.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.garvivex.core.db.AppCacheDBHelper;
import com.garvivex.core.xPayments.XPayments;
import com.garvivex.loyaltyProgram.LoyaltyProgramLinkResponseModel;
import com.garvivex.models.ConnectionStatus.ConnectionStatusObj;
import com.garvivex.models.FirebaseGenericEventModel;
import com.garvivex.models.GetRateObject;
import com.garvivex.models.LinkPackObject;
import com.garvivex.models.LogObject;
import com.garvivex.models.OrderStatus.OrderStatusObject;
import com.garvivex.models.PaymentPay.PaymentPayObject;
import com.garvivex.models.SimpleApiObject;
import com.garvivex.models.TrackingAramexObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Response;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Request wrapper around Ion and Gson. Each static helper below posts a request and turns the JSON
 * body into a model. The instance fields carry the cache and version state used by the result
 * handler at the bottom.
 */
public class XApi {

    private final Context context;
    /**
     * Key under which this request's body is stored and read back through AppCacheDBHelper.
     */
    private int cacheId;
    private String currentApiVersion;
    private Headers responseHeaders;
    /**
     * Set to true when a stored body was delivered in place of a failed request. While it is true,
     * a later failure sends no error, and a fresh body identical to the stored one is not
     * delivered again.
     */
    private boolean cacheLoaded;
    private boolean cacheResponse;

    /**
     * The helpers report a body that cannot be mapped to the model as onCompleted with a null
     * result, not as onError. Only transport or cache failures reach onError.
     */
    public interface XApiCallback<T> {
        void onCompleted(@Nullable T result, XApi api);
        void onError(Exception exception, XApi api);
    }
    public static void ping(Context context, String url, XApiCallback<SimpleApiObject> callback) {
        // The result handler below is the same in every helper. The body is mapped only when a
        // callback exists. On a mapping failure, the cache for this request is deleted so the bad
        // body is not replayed, and the callback receives null.
        request(context, url, 5000)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<SimpleApiObject>() {}.getType();

                            if (callback != null) {
                                SimpleApiObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            // The cache is dropped before the callback, so a retry started from
                            // the callback does not see the bad body.
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    public static void loadConnectionStatusData(Activity activity, String simIdentifier, String uid, XApiCallback<ConnectionStatusObj> callback) {
        XApi.request(activity, AppConfig.getApiConnectionStatus() + simIdentifier + "/xid/" + uid)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ConnectionStatusObj>() {}.getType();

                            if (callback != null) {
                                ConnectionStatusObj returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    /**
     * The body carries the sim identifier as "uid" and the pack as "iccid". toPending is sent as
     * "replacement" = "1" or "0".
     */
    public static void linkStarterPack(@NonNull Activity activity, String simIdentifier, String pack, boolean toPending, @Nullable XApiCallback<LinkPackObject> callback) {
        XApi.request(activity, AppConfig.getApiLinkSp())
                .setBodyParameter("uid", simIdentifier)
                .setBodyParameter("iccid", pack)
                .setBodyParameter("replacement", String.valueOf(toPending?1:0))
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LinkPackObject>() {}.getType();

                            if (callback != null) {
                                LinkPackObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    /**
     * token must not be null, because its getters are read unguarded. Each optional token field
     * that is null is sent as the string "0", so the server always receives every parameter.
     */
    public static void proceedToPay(@NonNull Activity activity, String simIdentifier, String orderId, String trackId, String status, XPayments.PaymentData token, XApiCallback<PaymentPayObject> callback) {
        XApi.request(activity, AppConfig.getApiNewPaymentPay())
                .setBodyParameter("uid", simIdentifier)
                .setBodyParameter("order_id", orderId)
                .setBodyParameter("card_id", token.getCardId() != null ? token.getCardId() : "0")
                .setBodyParameter("source", token.getSource() != null ? token.getSource().getId() : "0")
                .setBodyParameter("nonce", token.getNonce() != null ? token.getNonce() : "0")
                .setBodyParameter("save", token.getShouldSave() != null ? token.getShouldSave() : "0")
                .setBodyParameter("device_data", token.getDevice_data() != null ? token.getDevice_data() : "0")
                .setBodyParameter("use_wallet", token.isUseWallet() ? "1" : "0")
                .setBodyParameter("intent_id", trackId)
                .setBodyParameter("intent_status", status)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<PaymentPayObject>() {}.getType();

                            if (callback != null) {
                                PaymentPayObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    /**
     * Linking and unlinking send the same four parameters. Only the endpoint differs.
     */
    public static void performLinkLoyalty(@NotNull Context context, String uid, String lpID, String memberID, @Nullable XApiCallback<LoyaltyProgramLinkResponseModel> callback) {
        XApi.request(context, AppConfig.getApiLoyaltyLink())
                .setBodyParameter("user_id", uid)
                .setBodyParameter("lp_id", lpID)
                .setBodyParameter("member_id", memberID)
                .setBodyParameter("Access_key", "YOUR_LOYALTY_ACCESS_KEY")
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LoyaltyProgramLinkResponseModel>() {}.getType();

                            if (callback != null) {
                                LoyaltyProgramLinkResponseModel returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        // The error is logged here before it is forwarded. The non-loyalty helpers
                        // forward without logging.
                        exception.printStackTrace();

                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    public static void performUnLinkLoyalty(@NotNull Context context, String uid, String lpID, String memberID, @Nullable XApiCallback<LoyaltyProgramLinkResponseModel> callback) {
        XApi.request(context, AppConfig.getApiLoyaltyUnlink())
                .setBodyParameter("user_id", uid)
                .setBodyParameter("lp_id", lpID)
                .setBodyParameter("member_id", memberID)
                .setBodyParameter("Access_key", "YOUR_LOYALTY_ACCESS_KEY")
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LoyaltyProgramLinkResponseModel>() {}.getType();

                            if (callback != null) {
                                LoyaltyProgramLinkResponseModel returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        exception.printStackTrace();

                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    /**
     * Caching is on, so the result handler stores this body under cacheId and falls back to the
     * stored copy when the request fails.
     */
    public static void loadTripAdvisorHighlights(Activity activity, String lpID, String lang, XApiCallback<com.garvivex.models.TripAdvisor.RootObject> callback) {
        XApi.request(activity, "http://api.tripadvisor.com/api/partner/2.0/location/" + lpID + "/attractions?key=YOUR_TRIPADVISOR_API_KEY&lang=" + lang)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<com.garvivex.models.TripAdvisor.RootObject>() {}.getType();

                            if (callback != null) {
                                com.garvivex.models.TripAdvisor.RootObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    /**
     * The location id is placed directly into the path without encoding.
     */
    public static void loadTripAdvisorHighlightImgs(Context activity, String lpID, XApiCallback<com.garvivex.models.TripAdvisorImage.RootObject> callback) {
        XApi.request(activity, "https://api.tripadvisor.com/api/partner/2.0/location/" + lpID + "/photos?key=" + "YOUR_TRIPADVISOR_API_KEY")
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<com.garvivex.models.TripAdvisorImage.RootObject>() {}.getType();

                            if (callback != null) {
                                com.garvivex.models.TripAdvisorImage.RootObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    /**
     * The template receives countryId first and currency second, so the argument order must match
     * the placeholders in the rate URL.
     */
    public static void loadCountryRate(@NonNull Activity activity, String currency, String countryId, @Nullable XApiCallback<GetRateObject> callback) {
        XApi.request(activity, String.format(AppConfig.getApiCallRate(), countryId, currency))
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<GetRateObject>() {}.getType();

                            if (callback != null) {
                                GetRateObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    public static void loadTrackingInfo(Activity activity, String simIdentifier, XApiCallback<OrderStatusObject> callback) {
        // The formatted URL is parsed and rebuilt by Uri before it is sent.
        XApi.request(activity, Uri.parse(String.format(AppConfig.getApiOrderStatus(), simIdentifier)).buildUpon().toString())
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<OrderStatusObject>() {}.getType();

                            if (callback != null) {
                                OrderStatusObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    public static void loadTrackingAramex(Activity activity, String trackingId, XApiCallback<TrackingAramexObject> callback) {
        XApi.request(activity, Uri.parse(String.format(AppConfig.getApiTrackingAramex(), trackingId)).buildUpon().toString())
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<TrackingAramexObject>() {}.getType();

                            if (callback != null) {
                                TrackingAramexObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    /**
     * A null or empty refCode selects the template without a referral code. Otherwise refCode is
     * the first placeholder. The platform is always sent as "android".
     */
    public static void logAppOpen(Context activity, String refCode, String deviceId, String sourceParameter, String serialNumber, String installationId, String advertisingId, XApiCallback<LogObject> callback) {
        XApi.request(activity, refCode != null && !refCode.isEmpty() ? String.format(AppConfig.getApiLogLanding(), refCode, "android", deviceId, sourceParameter, serialNumber, installationId, advertisingId) : String.format(AppConfig.getApiLogLandingNoRefcode(), "android", deviceId, sourceParameter, serialNumber, installationId, advertisingId))
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LogObject>() {}.getType();

                            if (callback != null) {
                                LogObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }

    private void _lambda$setCallbackWithObject$9(XApiCallback callback, Response response) {
        callback.onCompleted(response.getResult(), this);
    }
    // Handles a finished request: forwards server-sent analytics events, then keeps the cache in step and delivers the result
    private void _lambda$setCallbackWithObject$8(XApiCallback<JsonObject> callback, Exception e, Response<JsonObject> response) {
        // The failure path covers three cases: a thrown exception, no response, or a response
        // without a parsed body. In the last two cases e is null.
        if (e != null || response == null || response.getResult() == null) {
            // With caching on, the stored body for cacheId stands in for the network result.
            if (cacheResponse) {
                AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                    @Override
                    public void complete(@NonNull String roomResponse) {
                        try {
                            JsonObject noInternetResponse = new JsonParser().parse(roomResponse).getAsJsonObject();
                            // This is set before posting, so the success path can tell that the
                            // caller already has this body.
                            cacheLoaded = true;

                            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(noInternetResponse, XApi.this));
                        } catch (JsonSyntaxException es) {
                            // If a cached body was already shown, a bad stored copy is not
                            // reported as an error.
                            if (!cacheLoaded) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onError(es, XApi.this));
                            }

                            // Each failure branch ends by passing an empty version, just as the
                            // success path ends by passing the header value.
                            setApiVersion("");
                        }
                    }

                    @Override
                    public void failed() {
                        if (!cacheLoaded) {
                            // e is null when only the response or its body was missing. A generic
                            // exception is substituted so onError never receives null.
                            new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                        }

                        setApiVersion("");
                    }
                });
            } else {
                if (!cacheLoaded) {
                    new Handler(Looper.getMainLooper()).post(() -> _lambda$setCallbackWithObject$7(callback, e));
                }

                setApiVersion("");
            }
        } else {
            try {
                // "fib_event" is an optional array of analytics events sent by the server. Gson
                // returns null when the member is absent. A non-array value throws, and the catch
                // below absorbs it.
                JsonArray eventLogs = response.getResult().getAsJsonArray("fib_event");
                if (eventLogs != null) {
                    Gson gson = new Gson();
                    ArrayList<FirebaseGenericEventModel> googleEventObj = gson.fromJson(eventLogs, new TypeToken<ArrayList<FirebaseGenericEventModel>>(){}.getType());

                    if (googleEventObj != null) {
                        for (FirebaseGenericEventModel item : googleEventObj) {
                            String eventName = item.getEvent_name();
                            List<Map<String, Object>> realParams = item.getParams();

                            Bundle firebaseBundle = new Bundle();
                            Map<String,Object> paramsMap = new HashMap<>();

                            if (realParams != null) {
                                // each entry is a single-pair map
                                for (Map<String, Object> pair : realParams) {
                                    // Only the first key and the first value of each pair map are
                                    // used. An empty map throws here, and the outer catch then
                                    // drops the remaining events as well.
                                    List<String> xKeys = new ArrayList<String>(pair.keySet());
                                    List<Object> xVals = new ArrayList<Object>(pair.values());

                                    // If a key repeats across pairs, the later value wins. The
                                    // HashMap also loses the order the server sent.
                                    paramsMap.put(xKeys.get(0), xVals.get(0));
                                }

                                for (Map.Entry<String,Object> entry : paramsMap.entrySet()) {
                                    // When Gson maps a JSON number to Object it yields Double, so
                                    // numeric params normally take the Double branch. Booleans,
                                    // nulls and nested values match no branch and are left out of
                                    // the bundle.
                                    if (entry.getValue() instanceof String) {
                                        firebaseBundle.putString(entry.getKey(), (String)entry.getValue());
                                    } else if (entry.getValue() instanceof Integer) {
                                        firebaseBundle.putInt(entry.getKey(), (Integer)entry.getValue());
                                    } else if (entry.getValue() instanceof Double) {
                                        firebaseBundle.putDouble(entry.getKey(), (Double)entry.getValue());
                                    }
                                }
                            }

                            AppUtils.sendFirebaseAnalyticsEvent(eventName, firebaseBundle);
                        }
                    }
                }
            } catch (Exception eS) {
                eS.printStackTrace();
            }

            responseHeaders = response.getHeaders().getHeaders();
            // The "version" response header decides how the cache is updated below.
            String apiVersion = AppUtils.safeString(responseHeaders.get("version"));

            // The fresh body is compared with the stored copy as text, so any difference in
            // serialisation counts as a change.
            String newCache = new Gson().toJson(response.getResult());
            Runnable postResponse = () -> _lambda$setCallbackWithObject$6(callback, response);

            // Without a version header, the stored copy decides. A changed body is saved and
            // delivered. An unchanged body is delivered only if the cached one was not already
            // shown.
            if (apiVersion.isEmpty()) {
                if (cacheResponse) {
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String roomResponse) {
                            if (newCache != null && !newCache.equals(roomResponse)) {
                                AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);

                                // The stored copy is now out of date, so the delivered body is the
                                // fresh one.
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(postResponse);
                            } else if (!cacheLoaded) {
                                new Handler(Looper.getMainLooper()).post(postResponse);
                            }
                        }

                        @Override
                        public void failed() {
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);

                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(postResponse);
                        }
                    });
                } else {
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(postResponse);
                }
            } else if (!currentApiVersion.equals(apiVersion)) {
                if (cacheResponse) {
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                }

                cacheLoaded = false;
                new Handler(Looper.getMainLooper()).post(postResponse);
            } else if (!cacheLoaded) {
                new Handler(Looper.getMainLooper()).post(postResponse);
            }

            // The version is recorded so the next response compares against it.
            setApiVersion(apiVersion);
        }
    }
}
