package com.garvivex.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.garvivex.core.db.AppCacheDBHelper;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.mastercard.StatusButtonMsg;
import com.garvivex.models.FlexishareResponseObject;
import com.garvivex.models.LoggedInInfoObject;
import com.garvivex.models.PaymentPay.PaymentPayObject;
import com.garvivex.models.ResetPasswordObject;
import com.garvivex.models.Settings.SettingsOptionsObject;
import com.garvivex.models.SimpleApiObject;
import com.garvivex.models.Summary.ApplyCodeObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.builder.Builders;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Builds one HTTP call on an Ion request builder and routes its response to an XApiCallback,
 * optionally preceded by a copy read from local storage by cacheId. Each static method wraps one
 * endpoint and maps the JSON reply to a model object.
 */
public class XApi {
    private final Context context;
    private final Builders.Any.B builder;
    private int cacheId;
    private boolean loadCacheOnStart;
    private boolean cacheLoaded;

    /**
     * Every endpoint that does not pass its own timeout gets 15000.
     */
    private static XApi request(@NonNull Context context, @NonNull String url) {
        return new XApi(context, url, 15000);
    }

    private static XApi request(@NonNull Context context, @NonNull String url, int timeout) {
        return new XApi(context, url, timeout);
    }

    /**
     * Stores the version under the cacheId as a string key; cacheId 42 writes key "42". A null or
     * empty value leaves the stored one unchanged.
     */
    private void setApiVersion(String apiVersion) {
        if (apiVersion != null) {
            if (!apiVersion.isEmpty()) {
                SessionManager.getInstance(context).set(String.valueOf(cacheId), apiVersion);
            }
        }
    }

