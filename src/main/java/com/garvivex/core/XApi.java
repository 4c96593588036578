package com.garvivex.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.garvivex.applyPromocode.ApplyPromoCodeResponseObj;
import com.garvivex.mastercard.MastercardEligibilityResponseModel;
import com.garvivex.mastercard.StatusButtonMsg;
import com.garvivex.models.CallHistory.CallHistoryObject;
import com.garvivex.models.CheckCallerIDObject;
import com.garvivex.models.CheckPackObject;
import com.garvivex.models.CountryModel;
import com.garvivex.models.Notification.UnreadNotificationCountModel;
import com.garvivex.models.SavedCardObject;
import com.garvivex.models.SimpleApiObject;
import com.garvivex.models.VerifyNumberObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Each instance wraps one Ion request builder for one URL. The static methods each build a fresh
 * instance per call.
 */
public class XApi {

    /**
     * This is static final, so the username is read once when the class is initialised, while the
     * password is fetched again for every instance.
     */
    private static final String authUserName = AppConfig.getApiUsername();
    private final Context context;
    private final Builders.Any.B builder;
    private Headers    responseHeaders;
    private int cacheId;
    private String currentUrl;
    private String currentApiVersion;
    private boolean cacheLoaded, loadCacheOnStart, cacheResponse;

    private XApi(@NonNull Context context, String url, int timOut) {
        // Prefer the application context so a pending request does not keep an Activity alive
        // after it is destroyed.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        currentUrl = url;
        // The cache id comes only from the URL passed in here. For example, "a".hashCode() is 97
        // and "ab" is 97*31+98 = 3105. Equal URLs always share an id, and different URLs can
        // collide.
        cacheId = currentUrl.hashCode();
        currentApiVersion = getApiVersion();
        // The URL, timeout and credentials are fixed when the instance is built. Ion's setTimeout
        // is in milliseconds.
        builder = Ion.with(context)
                .load(url)
                .setTimeout(timOut)
                .basicAuthentication(authUserName, AppUtils.getApiPassword());
        // Every request carries the version header, computed once per instance at construction.
        builder.setHeader("version", currentApiVersion);
    }

    /**
     * onCompleted may receive null when the response could not be mapped to T. onError receives
     * the inner request's exception unchanged.
     */
    public interface XApiCallback<T> {
        void onCompleted(@Nullable T object, XApi xApi);

        void onError(Exception e, XApi xApi);
    }