    /**
     * Registers the string callback. When loadCacheOnStart is set, a stored non-empty string for
     * cacheId is delivered before the network reply.
     */
    private void setCallback(@NonNull final XApiCallback<String> callback) {
        if (loadCacheOnStart) {
            //loading cache
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String result) {
                    // An empty cached string counts as no cache, and the stored entry is removed
                    // so it is not read again.
                    if (!result.isEmpty()) {
                        cacheLoaded = true;
                        // A cached result is posted to the main looper rather than run inline, so
                        // the caller receives it on the UI thread whichever thread the storage
                        // callback used.
                        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result, XApi.this));
                    } else {
                        // setApiVersion ignores empty strings, so this call leaves the stored
                        // version for this cacheId unchanged.
                        setApiVersion("");
                        deleteCache();
                    }
                }

                @Override
                public void failed() {
                    // Only the flag is reset; the network request below is still sent, so a
                    // storage failure does not block the result.
                    cacheLoaded = false;
                }
            });
        }

        // This request goes out even when a cached result was already delivered. With
        // cache-on-start enabled, the callback can fire twice: first with the cached string, then
        // with the network response.
        builder.asString().withResponse().setCallback((e, response) -> _lambda$setCallback$2(callback, e, response));
    }

    /**
     * Array variant. The cached string has to parse as a JSON array before it is handed to the
     * callback.
     */
    private void setCallbackWithArray(@NonNull final XApiCallback<JsonArray> callback) {
        if (loadCacheOnStart) {
            //loading cache
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String result) {
                    JsonParser parser = new JsonParser();
                    try {
                        // JsonParser.parse throws JsonSyntaxException on malformed text, which is
                        // handled below.
                        final JsonArray array = parser.parse(result).getAsJsonArray();
                        if (array != null) {
                            cacheLoaded = true;
                            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(array, XApi.this));
                        } else {
                            setApiVersion("");
                            deleteCache();
                        }
                    } catch (JsonSyntaxException e) {
                        setApiVersion("");
                        deleteCache();
                        e.printStackTrace();
                    }
                }

                // A failed cache read is ignored here, and the network request below is still
                // sent.
                @Override
                public void failed() {

                }
            });
        }

        // As in setCallback, the network request runs whatever the cache outcome was, so both a
        // cached array and a fresh one can reach the callback.
        builder.asJsonArray().withResponse()
                .setCallback((e, response) -> _lambda$setCallbackWithArray$5(callback, e, response));
    }

    /**
     * Shared callback type. onCompleted may receive null, because the endpoint wrappers pass null
     * when the reply cannot be mapped to their model. The wrappers forward onError unchanged.
     */
    public interface XApiCallback<T> {
        void onCompleted(@Nullable T result, XApi request);

        void onError(Exception e, XApi request);
    }

    /**
     * Sends uid as the "uid" query parameter and hands back the raw response string without
     * mapping. If cache-on-start is enabled, the handler can be called twice.
     */
    public static void retrieveTwilioAccessToken(final Activity activity, String uid, final XApiCallback<String> completionHandler) {
        XApi.request(activity, AppConfig.getTwilioAccessTokenServerUrl()).setQueryParameter("uid", uid).setCallback(new XApiCallback<String>() {

            @Override
            public void onCompleted(final String result, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onCompleted(result, request);
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });

    }

    public static void processFacebookLogin(final Activity activity, String uid, String token, final XApiCallback<SimpleApiObject> completionHandler) {
        // uid and token fill the template's format specifiers in that order.
        final String apiLink = Uri.parse(String.format(AppConfig.getApiUnlockFb(), uid, token)).buildUpon().toString();
        XApi.request(activity, apiLink).setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                // Any exception while mapping (for example, a JSON field of the wrong type) drops
                // the cached entry and reports null through onCompleted, not onError. Callers must
                // check for a null result as well as handle onError.
                try {
                    final Gson mapGson = new Gson();
                    // For a non-generic class, this TypeToken yields the same Type as
                    // SimpleApiObject.class.
                    final Type dataType = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    // With no handler, the response is not mapped at all. Gson returns null for a
                    // null JsonObject, which reaches the handler as a null result without deleting
                    // the cache.
                    if (completionHandler != null) {
                        final SimpleApiObject simpleApiObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(simpleApiObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    public static void processLinkingWeChat(final Activity activity, String uid, String openId, final XApiCallback<SimpleApiObject> completionHandler) {
        XApi.request(activity, AppConfig.getApiLinkWeChat()).setBodyParameter("uid", uid).setBodyParameter("openid", openId).setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final SimpleApiObject simpleApiObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(simpleApiObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    /**
     * Picks the endpoint from the login type and sends the whole LoginRequest through
     * setGenericDataObject.
     */
    public static void processLoginRequest(@NonNull final Activity activity, @NonNull final LoginManager.Type type,
                                           @NonNull final LoginManager.LoginRequest request,
                                           @Nullable final XApiCallback<LoggedInInfoObject> completionHandler) {
        String url = null;
        switch (type) {
            case Google:
                url = AppConfig.getApiGoogleLogin();
                break;

            case Facebook:
                url = AppConfig.getApiFacebookLogin();
                break;

            case Mobile:
                url = AppConfig.getApiMobileLogin();
                break;

            case WeChat:
                url = AppConfig.getApiLoginWeChat();
                break;

            case Token:
                url = AppConfig.getApiVerifyToken();
                break;
            case RefreshToken:
                url = AppConfig.getApiLoginRefreshToken();
                break;

            // Any type not listed above leaves url null.
            default:
                break;
        }

        // Without a URL the method returns quietly, and neither onCompleted nor onError is ever
        // called.
        if (url != null) {

            // Inside the callbacks below, the XApi parameter shadows the LoginRequest of the same
            // name, so request there means the XApi instance.
            XApi.request(activity, url).setGenericDataObject(request).setCallbackWithObject(new XApiCallback<JsonObject>() {

                @Override
                public void onCompleted(final JsonObject result, final XApi request) {
                    try {
                        final Gson mapGson = new Gson();
                        final Type dataType = new TypeToken<LoggedInInfoObject>() {
                        }.getType();
                        if (completionHandler != null) {
                            final LoggedInInfoObject loggedInInfoObject = mapGson.fromJson(result, dataType);
                            completionHandler.onCompleted(loggedInInfoObject, request);
                        }
                    } catch (Exception ignore) {
                        request.deleteCache();
                        if (completionHandler != null) {
                            completionHandler.onCompleted(null, request);
                        }
                    }
                }

                @Override
                public void onError(Exception e, final XApi request) {
                    // Login errors are printed here before being forwarded, which the other
                    // endpoints do not do.
                    e.printStackTrace();
                    if (completionHandler != null) {
                        completionHandler.onError(e, request);
                    }
                }
            });
        }
    }

    /**
     * Sends the whole sign-up object through setGenericDataObject and maps the reply to
     * SimpleApiObject, with null on a mapping failure.
     */
    public static void processMobileSignUpRequest(@NonNull final Activity activity, @NonNull final LoginManager.MobileSignUpRequest mobileSignUpRequest,
                                                  @Nullable final XApiCallback<SimpleApiObject> completionHandler) {
        final String api = AppConfig.getApiMobileSignup();


        XApi.request(activity, api).setGenericDataObject(mobileSignUpRequest).setCallbackWithObject(new XApiCallback<JsonObject>() {

            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final SimpleApiObject simpleApiObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(simpleApiObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    public static void processMobileTokenRequest(@NonNull final Activity activity, @NonNull final LoginManager.MobileMagicLinkRequest mobileMagicLinkRequest,
                                                 @Nullable final XApiCallback<SimpleApiObject> completionHandler) {
        final String api = AppConfig.getApiMobileMagic();


        XApi.request(activity, api).setGenericDataObject(mobileMagicLinkRequest).setCallbackWithObject(new XApiCallback<JsonObject>() {

            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final SimpleApiObject simpleApiObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(simpleApiObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    public static void processEmailTokenRequest(@NonNull final Activity activity, @NonNull final LoginManager.EmailMagicLinkRequest emailRequest,
                                                @Nullable final XApiCallback<SimpleApiObject> completionHandler) {
        final String api = AppConfig.getApiEmailToken();


        XApi.request(activity, api).setGenericDataObject(emailRequest).setCallbackWithObject(new XApiCallback<JsonObject>() {

            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final SimpleApiObject simpleApiObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(simpleApiObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    /**
     * The password goes out in the "pwd" body parameter alongside "uid".
     */
    public static void resetPassword(final Activity activity, String uid, String password, final XApiCallback<ResetPasswordObject> completionHandler) {
        XApi.request(activity, AppConfig.getApiResetPassword()).setBodyParameter("uid", uid).setBodyParameter("pwd", password).setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<ResetPasswordObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final ResetPasswordObject mResetPasswordObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(mResetPasswordObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    public static void sendSupportDelegateQuestion(final Activity activity, String userId, String email, String question, final XApiCallback<SimpleApiObject> completionHandler) {
        XApi.request(activity, AppConfig.getApiSupport()).setBodyParameter("user_id", userId).setBodyParameter("email", email).setBodyParameter("question", question).setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final SimpleApiObject simpleApiObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(simpleApiObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    public static void requestSettings(@NonNull final Activity activity, String uid, String type, String onoff, @Nullable final XApiCallback<SettingsOptionsObject> completionHandler) {

        // Only this endpoint asks for its response to be cached. A later mapping failure calls
        // deleteCache, which removes that stored entry.
        XApi.request(activity, AppConfig.getApiSwitchSettings()).setBodyParameter("uid", uid).setBodyParameter("type", type).setBodyParameter("onoff", onoff).setCacheResponse(true).setCallbackWithObject(new XApiCallback<JsonObject>() {

            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<SettingsOptionsObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final SettingsOptionsObject settingsOptionsObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(settingsOptionsObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }


    /**
     * All four values are sent as body parameters under the names shown, and the reply is mapped
     * to PaymentPayObject.
     */
    public static void proceedToPayV2(@NonNull Activity activity, String uid, String order_id, String intent_id, String intent_status, XApiCallback<PaymentPayObject> completionHandler) {
        XApi.request(activity, AppConfig.getApiNewPaymentPay()).setBodyParameter("uid", uid).setBodyParameter("order_id", order_id).setBodyParameter("intent_id", intent_id).setBodyParameter("intent_status", intent_status).setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<PaymentPayObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final PaymentPayObject mObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(mObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }


    /**
     * mXCheckout is dereferenced while the request is built, so it must be non-null. ForWhat goes
     * out as a decimal string in "type", so 2 becomes "2".
     */
    public static void processDiscountCode(@NonNull Activity activity, String uid, XCheckout mXCheckout, int ForWhat, @Nullable final XApiCallback<ApplyCodeObject> completionHandler) {
        XApi.request(activity, AppConfig.getApiApplyDiscountCode()).setBodyParameter("uid", uid).setBodyParameter("order_id", mXCheckout.getOrderId()).setBodyParameter("discount_code", mXCheckout.getAppliedDiscount()).setBodyParameter("giftcard_code", mXCheckout.getAppliedGiftCard()).setBodyParameter("type", String.valueOf(ForWhat)).setCallbackWithObject(new XApiCallback<JsonObject>() {

            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<ApplyCodeObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final ApplyCodeObject mObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(mObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }


    /**
     * Sends the plan, support id and value as body parameters and maps the reply to
     * FlexishareResponseObject.
     */
    public static void processSharePlan(@NonNull Activity activity, String uid,
                                        String plan_id, String support_id, String value,
                                        @Nullable final XApiCallback<FlexishareResponseObject> completionHandler) {

        XApi.request(activity, AppConfig.getApiSharePlan()).setBodyParameter("uid", uid).setBodyParameter("plan_id", plan_id).setBodyParameter("support_id", support_id).setBodyParameter("value", value).setCallbackWithObject(new XApiCallback<JsonObject>() {

            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<FlexishareResponseObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final FlexishareResponseObject mObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(mObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    public static void sendEsimProfile(@NonNull Activity activity, String uid, String email, String sku, @Nullable final XApiCallback<SimpleApiObject> completionHandler) {
        XApi.request(activity, AppConfig.getApiSendEsimProfile()).setBodyParameter("uid", uid).setBodyParameter("email", email).setBodyParameter("sku", sku).setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<SimpleApiObject>() {
                    }.getType();
                    if (completionHandler != null) {
                        final SimpleApiObject mObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(mObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }


    /**
     * redemptionId is sent as its decimal string, so 1234 becomes "1234".
     */
    public static void redeemTheDataPlan(@NotNull final Context context, @NotNull String uid, @NotNull int redemptionId, @NotNull final XApiCallback<StatusButtonMsg> completionHandler) {
        // Caching and cache-on-start are both turned off for this call, so a redemption is not
        // answered from stored data.
        XApi.request(context, AppConfig.getApiRedeemTheDataPlan()).setBodyParameter("uid", uid).setBodyParameter("redemption_id", String.valueOf(redemptionId)).setCacheResponse(false).setLoadCacheOnStart(false).setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(final JsonObject result, final XApi request) {
                try {
                    final Gson mapGson = new Gson();
                    final Type dataType = new TypeToken<StatusButtonMsg>() {
                    }.getType();
                    if (completionHandler != null) {
                        final StatusButtonMsg mObject = mapGson.fromJson(result, dataType);
                        completionHandler.onCompleted(mObject, request);
                    }
                } catch (Exception ignore) {
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    /**
     * The uid and language travel in the URL path rather than as body parameters.
     */
    public static void processUpdateLanguage(final Context context, String uid, String language, final XApiCallback<SimpleApiObject> completionHandler) {
        // uid is appended as is, while language is percent-encoded with Uri.encode; for example,
        // "pt BR" becomes "pt%20BR". The configured base must end exactly where the uid segment
        // starts.
        final String apiLink = AppConfig.getApiChangeLanguage() + uid + "/lang/" + Uri.encode(language);
        XApi.request(context, apiLink)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(final JsonObject result, final XApi request) {
                        XLog.d("processUpdateLanguage");
                        try {
                            final Gson mapGson = new Gson();
                            final Type dataType = new TypeToken<SimpleApiObject>() {
                            }.getType();
                            if (completionHandler != null) {
                                // The last-updated countries value is cleared before mapping, so
                                // it is reset even if mapping then fails. It is left alone when
                                // there is no handler.
                                SessionManager.getInstance(context).setLastUpdatedCountries("");
                                final SimpleApiObject simpleApiObject = mapGson.fromJson(result, dataType);
                                completionHandler.onCompleted(simpleApiObject, request);
                            }
                        } catch (Exception ignore) {
                            request.deleteCache();
                            if (completionHandler != null) {
                                completionHandler.onCompleted(null, request);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, final XApi request) {
                        if (completionHandler != null) {
                            completionHandler.onError(e, request);
                        }
                    }
                });
    }
}