    public static void applyPromoCode(@NonNull Activity context, String userID, String promoCode, String is_esim_supported_device, boolean getConfirmation, XApiCallback<ApplyPromoCodeResponseObj> cb) {
        XApi xApi = request(context, AppConfig.getApiApplyPromoCode());
        xApi.setBodyParameter("uid", userID);
        xApi.setBodyParameter("promocode", promoCode);
        xApi.setBodyParameter("is_esim_supported_device", String.valueOf(is_esim_supported_device));
        // The flag is sent as "1" or "0", never as "true" or "false".
        xApi.setBodyParameter("confirmation", getConfirmation ? "1" : "0");
        // Parsing happens here. If Gson throws while mapping, deleteCache is called and the caller
        // gets onCompleted(null), not onError. A null JsonObject maps to null without reaching the
        // catch. An exception thrown by the caller's own onCompleted is also caught, so the caller
        // then gets a second onCompleted with null.
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ApplyPromoCodeResponseObj>() {
                    }.getType();
                    if (cb != null)
                        cb.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (cb != null)
                        cb.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (cb != null)
                    cb.onError(e, xApi);
            }
        });
    }

    public static void callSupportAPI(Activity context, String userID, String email, String text, List<Uri> fileUrls, XApiCallback<SimpleApiObject> cb) {
        XApi xApi = request(context, AppConfig.getApiSupport());
        // A null or empty list sends no file parts. The comment fields below are added either way.
        if (fileUrls != null) {
            if (fileUrls.size() > 0) {
                for (Uri url : fileUrls) {
                    // Each Uri's path is taken as a local file path. Entries whose getPath()
                    // returns null are skipped without error.
                    if (url.getPath() != null)
                        xApi.setMultipartParameter("userFiles[]", new File(url.getPath()));
                }
            }
        }
        // The text fields are added after the files, so with files attached the request is always
        // multipart.
        xApi.setMultipartParameter("user_id", userID);
        xApi.setMultipartParameter("email", email);
        xApi.setMultipartParameter("comment", text);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (cb != null)
                        cb.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (cb != null)
                        cb.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (cb != null)
                    cb.onError(e, xApi);
            }
        });
    }

    public static void checkIfCanCall(Activity context, String userID, String simcardIccid, XApiCallback<SimpleApiObject> cb) {
        XApi xApi = request(context, AppConfig.getApiCheckCanCall());
        xApi.setQueryParameter("uid", userID);
        // The server receives the simcardIccid argument in the field named countryid.
        xApi.setQueryParameter("countryid", simcardIccid);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (cb != null)
                        cb.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (cb != null)
                        cb.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (cb != null)
                    cb.onError(e, xApi);
            }
        });
    }

    public static void checkStarterPack(@NonNull Activity activity, String userId, String iccid, boolean replacement, @Nullable XApiCallback<CheckPackObject> callback) {
        XApi xApi = request(activity, AppConfig.getApiCheckSp());
        xApi.setBodyParameter("uid", userId);
        xApi.setBodyParameter("iccid", iccid);
        // The boolean is sent as "1" or "0".
        xApi.setBodyParameter("replacement", String.valueOf(replacement ? 1 : 0));
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CheckPackObject>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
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

    public static void addNewCardToServer(@NonNull Activity activity, String userId, String defaultCard, String isIdeal, String paymentMethodNonce, String deviceData, XApiCallback<SavedCardObject> callback) {
        XApi xApi = request(activity, AppConfig.getApiNewPaymentAddCard());
        xApi.setBodyParameter("uid", userId);
        // A null argument is sent as "0", so all four fields are always present. For example,
        // deviceData == null sends device_data=0.
        xApi.setBodyParameter("source", defaultCard == null ? "0" : defaultCard);
        xApi.setBodyParameter("is_3d", isIdeal == null ? "0" : isIdeal);
        xApi.setBodyParameter("nonce", paymentMethodNonce == null ? "0" : paymentMethodNonce);
        xApi.setBodyParameter("device_data", deviceData == null ? "0" : deviceData);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SavedCardObject>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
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

    public static void deleteSavedCard(Activity activity, String uid, String sourceId, XApiCallback<SavedCardObject> cb) {
        XApi xApi = request(activity, AppConfig.getApiNewPaymentRemoveCard());
        xApi.setBodyParameter("uid", uid);
        // sourceId goes to the server under the name card_id.
        xApi.setBodyParameter("card_id", sourceId);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SavedCardObject>() {
                    }.getType();
                    if (cb != null)
                        cb.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (cb != null)
                        cb.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (cb != null) {
                    cb.onError(e, xApi);
                }
            }
        });
    }

    public static void applyReferralCode(Activity context, String referralCode, String code, XApiCallback<SimpleApiObject> cb) {
        // referralCode and code fill the template's placeholders in this order. String.format
        // inserts them without percent-encoding.
        Uri.Builder url = Uri.parse(String.format(AppConfig.getApiApplyReferralCode(), referralCode, code)).buildUpon();
        XApi xApi = request(context, url.toString());
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (cb != null)
                        cb.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (cb != null)
                        cb.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (cb != null)
                    cb.onError(e, xApi);
            }
        });
    }

    public static void countryPlanRequest(FragmentActivity context, String userId, CountryModel countryObject, String calender, XApiCallback<JsonObject> callback) {
        XApi xApi = request(context, AppConfig.getApiCountryplanRequest());
        xApi.setBodyParameter("user_id", userId);
        // countryObject must be non-null, because its getters are dereferenced before any request
        // is made.
        xApi.setBodyParameter("country_id", countryObject.getId());
        xApi.setBodyParameter("arrival_date", calender);
        xApi.setBodyParameter("country_name", countryObject.getName());
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    // The target type is JsonObject itself, so callers get the raw JSON shape
                    // rather than a model.
                    Type type = new TypeToken<JsonObject>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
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

    public static void getCallerIdVerificationCode(Activity context, String userID, String calleridPhone, XApiCallback<VerifyNumberObject> cb) {
        // userID and calleridPhone fill the URL template in this order, inserted as-is.
        Uri.Builder url = Uri.parse(String.format(AppConfig.getApiVerifyNumber(), userID, calleridPhone)).buildUpon();
        XApi xApi = request(context, url.toString());
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<VerifyNumberObject>() {
                    }.getType();
                    if (cb != null)
                        cb.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (cb != null)
                        cb.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (cb != null)
                    cb.onError(e, xApi);
            }
        });
    }

    public static void checkCallerID(Activity context, String userID, String calleridPhone, XApiCallback<CheckCallerIDObject> cb) {
        // An empty calleridPhone selects the template that takes only the user id. A null
        // calleridPhone throws NullPointerException here, before any request.
        XApi xApi = !calleridPhone.isEmpty() ? request(context, String.format(AppConfig.getApiCheckCalleridMobile(), userID, calleridPhone)) : request(context, String.format(AppConfig.getApiCheckCalleridNoMobile(), userID));
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CheckCallerIDObject>() {
                    }.getType();
                    if (cb != null)
                        cb.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (cb != null)
                        cb.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (cb != null)
                    cb.onError(e, xApi);
            }
        });
    }

    public static void confirmStarterPackOrder(@NotNull Context context,
                                               @NotNull String userId,
                                               int redemptionId,
                                               int orderId,
                                               @Nullable String addressString,
                                               @NotNull XApiCallback<StatusButtonMsg> callback) {
        XApi xApi = request(context, AppConfig.getApiConfirmStarterPackOrder());
        xApi.setBodyParameter("uid", userId);
        // Both ids are sent as decimal strings, for example 42 becomes "42".
        xApi.setBodyParameter("redemption_id", String.valueOf(redemptionId));
        xApi.setBodyParameter("order_id", String.valueOf(orderId));
        // A null address is sent as an empty string, so the field is always present.
        xApi.setBodyParameter("address", (addressString == null ? "" : addressString));
        // Both cache flags are set to false explicitly for this confirmation. getCallHistoryList
        // is the only method here that sets them to true.
        xApi.setCacheResponse(false);
        xApi.setLoadCacheOnStart(false);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StatusButtonMsg>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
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

    public static void confirmRedemption(@NotNull Context context,
                                         @NotNull String userId,
                                         @NotNull int redemptionId,
                                         @NotNull String orderId,
                                         @NotNull XApiCallback<StatusButtonMsg> callback) {
        XApi xApi = request(context, AppConfig.getApiConfirmRedeem());
        xApi.setBodyParameter("uid", userId);
        // The redemption id is sent as a decimal string. The order id is passed through as given.
        xApi.setBodyParameter("redemption_id", String.valueOf(redemptionId));
        xApi.setBodyParameter("order_id", orderId);
        // As in confirmStarterPackOrder, both cache flags are set to false before the callback is
        // attached.
        xApi.setCacheResponse(false);
        xApi.setLoadCacheOnStart(false);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StatusButtonMsg>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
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

    public static void checkMastercardEligibility(@NotNull Context context,
                                                  @NotNull String userId,
                                                  @NotNull String pan,
                                                  @NotNull String email,
                                                  @NotNull String deviceUdid,
                                                  @NotNull String appVersion,
                                                  @NotNull XApiCallback<MastercardEligibilityResponseModel> callback) {
        XApi xApi = request(context, AppConfig.getApiMcCheckEligibility());
        xApi.setBodyParameter("uid", userId);
        // The card number is sent as a plain body field. Both cache flags below are set to false
        // for this call.
        xApi.setBodyParameter("pan", pan);
        xApi.setBodyParameter("email", email);
        xApi.setBodyParameter("device_udid", deviceUdid);
        xApi.setBodyParameter("app_version", appVersion);
        xApi.setCacheResponse(false);
        xApi.setLoadCacheOnStart(false);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<MastercardEligibilityResponseModel>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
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

    public static void confirmPhoneUnlocked(@NotNull Context context, @NonNull String userId, @NotNull int redemptionId, @NotNull XApiCallback<StatusButtonMsg> callback) {
        XApi xApi = request(context, AppConfig.getApiConfirmPhoneUnlocked());
        xApi.setBodyParameter("uid", userId);
        xApi.setBodyParameter("redemption_id", String.valueOf(redemptionId));
        // Both cache flags are set to false, as in the other confirmation calls.
        xApi.setCacheResponse(false);
        xApi.setLoadCacheOnStart(false);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StatusButtonMsg>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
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

    public static void confirmEsimInstallation(
            @NotNull Context context,
            String userID,
            String iccid,
            String eid,
            @Nullable XApiCallback<SimpleApiObject> callback
    ) {
        XApi xApi = request(context, AppConfig.getApiUpdateEsimStatus());
        xApi.setBodyParameter("uid", userID);
        // The iccid argument is sent under the field name sku.
        xApi.setBodyParameter("sku", iccid);
        xApi.setBodyParameter("eid", eid);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (callback != null)
                    callback.onError(e, xApi);
            }
        });
    }

    public static void checkUnreadNotifications(@NonNull Context context, String userId, XApiCallback<UnreadNotificationCountModel> callback) {
        // userId is substituted into the URL template, so each user gets a distinct URL and
        // therefore a distinct cache id.
        XApi xApi = request(context, String.format(AppConfig.getApiUnreadNotificationCount(), userId));
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UnreadNotificationCountModel>() {
                    }.getType();
                    if (callback != null) {
                        callback.onCompleted(gson.fromJson(object, type), xApi);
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
                if (callback != null)
                    callback.onError(e, xApi);
            }
        });
    }

    /**
     * The result holds exactly one key. With no values, that key maps to whatever
     * getPostParamsValueList returns for an empty array. A new HashMap is returned on every call.
     */
    public static Map<String, List<String>> generatePostParams(String key, String... values) {
        Map<String, List<String>> map = new HashMap<>();
        map.put(key, getPostParamsValueList(values));
        return map;
    }

    public static void getCallHistoryList(@NonNull Activity activity, String uid, @Nullable XApiCallback<CallHistoryObject> callback) {
        XApi xApi = request(activity, AppConfig.getApiCallHistory());
        xApi.setQueryParameter("uid", uid);
        // This is the only request in this class that turns on both response caching and loading
        // the cache on start. A parse failure below calls deleteCache before reporting null.
        xApi.setCacheResponse(true);
        xApi.setLoadCacheOnStart(true);
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CallHistoryObject>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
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

}
