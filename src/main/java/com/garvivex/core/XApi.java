/*
 * Sends the app's server requests through Ion and turns each reply into a model for the caller. A
 * static endpoint method creates one XApi through request(...), adds query, form, multipart or
 * JSON body values, may set cacheResponse, loadCacheOnStart and cacheId, and then calls a
 * setCallbackWith* method; that call may deliver the stored copy first and then sends the request.
 * The matching handle*Response method compares the reply's version header, or its body when no
 * header comes back, with what is stored under cacheId. It stores the reply when caching is on and
 * decides whether to deliver it again after a start-up delivery. On failure, a request with
 * caching on is answered from storage through onCompleted, and deliveries are posted to the main
 * thread except the stored-copy fallback in handleStringResponse.
 */
package com.garvivex.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.garvivex.WalletHistoryActivity;
import com.garvivex.XLocaleHelper;
import com.garvivex.appBoxoMiniApps.PartnerMiniAppsResponseModel;
import com.garvivex.applyPromocode.ApplyPromoCodeResponseObj;
import com.garvivex.core.db.AppCacheDBHelper;
import com.garvivex.core.db.CountriesDBHelper;
import com.garvivex.core.db.ImageDBHelper;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.xPayments.XPayments;
import com.garvivex.dataPlan.ProductDetailResponse;
import com.garvivex.faq.FaqListResponseModel;
import com.garvivex.home.Fragments.HomeFragment;
import com.garvivex.loyaltyProgram.LoyaltyProgramLinkResponseModel;
import com.garvivex.loyaltyProgram.LoyaltyProgramListResponseModel;
import com.garvivex.mastercard.MasterCardUnlockInstructionResponse;
import com.garvivex.mastercard.MastercardEligibilityResponseModel;
import com.garvivex.mastercard.RedemptionStepResponseModel;
import com.garvivex.mastercard.StatusButtonMsg;
import com.garvivex.models.CallHistory.CallHistoryObject;
import com.garvivex.models.CheckCallerIDObject;
import com.garvivex.models.CheckPackObject;
import com.garvivex.models.ConnectionStatus.ConnectionStatusObj;
import com.garvivex.models.CountryModel;
import com.garvivex.models.Dashboard.DashboardObject;
import com.garvivex.models.Dashboard.DataUsageObject;
import com.garvivex.models.FirebaseGenericEventModel;
import com.garvivex.models.FlexishareResponseObject;
import com.garvivex.models.GetRateObject;
import com.garvivex.models.LinkPackObject;
import com.garvivex.models.LogObject;
import com.garvivex.models.LoggedInInfoObject;
import com.garvivex.models.Notification.NotificationDetails;
import com.garvivex.models.Notification.NotificationsObject;
import com.garvivex.models.Notification.UnreadNotificationCountModel;
import com.garvivex.models.OrderStatus.OrderStatusObject;
import com.garvivex.models.PageGenericContentResponseModel;
import com.garvivex.models.PaymentPay.PaymentPayObject;
import com.garvivex.models.PaymentPay.StripeKeyModel;
import com.garvivex.models.PlanList.PlanListObject;
import com.garvivex.models.PlanRecommender.RecommendedPlanListObject;
import com.garvivex.models.PlanRecommender.RecommenderGetQuestionResultModel;
import com.garvivex.models.PlansRenewalOptions.RenewalOptionsObject;
import com.garvivex.models.Products.CountryPlanObject;
import com.garvivex.models.Products.ProductResponseObject;
import com.garvivex.models.Products.WalletTopUpResponseObject;
import com.garvivex.models.ReferralHistory.ReferralHistoryObject;
import com.garvivex.models.ResetPasswordObject;
import com.garvivex.models.SavedCardObject;
import com.garvivex.models.Settings.SettingsOptionsObject;
import com.garvivex.models.SetupGuide.SetupGuideObject;
import com.garvivex.models.SimpleApiObject;
import com.garvivex.models.StripeCheckoutData;
import com.garvivex.models.Summary.ApplyCodeObject;
import com.garvivex.models.Summary.SummaryObject;
import com.garvivex.models.TrackingAramexObject;
import com.garvivex.models.Transactions.TransactionsObject;
import com.garvivex.models.UserDetails;
import com.garvivex.models.VerifyNumberObject;
import com.garvivex.models.Wallet.WalletObject;
import com.garvivex.models.WeChat.AccessToken;
import com.garvivex.models.WeChat.UserInfo;
import com.garvivex.models.WhatsappDetailsModel;
import com.garvivex.models.XPacks.XPacksObject;
import com.garvivex.models.lastLogin.InvalidateUserTokenResponseObject;
import com.garvivex.models.lastLogin.LastLoginResponseObject;
import com.garvivex.planRecommender.PlanRecommendationResultActivity;
import com.garvivex.welcome.WelcomePageResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Each instance wraps one Ion request builder for one URL. The static methods each build a fresh
 * instance per call.
 * <p>
 * Static entry points for the app's server calls. Each method builds a request with request(...),
 * parses the JSON reply with Gson into one model type, and forwards the result to an optional
 * caller callback. A reply that cannot be parsed is reported through onCompleted with null, not
 * through onError. onError only forwards failures from the request itself.
 * <p>
 * Builds one HTTP call on an Ion request builder and routes its response to an XApiCallback,
 * optionally preceded by a copy read from local storage by cacheId. The instance fields carry the
 * cache and version state used by the result handlers at the bottom.
 * <p>
 * It is used to perform requests to the server and to deliver their results,
 * optionally cached, through an {@link XApiCallback}.
 * An Api call class designed to abstract common settings and code commonly used when interacting with the API.
 *
 * @see Builders.Any.B
 */
public class XApi {

    /**
     * Read once when the class loads and reused by every instance for basic authentication, while
     * the password is fetched from AppUtils each time a request is built.
     */
    private static final String authUserName = AppConfig.getApiUsername();
    /**
     * Holds the application context when the given context has one, otherwise the context itself.
     * Storage, image and SessionManager calls use this field, while Ion.with in the constructor
     * receives the context exactly as it was passed.
     */
    private final Context context;
    /**
     * Ion builder prepared in the constructor with URL, timeout, credentials and version header.
     * Parameter setters add to it and return this; a setCallbackWith* call sends it, so every
     * setter, cache flag and cache id has to be applied before that call.
     */
    private final Builders.Any.B builder;
    /**
     * Filled only when a network reply succeeds; it stays null after failures and after deliveries
     * taken from storage, which is why getResponseHeaders can return null.
     */
    private Headers    responseHeaders;
    /**
     * This is the key of this request's entry in cache storage, used for both reads and writes.
     * One id keys the response cache, the image storage and the stored API version, so requests
     * that share it share all three.
     */
    private int cacheId;
    /**
     * The URL exactly as given, without the query values added later by setQueryParameter; its
     * hash is the default cacheId.
     */
    private String currentUrl;
    /**
     * Version string read from SessionManager in the constructor under the URL-derived id and sent
     * in the version header. Response handlers compare the reply's version header with it; a later
     * setCacheId does not re-read it, although later version writes go to the new id.
     */
    private String currentApiVersion;
    /**
     * All three start false. cacheLoaded records that stored data already reached the callback;
     * loadCacheOnStart makes the setCallbackWith* methods read storage before sending;
     * cacheResponse enables writing replies to storage and answering failed requests from it.
     */
    private boolean cacheLoaded, loadCacheOnStart, cacheResponse;

    /**
     * Builds the Ion request at once, so the version has to be known first: cacheId comes from the
     * URL hash and getApiVersion reads the stored string for it. Example: a URL whose hashCode is
     * 1234 reads SessionManager key "1234", with "" as the default when nothing is stored there.
     */
    private XApi(@NonNull Context context, String url, int timOut) {
        // Falls back to the passed context when getApplicationContext() returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        currentUrl = url;
        // Default id for response storage, image storage and the version key; helpers that need
        // per-user or per-item entries replace it with setCacheId before sending.
        cacheId = currentUrl.hashCode();
        // Has to run after the cacheId assignment, because getApiVersion builds its key from
        // cacheId.
        currentApiVersion = getApiVersion();
        // setTimeout takes milliseconds, so the usual 15000 is fifteen seconds and the 5000 used
        // for images and ping is five seconds.
        builder = Ion.with(context)
                .load(url)
                .setTimeout(timOut)
                .basicAuthentication(authUserName, AppUtils.getApiPassword());
        // Sends the stored version, which is the empty default for an id that never stored one.
        builder.setHeader("version", currentApiVersion);
    }

    /**
     * Default factory with a 15000 ms timeout; every call yields a new, unsent instance, so
     * nothing is shared between calls except storage keyed by cacheId.
     */
    private static XApi request(@NonNull Context context, @NonNull String url) {
        return new XApi(context, url, 15000);
    }

    /**
     * Same as the default factory but with the timeout in milliseconds chosen by the caller.
     */
    private static XApi request(@NonNull Context context, @NonNull String url, int timeout) {
        return new XApi(context, url, timeout);
    }

    /**
     * Stores the version under the text form of the current cacheId. Null or empty input returns
     * without writing, so this method can set or replace a version but never remove one.
     */
    private void setApiVersion(String apiVersion) {
        if (apiVersion != null) {
            if (!apiVersion.isEmpty()) {
                // Example: cacheId -42 and version "3" write "3" under key "-42", which the next
                // instance built with the same id reads back and sends in its version header.
                SessionManager.getInstance(context).set(String.valueOf(cacheId), apiVersion);
            }
        }
    }

    /**
     * Interface to listen the result of the request
     * The interface used to define your success callback method
     * with the correct return formatting dependant on data type.
     * Callers get exactly one of two outcomes per delivery: a parsed (possibly null) result, or
     * the transport error passed through unchanged.
     * Shared callback type. onCompleted may receive null, because the endpoint wrappers pass null
     * when the reply cannot be mapped to their model. The wrappers forward onError unchanged.
     * The helpers report a body that cannot be mapped to the model as onCompleted with a null
     * result, not as onError. Only transport or cache failures reach onError.
     *
     * @param <T> the type of object expected to be returned from the request call
     */
    public interface XApiCallback<T> {
        /**
         * result can be null: the static helpers pass null when the response cannot be mapped to
         * the model. A null result does not mean the request failed at the network level. It is
         * passed when the reply body was null or could not be parsed into the model, so callers
         * must handle null here as well as in onError.
         */
        void onCompleted(@Nullable T result, XApi api);

        /**
         * Only called for errors reported by the request itself. Parse failures never come through
         * here. onError receives the inner request's exception unchanged.
         */
        void onError(Exception e, XApi api);
    }

    /**
     * Sends the user id, promo code, the eSIM flag and a 1/0 confirmation flag as form values and
     * maps the reply to ApplyPromoCodeResponseObj. No cache flag is set, so a failed request
     * reaches cb.onError and nothing is written to storage.
     */
    public static void applyPromoCode(@NonNull Activity context, String userID, String promoCode, String is_esim_supported_device, boolean getConfirmation, XApiCallback<ApplyPromoCodeResponseObj> cb) {
        XApi xApi = request(context, AppConfig.getApiApplyPromoCode());
        xApi.setBodyParameter("uid", userID);
        xApi.setBodyParameter("promocode", promoCode);
        // The value is already a String; String.valueOf only changes a null into the text "null".
        xApi.setBodyParameter("is_esim_supported_device", String.valueOf(is_esim_supported_device));
        // true is sent as "1" and false as "0".
        xApi.setBodyParameter("confirmation", getConfirmation ? "1" : "0");
        // This call sends the request; every earlier line only configured the builder.
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    // A new Gson per reply keeps the default Gson settings for every model.
                    Gson gson = new Gson();
                    // For a plain class the TypeToken type is that class, so the parsed result is
                    // an ApplyPromoCodeResponseObj.
                    Type type = new TypeToken<ApplyPromoCodeResponseObj>() {
                    }.getType();
                    // Without cb the reply is still parsed, but the outcome goes nowhere.
                    if (cb != null)
                        cb.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    // cacheResponse stayed false for this request, so deleteCache leaves storage
                    // untouched here.
                    xApi.deleteCache();
                    if (cb != null)
                        cb.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                // The request's exception is passed through unchanged.
                if (cb != null)
                    cb.onError(e, xApi);
            }
        });
    }

    /**
     * Sends a multipart form: one userFiles[] part per Uri that has a path, then user_id, email
     * and comment as text parts. No caching is set, so a failure reaches cb.onError.
     */
    public static void callSupportAPI(Activity context, String userID, String email, String text, List<Uri> fileUrls, XApiCallback<SimpleApiObject> cb) {
        XApi xApi = request(context, AppConfig.getApiSupport());
        // A null list skips the file loop; an empty list adds no parts either.
        if (fileUrls != null) {
            if (fileUrls.size() > 0) {
                for (Uri url : fileUrls) {
                    // The Uri's path string is opened as a local File; a Uri whose getPath() is
                    // null is skipped without any report to the caller.
                    if (url.getPath() != null)
                        xApi.setMultipartParameter("userFiles[]", new File(url.getPath()));
                }
            }
        }
        // Text parts are added after the file parts, all in the same multipart body.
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
                    // Storage is untouched, because caching stays off for this request.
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

    /**
     * Sends uid and countryid as query values, with the simcardIccid argument as countryid, and
     * maps the reply to SimpleApiObject. Query values are not part of cacheId, though no caching
     * is enabled here.
     */
    public static void checkIfCanCall(Activity context, String userID, String simcardIccid, XApiCallback<SimpleApiObject> cb) {
        XApi xApi = request(context, AppConfig.getApiCheckCanCall());
        // addQuery appends to the URL the builder sends; currentUrl and cacheId stay as built from
        // the bare URL.
        xApi.setQueryParameter("uid", userID);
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

    /**
     * Sends uid, iccid and a replacement flag as form values and maps the reply to
     * CheckPackObject. callback may be null, in which case the request still runs and its outcome
     * is dropped.
     */
    public static void checkStarterPack(@NonNull Activity activity, String userId, String iccid, boolean replacement, @Nullable XApiCallback<CheckPackObject> callback) {
        XApi xApi = request(activity, AppConfig.getApiCheckSp());
        xApi.setBodyParameter("uid", userId);
        xApi.setBodyParameter("iccid", iccid);
        // Example: replacement true sends "1", false sends "0".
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
                    // With caching off this deleteCache call does nothing, and the caller receives
                    // onCompleted(null).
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

    /**
     * Sends a card registration with uid and four values that each fall back to "0" when null, so
     * the server always receives every field. The reply maps to SavedCardObject and caching stays
     * off.
     */
    public static void addNewCardToServer(@NonNull Activity activity, String userId, String defaultCard, String isIdeal, String paymentMethodNonce, String deviceData, XApiCallback<SavedCardObject> callback) {
        XApi xApi = request(activity, AppConfig.getApiNewPaymentAddCard());
        xApi.setBodyParameter("uid", userId);
        // Example: defaultCard null sends source=0, while "1" sends source=1.
        xApi.setBodyParameter("source", defaultCard == null ? "0" : defaultCard);
        xApi.setBodyParameter("is_3d", isIdeal == null ? "0" : isIdeal);
        // The nonce, like the other optional values, is never sent as a missing field.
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

            // Network errors reach the caller directly, since no stored copy exists to fall back
            // on.
            @Override
            public void onError(Exception e, XApi xApi) {
                if (callback != null) {
                    callback.onError(e, xApi);
                }
            }
        });
    }

    /**
     * Sends uid and card_id, taken from sourceId, and maps the reply to SavedCardObject, the same
     * model addNewCardToServer and setDefaultCard return.
     */
    public static void deleteSavedCard(Activity activity, String uid, String sourceId, XApiCallback<SavedCardObject> cb) {
        XApi xApi = request(activity, AppConfig.getApiNewPaymentRemoveCard());
        xApi.setBodyParameter("uid", uid);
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
                    // No cache flag is set, so there is no stored entry to remove.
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

    /**
     * Puts referralCode and then code into the URL template with String.format, sends no body and
     * maps the reply to SimpleApiObject.
     */
    public static void applyReferralCode(Activity context, String referralCode, String code, XApiCallback<SimpleApiObject> cb) {
        // String.format inserts the values as given; Uri.parse followed by buildUpon().toString()
        // rebuilds the same URL string from its parts.
        Uri.Builder url = Uri.parse(String.format(AppConfig.getApiApplyReferralCode(), referralCode, code)).buildUpon();
        // The formatted URL, codes included, is what gets hashed into cacheId.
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

    /**
     * Sends the user id, the country id and name from countryObject, and the arrival date as form
     * values. countryObject must be non-null, because its getters run while the request is built.
     */
    public static void countryPlanRequest(FragmentActivity context, String userId, CountryModel countryObject, String calender, XApiCallback<JsonObject> callback) {
        XApi xApi = request(context, AppConfig.getApiCountryplanRequest());
        xApi.setBodyParameter("user_id", userId);
        xApi.setBodyParameter("country_id", countryObject.getId());
        xApi.setBodyParameter("arrival_date", calender);
        xApi.setBodyParameter("country_name", countryObject.getName());
        xApi.setCallbackWithObject(new XApiCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject object, XApi xApi) {
                try {
                    Gson gson = new Gson();
                    // The target type is JsonObject itself, so callback receives a JsonObject
                    // built from the reply rather than a model.
                    Type type = new TypeToken<JsonObject>() {
                    }.getType();
                    if (callback != null)
                        callback.onCompleted(gson.fromJson(object, type), xApi);
                } catch (Exception e) {
                    // Caching is off, so only the null result reaches the caller from this path.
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

    /**
     * Fills the verify-number URL template with userID then calleridPhone and maps the reply to
     * VerifyNumberObject; no body is sent.
     */
    public static void getCallerIdVerificationCode(Activity context, String userID, String calleridPhone, XApiCallback<VerifyNumberObject> cb) {
        // Values go into the path through String.format, with no encoding added by this method.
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

    /**
     * calleridPhone must be non-null: an empty string picks the template that takes only userID,
     * any other value the template taking userID and the phone.
     */
    public static void checkCallerID(Activity context, String userID, String calleridPhone, XApiCallback<CheckCallerIDObject> cb) {
        // Both templates are filled with String.format, so the chosen URL, and with it cacheId,
        // differs per user and phone.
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

    /**
     * Sends uid, the redemption and order ids as decimal strings and the address, with null
     * replaced by "", then maps the reply to StatusButtonMsg.
     */
    public static void confirmStarterPackOrder(@NotNull Context context,
                                               @NotNull String userId,
                                               int redemptionId,
                                               int orderId,
                                               @Nullable String addressString,
                                               @NotNull XApiCallback<StatusButtonMsg> callback) {
        XApi xApi = request(context, AppConfig.getApiConfirmStarterPackOrder());
        xApi.setBodyParameter("uid", userId);
        xApi.setBodyParameter("redemption_id", String.valueOf(redemptionId));
        xApi.setBodyParameter("order_id", String.valueOf(orderId));
        // A null address becomes an empty form value instead of being left out of the body.
        xApi.setBodyParameter("address", (addressString == null ? "" : addressString));
        // Both flags are set false, matching their defaults, so the reply is never stored and a
        // failure always reaches onError.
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
                    // Nothing was stored for this request, so deleteCache has no effect.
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

    /**
     * Sends uid, the numeric redemption id as text and orderId as given, with caching turned off,
     * and maps the reply to StatusButtonMsg.
     */
    public static void confirmRedemption(@NotNull Context context,
                                         @NotNull String userId,
                                         @NotNull int redemptionId,
                                         @NotNull String orderId,
                                         @NotNull XApiCallback<StatusButtonMsg> callback) {
        XApi xApi = request(context, AppConfig.getApiConfirmRedeem());
        xApi.setBodyParameter("uid", userId);
        // The int is sent in decimal, e.g. 42 becomes "42".
        xApi.setBodyParameter("redemption_id", String.valueOf(redemptionId));
        xApi.setBodyParameter("order_id", orderId);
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
                    // Storage holds nothing for this request, because cacheResponse is false.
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

    /**
     * Sends uid, pan, email, device_udid and app_version as form values with caching off, so
     * eligibility always comes from a live reply; the result maps to
     * MastercardEligibilityResponseModel.
     */
    public static void checkMastercardEligibility(@NotNull Context context,
                                                  @NotNull String userId,
                                                  @NotNull String pan,
                                                  @NotNull String email,
                                                  @NotNull String deviceUdid,
                                                  @NotNull String appVersion,
                                                  @NotNull XApiCallback<MastercardEligibilityResponseModel> callback) {
        XApi xApi = request(context, AppConfig.getApiMcCheckEligibility());
        xApi.setBodyParameter("uid", userId);
        xApi.setBodyParameter("pan", pan);
        xApi.setBodyParameter("email", email);
        xApi.setBodyParameter("device_udid", deviceUdid);
        xApi.setBodyParameter("app_version", appVersion);
        // Replies are never written to storage for this call.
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
                    // With caching off, this only leads to onCompleted(null) for the caller.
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

    /**
     * Sends uid and redemption_id with caching off and maps the reply to StatusButtonMsg, the same
     * model as the other redemption steps.
     */
    public static void confirmPhoneUnlocked(@NotNull Context context, @NonNull String userId, @NotNull int redemptionId, @NotNull XApiCallback<StatusButtonMsg> callback) {
        XApi xApi = request(context, AppConfig.getApiConfirmPhoneUnlocked());
        xApi.setBodyParameter("uid", userId);
        xApi.setBodyParameter("redemption_id", String.valueOf(redemptionId));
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
                    // cacheResponse is false, so storage is unchanged.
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

    /**
     * Sends uid, the iccid argument under the sku key, and eid as form values; the reply maps to
     * SimpleApiObject and callback may be null.
     */
    public static void confirmEsimInstallation(
            @NotNull Context context,
            String userID,
            String iccid,
            String eid,
            @Nullable XApiCallback<SimpleApiObject> callback
    ) {
        XApi xApi = request(context, AppConfig.getApiUpdateEsimStatus());
        xApi.setBodyParameter("uid", userID);
        // The server key here is sku, even though the argument is the iccid.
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
                    // Caching stays off for this call, so no stored entry exists to clear.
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

    /**
     * Fills the unread-count URL template with userId and maps the reply to
     * UnreadNotificationCountModel; there is no body and no caching.
     */
    public static void checkUnreadNotifications(@NonNull Context context, String userId, XApiCallback<UnreadNotificationCountModel> callback) {
        // The user id is part of the URL, so each user gets a different cacheId, though nothing is
        // stored here.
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
                    // Nothing is stored for this request, so only the null result goes out.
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
     * Builds a one-entry map in the Map<String, List<String>> shape accepted by
     * setBodyParameter(Map), setMultipartListMap and setQueryParameter(Map). Example: ("ids", "a",
     * "b") yields {ids=[a, b]}, and no values yields {ids=[]}.
     */
    public static Map<String, List<String>> generatePostParams(String key, String... values) {
        Map<String, List<String>> map = new HashMap<>();
        // The list is a fresh ArrayList, so callers may add values to it afterwards.
        map.put(key, getPostParamsValueList(values));
        return map;
    }

    /**
     * Caches under the default URL-hash id with start-up loading, so callback may run twice: first
     * with the stored copy, then with the reply when its body or version differs. uid is a query
     * value and not part of cacheId, so all users on one device share that stored entry.
     */
    public static void getCallHistoryList(@NonNull Activity activity, String uid, @Nullable XApiCallback<CallHistoryObject> callback) {
        XApi xApi = request(activity, AppConfig.getApiCallHistory());
        xApi.setQueryParameter("uid", uid);
        // Replies are stored and used to answer a later request that fails.
        xApi.setCacheResponse(true);
        // The stored copy is delivered before the network reply arrives.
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
                    // Clears the stored history and with it the copy that start-up loading would
                    // show next time.
                    xApi.deleteCache();
                    if (callback != null)
                        callback.onCompleted(null, xApi);
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                // With caching on, a failed request is first answered from storage, so this runs
                // only when no usable copy was stored and none had been shown.
                if (callback != null) {
                    callback.onError(e, xApi);
                }
            }
        });
    }

    /**
     * Requests countries changed since the stored last-updated date, saves a non-empty result to
     * country storage, and moves the stored date forward. The session date is cleared when the
     * reply is null, cannot be parsed, or fails, so the next call sends an empty date.
     */
    public static void getCountryList(@NonNull Activity activity, String uid, @Nullable final XApiCallback<ArrayList<CountryModel>> callback) {
        // The URL template and the last_updated_date query both read the same stored date.
        final SessionManager session = SessionManager.getInstance(activity);
        // The template receives the encoded date and uid, and the same values are also added as
        // query parameters; lang comes from the session locale.
        request(activity, String.format(AppConfig.getApiCountryList(), Uri.encode(session.getLastUpdatedCountries()), uid))
                .setQueryParameter("uid", uid)
                .setQueryParameter("last_updated_date", Uri.encode(session.getLastUpdatedCountries()))
                .setQueryParameter("lang", XLocaleHelper.serverLangTransform(session.getLocale()))
                .setCallbackWithArray(new XApiCallback<JsonArray>() {
                    // Array handler callback, since the reply is a JSON array; no cache flag is
                    // set for this request, so storage of responses is not consulted.
                    @Override
                    public void onCompleted(JsonArray result, XApi api) {
                        try {
                            // Gson returns null for a JSON null element and throws when the items
                            // do not fit CountryModel, which sends control to the catch below.
                            ArrayList<CountryModel> countryList = new Gson().fromJson(result, new TypeToken<ArrayList<CountryModel>>() {
                            }.getType());
                            if (countryList != null) {
                                if (!countryList.isEmpty()) {
                                    // The storage insert starts here, and the callback below runs
                                    // without waiting for it to finish.
                                    CountriesDBHelper.insertCountriesToStorage(activity, countryList, new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                                        @Override
                                        public void complete(@NonNull ArrayList<CountryModel> countryList) {
                                            // The first country's last_updated_date becomes the
                                            // date sent next time; the list here is the one passed
                                            // back by the storage helper.
                                            session.setLastUpdatedCountries(countryList.get(0).getLast_updated_date());
                                        }

                                        // A failed insert keeps the old date, so the next call
                                        // asks for the same range again.
                                        @Override
                                        public void failed() {
                                        }
                                    });
                                    if (callback != null) {
                                        // Delivered straight away, before the storage insert is
                                        // known to have finished.
                                        callback.onCompleted(countryList, api);
                                    }
                                } else if (callback != null) {
                                    // An empty list is delivered as it is and leaves the stored
                                    // date unchanged.
                                    callback.onCompleted(countryList, api);
                                }
                            } else {
                                // A null list clears the date, so the next request carries an
                                // empty last_updated_date.
                                session.setLastUpdatedCountries("");
                                if (callback != null) {
                                    callback.onCompleted(null, api);
                                }
                            }
                        } catch (Exception e) {
                            // Reset the stored update date and drop the bad cache on the main thread
                            new Handler(Looper.getMainLooper()).post(() -> {
                                session.setLastUpdatedCountries("");
                                // No cache flag was set for this request, so deleteCache leaves
                                // storage as it is.
                                api.deleteCache();
                                if (callback != null) {
                                    callback.onCompleted(null, api);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // A failed request also clears the date before the error is passed on.
                        session.setLastUpdatedCountries("");
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid, country_id and country_search_id, caching per country with start-up loading, and
     * maps replies to CountryPlanObject; callback may see the stored plans first and then the
     * server's.
     */
    public static void getCountryPlanProducts(@NonNull Activity activity, String uid, String countryId, String countrySearchId, @Nullable final XApiCallback<CountryPlanObject> callback) {
        XApi request = request(activity, AppConfig.getApiLocalRegionalPlans())
                .setBodyParameter("uid", uid)
                .setBodyParameter("country_id", countryId)
                .setBodyParameter("country_search_id", countrySearchId);
        // Example: the plans URL followed by "34" hashes to one id and followed by "35" to
        // another, so each country keeps its own stored copy and version. uid and countrySearchId
        // do not affect the key.
        request.setCacheId((AppConfig.getApiLocalRegionalPlans() + countryId).hashCode());
        // The id must be set before setCallbackWithObject, which reads storage and sends the
        // request at once.
        request.setCacheResponse(true).setLoadCacheOnStart(true).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            CountryPlanObject countryPlanObject = new Gson().fromJson(result, new TypeToken<CountryPlanObject>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(countryPlanObject, api);
                            }
                        } catch (Exception e) {
                            // Removes the stored plans for this country, so an unparsable copy is
                            // not shown again at start-up.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // Runs only when storage had no usable copy and nothing had been shown
                        // from it.
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends dashboardRequest as a JSON body. Replies are stored but not shown at start-up, so the
     * stored copy reaches callback only when the request fails.
     */
    public static void getDashboardData(@NonNull Activity activity, @NonNull final HomeFragment.DashboardRequest dashboardRequest, @Nullable final XApiCallback<DashboardObject> callback) {
        request(activity, AppConfig.getApiPredashboard())
                .setGenericDataObject(dashboardRequest)
                .setCacheResponse(true)
                .setLoadCacheOnStart(false)
                .setCacheId((AppConfig.getApiPredashboard() + dashboardRequest.uid + dashboardRequest.app_version + dashboardRequest.device_platform + dashboardRequest.mcc + dashboardRequest.seen_intro).hashCode())
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            DashboardObject dashboardObject = new Gson().fromJson(result, new TypeToken<DashboardObject>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(dashboardObject, api);
                            }
                        } catch (Exception e) {
                            // Drops the stored dashboard for this key, so a failing request cannot
                            // serve the same unparsable copy again.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // Reached only when the request failed and storage had no usable dashboard
                        // for this key.
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid and caches per user with start-up loading; replies map to ProductResponseObject.
     */
    public static void getDataPlanProducts(@NonNull Activity activity, String uid, @Nullable final XApiCallback<ProductResponseObject> callback) {
        request(activity, AppConfig.getApiDataPlansUrl())
                .setBodyParameter("uid", uid)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCacheId((AppConfig.getApiDataPlansUrl() + uid).hashCode())
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            ProductResponseObject responseObjects = new Gson().fromJson(result, new TypeToken<ProductResponseObject>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(responseObjects, api);
                            }
                        } catch (Exception e) {
                            // The stack trace is printed before the stored copy for this user is
                            // removed.
                            e.printStackTrace();
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // Reached only when the request failed and no stored plans could stand in.
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid with both cache flags off, so every call reflects current server data and failures
     * always reach onError.
     */
    public static void getDataUsage(@NonNull Activity activity, String uid, @Nullable final XApiCallback<DataUsageObject> callback) {
        request(activity, AppConfig.getApiDataUsage())
                .setBodyParameter("uid", uid)
                .setCacheResponse(false)
                .setLoadCacheOnStart(false)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            DataUsageObject dataUsageObject = new Gson().fromJson(result, new TypeToken<DataUsageObject>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(dataUsageObject, api);
                            }
                        } catch (Exception e) {
                            // Nothing was stored, so storage stays as it was.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid and the locale converted by XLocaleHelper.serverLangTransform, and maps the reply
     * to FaqListResponseModel; caching stays off.
     */
    public static void getFaqList(final @NotNull Context context, String uid, Locale ln, @Nullable final XApiCallback<FaqListResponseModel> callback) {
        request(context, AppConfig.getApiFaqList())
                .setBodyParameter("uid", uid)
                .setBodyParameter("ln", XLocaleHelper.serverLangTransform(ln))
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            FaqListResponseModel dataUsageObject = new Gson().fromJson(result, new TypeToken<FaqListResponseModel>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(dataUsageObject, api);
                            }
                        } catch (Exception e) {
                            // No cache is enabled, so only the null result follows.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends the device id and the converted locale with caching off and maps the reply to
     * LastLoginResponseObject; callback is annotated non-null but still checked before each call.
     */
    public static void getLastLogedinUserInfo(final @NotNull Context context, final @NotNull String udid, Locale ln, final @NotNull XApiCallback<LastLoginResponseObject> callback) {
        request(context, AppConfig.getApiGetLastLoginInfo())
                .setBodyParameter("device_udid", udid)
                .setBodyParameter("ln", XLocaleHelper.serverLangTransform(ln))
                .setCacheResponse(false)
                .setLoadCacheOnStart(false)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            LastLoginResponseObject lastLoginResponseObject = new Gson().fromJson(result, new TypeToken<LastLoginResponseObject>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(lastLoginResponseObject, api);
                            }
                        } catch (Exception e) {
                            // Storage is untouched, since cacheResponse is false.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends user_id and a fixed Access_key value in the form body and maps the reply to
     * LoyaltyProgramListResponseModel; nothing is cached.
     */
    public static void getLoyaltyProgramListing(final @NotNull Context context, String userId, @Nullable final XApiCallback<LoyaltyProgramListResponseModel> callback) {
        request(context, AppConfig.getApiLoyaltyProgramList())
                .setBodyParameter("user_id", userId)
                .setBodyParameter("Access_key", "YOUR_LOYALTY_ACCESS_KEY")
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            LoyaltyProgramListResponseModel loyaltyListResponseModel = new Gson().fromJson(result, new TypeToken<LoyaltyProgramListResponseModel>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(loyaltyListResponseModel, api);
                            }
                        } catch (Exception e) {
                            // With caching off, the only effect is the null result for the caller.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // Failures are printed before being passed on.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid and msg_id, caching each message separately with start-up loading, and maps
     * replies to NotificationDetails.
     */
    public static void getNotification(@NonNull Activity activity, String uid, String msgId, @Nullable final XApiCallback<NotificationDetails> callback) {
        request(activity, AppConfig.getApiNotificationDetails())
                .setBodyParameter("uid", uid)
                .setBodyParameter("msg_id", msgId)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCacheId((AppConfig.getApiNotificationDetails() + msgId).hashCode())
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            NotificationDetails notificationDetails = new Gson().fromJson(result, new TypeToken<NotificationDetails>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(notificationDetails, api);
                            }
                        } catch (Exception e) {
                            // Removes only this message's stored copy.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // Reached only when the request failed and this message had no usable
                        // stored copy.
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid, caching with start-up loading under the URL-hash id, and maps replies to
     * NotificationsObject.
     */
    public static void getNotificationList(@NonNull Activity activity, String uid, @Nullable final XApiCallback<NotificationsObject> callback) {
        request(activity, AppConfig.getApiNotifications())
                .setBodyParameter("uid", uid)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            NotificationsObject notificationsObject = new Gson().fromJson(result, new TypeToken<NotificationsObject>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(notificationsObject, api);
                            }
                        } catch (Exception e) {
                            // Clears the stored list, so an unparsable copy is not offered again
                            // at start-up.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid and page_id with caching and start-up loading, mapping replies to
     * PageGenericContentResponseModel.
     */
    public static void getPageGenericContent(final @NotNull Context context, String uid, String page_id, @Nullable final XApiCallback<PageGenericContentResponseModel> callback) {
        request(context, AppConfig.getApiPageGenericContent())
                .setBodyParameter("uid", uid)
                .setBodyParameter("page_id", page_id)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            PageGenericContentResponseModel pageGenericContentResponseModel = new Gson().fromJson(result, new TypeToken<PageGenericContentResponseModel>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(pageGenericContentResponseModel, api);
                            }
                        } catch (Exception e) {
                            // Deletes the one stored entry kept under the URL hash.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid and the converted locale with caching and start-up loading, mapping replies to
     * PartnerMiniAppsResponseModel.
     */
    public static void getPartnerMiniAppsList(final @NotNull Context context, String uid, Locale ln, @Nullable final XApiCallback<PartnerMiniAppsResponseModel> callback) {
        request(context, AppConfig.getApiPartnersMiniApps())
                .setBodyParameter("uid", uid)
                .setBodyParameter("ln", XLocaleHelper.serverLangTransform(ln))
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            PartnerMiniAppsResponseModel partnerMiniAppsResponseModel = new Gson().fromJson(result, new TypeToken<PartnerMiniAppsResponseModel>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(partnerMiniAppsResponseModel, api);
                            }
                        } catch (Exception e) {
                            // Clears the stored list, so a broken copy is not shown on the next
                            // start.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // Errors are printed before they are passed on; with caching on, this runs
                        // only when storage had nothing usable.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid, the converted locale and response_id and maps the reply to PaymentPayObject;
     * caching stays off, so each payment status comes from a live reply.
     */
    public static void getPaymentResponse(@NonNull Activity activity, String userId, Locale ln, String response_id, XApiCallback<PaymentPayObject> xApiCallback) {
        request(activity, AppConfig.getApiNewPaymentRedirectResponse())
                .setBodyParameter("uid", userId)
                .setBodyParameter("ln", XLocaleHelper.serverLangTransform(ln))
                .setBodyParameter("response_id", response_id)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            PaymentPayObject paymentPayObject = new Gson().fromJson(result, new TypeToken<PaymentPayObject>() {
                            }.getType());
                            if (xApiCallback != null) {
                                xApiCallback.onCompleted(paymentPayObject, api);
                            }
                        } catch (Exception e) {
                            // Nothing is stored for payment replies, so this has no storage
                            // effect.
                            api.deleteCache();
                            if (xApiCallback != null) {
                                xApiCallback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        if (xApiCallback != null) {
                            xApiCallback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends redemption_id and uid with caching and start-up loading, mapping replies to
     * MasterCardUnlockInstructionResponse.
     */
    public static void getPhoneUnlockInstruction(final @NotNull Context context, final @NotNull int redimptionId, final @NotNull String uId, final @NotNull XApiCallback<MasterCardUnlockInstructionResponse> callback) {
        request(context, AppConfig.getApiPhoneUnlockInstruction())
                .setBodyParameter("redemption_id", String.valueOf(redimptionId))
                .setBodyParameter("uid", uId)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            MasterCardUnlockInstructionResponse response = new Gson().fromJson(result, new TypeToken<MasterCardUnlockInstructionResponse>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(response, api);
                            }
                        } catch (Exception e) {
                            // Removes the stored instructions under the URL-hash id.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid and plan_id with caching and start-up loading, mapping replies to
     * ProductResponseObject, the same model getDataPlanProducts uses.
     */
    public static void getPlanExtendValidityOptions(final @NotNull Context context, String uid, String planId, @Nullable final XApiCallback<ProductResponseObject> callback) {
        request(context, AppConfig.getApiExtendPlanValidityOptions())
                .setBodyParameter("uid", uid)
                .setBodyParameter("plan_id", planId)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            ProductResponseObject planValidityOptionsResponseObject = new Gson().fromJson(result, new TypeToken<ProductResponseObject>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(planValidityOptionsResponseObject, api);
                            }
                        } catch (Exception e) {
                            // Removes the stored options, so they are not shown again at start-up.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends uid and lang as query values and caches per user and language with start-up loading;
     * replies map to RecommenderGetQuestionResultModel.
     */
    public static void getPlanRecommenderQuestionsWithOptions(@NonNull Activity activity, String uid, String webLang, @Nullable final XApiCallback<RecommenderGetQuestionResultModel> callback) {
        request(activity, AppConfig.getApiPlanRecommenderQuestions())
                .setQueryParameter("uid", uid)
                .setQueryParameter("lang", webLang)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCacheId((AppConfig.getApiPlanRecommenderQuestions() + uid + webLang).hashCode())
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            RecommenderGetQuestionResultModel responseObject = new Gson().fromJson(result, new TypeToken<RecommenderGetQuestionResultModel>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(responseObject, api);
                            }
                        } catch (Exception e) {
                            // Removes only this user and language's stored questions.
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Sends recModel as a JSON body with caching off and maps the reply to
     * RecommendedPlanListObject, so each recommendation comes from a live reply.
     */
    public static void getPlanRecommenderRecommendations(@NonNull Activity activity, PlanRecommendationResultActivity.RecRequest recModel, @Nullable XApiCallback<RecommendedPlanListObject> callback) {
        XApi.request(activity, AppConfig.getApiPlanRecommenderRecommendations())
                .setGenericDataObject(recModel)
                .setCacheResponse(false)
                .setLoadCacheOnStart(false)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            // Plain class token: the result type is RecommendedPlanListObject.
                            Type listType = new TypeToken<RecommendedPlanListObject>() {}.getType();
                            if (callback != null)
                                callback.onCompleted(gson.fromJson(result, listType), base);
                        } catch (Exception e) {
                            // Caching is off, so no stored entry is affected.
                            base.deleteCache();
                            if (callback != null)
                                callback.onCompleted(null, base);
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if (callback != null)
                            callback.onError(e, base);
                    }
                });
    }

    /**
     * Copies the varargs into an ArrayList; a call with no values gives an empty list.
     */
    private static List<String> getPostParamsValueList(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Get product detail data
     * @param context context
     * @param uid user id
     * @param planId plan id
     * @param countryId country id
     * @param callback callback
     */
    public static void getProductDetail(@NotNull Context context, String uid, String planId, String countryId,String type, Locale locale, @Nullable XApiCallback<ProductDetailResponse> callback)
    {
        // Sends uid, planid, countryid, type and the converted locale as form values; caching is
        // off, so errors go straight to onError.
        XApi.request(context, AppConfig.getApiProductDetail())
                .setBodyParameter("uid", uid)
                .setBodyParameter("planid", planId)
                .setBodyParameter("countryid", countryId)
                .setBodyParameter("type", type)
                .setBodyParameter("ln", XLocaleHelper.serverLangTransform(locale))
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ProductDetailResponse>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // No stored copy exists for this request.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        // Prints the failure before passing it on.
                        e.printStackTrace();
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    public static void getRedemptionStepsData(@NotNull Context context,@NotNull String uid, @NotNull XApiCallback<RedemptionStepResponseModel> callback)
    {
        // Sends uid with both cache flags off and maps the reply to RedemptionStepResponseModel.
        XApi.request(context, AppConfig.getApiRedemptionSteps())
                .setBodyParameter("uid", uid)
                .setCacheResponse(false)
                .setLoadCacheOnStart(false)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base)
                    {
                        try
                        {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<RedemptionStepResponseModel>()
                            {
                            }.getType();
                            if (callback != null)
                            {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        }
                        catch (Exception e)
                        {
                            // Nothing is cached, so only the null result follows.
                            base.deleteCache();
                            if (callback != null)
                            {
                                callback.onCompleted(null, base);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi base)
                    {
                        if (callback != null)
                        {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get user referral data
     * @param base     base activity
     * @param token    user id
     * @param callback callback
     */
    public static void getReferralHistory(@NonNull Activity base, String token, @Nullable XApiCallback<ReferralHistoryObject> callback)
    {
        // Sends the token argument as the uid query value with caching and start-up loading under
        // the URL-hash id, mapping replies to ReferralHistoryObject.
        XApi.request(base, AppConfig.getApiReferralHistory())
                .setQueryParameter("uid", token)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ReferralHistoryObject>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Clears the stored history, so a broken copy is not shown again.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get user saved cards data
     * @param base     base activity
     * @param token    user id
     * @param callback callback
     */
    public static void getSavedCards(@NonNull Activity base, String token, @Nullable XApiCallback<SavedCardObject> callback)
    {
        // Sends the token argument as uid in the body, caching with start-up loading, and maps
        // replies to SavedCardObject; the key is the URL hash alone.
        XApi.request(base, AppConfig.getApiNewPaymentSavedCard())
                .setBodyParameter("uid", token)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<SavedCardObject>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored card list after a reply fails to map.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get setup guides for the device
     * @param base activity
     */
    public static void getSetUpGuides(@NonNull Activity base, String requestVersion, String deviceVersion, String deviceName, String lang, String currentVersion, String chipType, @Nullable XApiCallback<SetupGuideObject> callback)
    {
        // Read once, so the URL in the request and the one in the cache key are the same string.
        String apiGuides = AppConfig.getApiGuides();
        // Sends six query values and caches with start-up loading, mapping replies to
        // SetupGuideObject.
        XApi.request(base, apiGuides)
                .setQueryParameter("request_version", requestVersion)
                .setQueryParameter("device_version", deviceVersion)
                .setQueryParameter("device_name", deviceName)
                .setQueryParameter("lang", lang)
                .setQueryParameter("current_version", currentVersion)
                .setQueryParameter("chip_type", chipType)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCacheId((apiGuides + deviceName + lang + chipType).hashCode())
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<SetupGuideObject>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored guides for this device name, language and chip
                            // type.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * @param activity activity
     * @param userId user id
     * @param dt dt
     * @param empty empty
     * @param callback callback
     */
    public static void getStarterPackProducts(@NonNull Activity activity, String userId, String dt, String empty,int redemptionId,String isEsimSupported, @Nullable XApiCallback<ProductResponseObject> callback)
    {
        // Kept for the cache key below; the request itself calls the getter again.
        String apiStarterPacksUrl = AppConfig.getApiStarterPacksUrl();
        // Sends uid, dt, empty, the redemption id as text and the eSIM flag, caching with start-up
        // loading, and maps replies to ProductResponseObject.
        XApi.request(activity, AppConfig.getApiStarterPacksUrl())
                .setBodyParameter("uid", userId)
                .setBodyParameter("dt", dt)
                .setBodyParameter("empty", empty)
                .setBodyParameter("redemption_id", String.valueOf(redemptionId))
                .setBodyParameter("is_esim_spported_device", String.valueOf(isEsimSupported))
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCacheId((apiStarterPacksUrl + dt + empty).hashCode())
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ProductResponseObject>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored starter-pack list for this dt and empty pair.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get checkout data of stripe
     * @param context context
     * @param userId user id
     * @param orderId order id
     * @param callback callback
     */
    public static void getStripeCheckOutData(@NotNull Context context, String userId, String orderId, @Nullable XApiCallback<StripeCheckoutData> callback)
    {
        // Sends uid and order_id with caching off and maps the reply to StripeCheckoutData.
        XApi.request(context, AppConfig.getApiStripeCheckoutData())
                .setBodyParameter("uid", userId)
                .setBodyParameter("order_id", orderId)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<StripeCheckoutData>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // No stored copy exists, so this only precedes the null result.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        // Printed before being passed on.
                        e.printStackTrace();
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get stripe key
     * @param base base activity
     * @param uid user id
     * @param callback callback
     */
    public static void getStripeKey(@NonNull Activity base, String uid, XApiCallback<StripeKeyModel> callback)
    {
        // Sends uid with caching off and maps the reply to StripeKeyModel, so the key is always
        // fetched from the server.
        XApi.request(base, AppConfig.getApiStripeKeyUrl())
                .setBodyParameter("uid", uid)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<StripeKeyModel>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Storage is unaffected, because caching is off.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * @param base base activity
     * @param uid  user unique id
     * @param callback callback
     */
    public static void getSummary(@NonNull Activity base, String uid, String isEsimSupported, XCheckout checkout, @Nullable XApiCallback<SummaryObject> callback)
    {
        // Sends the checkout state from checkout as form values: items and shipping as JSON text
        // from its helpers, the codes, the scanned iccid and numeric ids as decimal text. checkout
        // must be non-null; caching is off.
        XApi.request(base, AppConfig.getApiCheckout())
                .setBodyParameter("uid", uid)
                .setBodyParameter("product", checkout.getCheckoutItemsJson())
                .setBodyParameter("country_shipping_price_id", checkout.getCountryShippingPriceId())
                .setBodyParameter("shipping", checkout.getCheckoutShippingInfoJson())
                .setBodyParameter("discount_code", checkout.getAppliedDiscount())
                .setBodyParameter("giftcard_code", checkout.getAppliedGiftCard())
                .setBodyParameter("iccid", checkout.getScannedIccid())
                .setBodyParameter("rec_id", String.valueOf(checkout.getRecommendationId()))
                .setBodyParameter("redemption_id", String.valueOf(checkout.getRedemptionId()))
                .setBodyParameter("plan_id", String.valueOf(checkout.getPlanIdForValidity()))
                .setBodyParameter("is_esim_spported_device", String.valueOf(isEsimSupported))
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<SummaryObject>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // No stored summary exists to remove.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get transaction list
     * @param base    base activity
     * @param token   user unique id
     * @param callback return callback
     */
    public static void getTransactionList(@NonNull Activity base, String token, @Nullable XApiCallback<TransactionsObject> callback)
    {
        // Sends the token argument as the uid query value, caching with start-up loading, and maps
        // replies to TransactionsObject.
        XApi.request(base, AppConfig.getApiTransactions())
                .setQueryParameter("uid", token)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<TransactionsObject>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored transactions under the URL-hash id.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get user details
     * @param base     base activity
     * @param token    user id
     * @param callback callback
     */
    public static void getUserDetails(@NonNull Activity base, String token, String supportId, @Nullable XApiCallback<UserDetails> callback)
    {
        // Sends uid and support_id, caching replies per support id without start-up loading, so
        // the stored copy only serves failed requests.
        XApi.request(base, AppConfig.getUserDetail())
                .setBodyParameter("uid", token)
                .setBodyParameter("support_id", supportId)
                .setCacheResponse(true)
                .setCacheId((AppConfig.getUserDetail() + supportId).hashCode())
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<UserDetails>() {
                            }.getType();
                            if (callback != null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored details for this support id.
                            base.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if (callback != null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get user packs
     * @param base     base activity
     * @param uid    user id
     * @param callback callback
     */
    public static void getUserPacks(@NonNull Activity base, String uid, @Nullable XApiCallback<XPacksObject> callback)
    {
        // Sends uid, caching with start-up loading, and maps replies to XPacksObject.
        XApi.request(base, AppConfig.getApiMyPacks())
                .setBodyParameter("uid", uid)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<XPacksObject>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored packs under the URL-hash id.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get plans list
     * @param base     base activity
     * @param token    user id
     * @param callback callback
     */
    public static void getUserPlanList(@NonNull Activity base, String token, @Nullable XApiCallback<PlanListObject> callback)
    {
        // Sends uid and stores replies, with start-up loading set off, so callback sees the stored
        // plans only when the request fails.
        XApi.request(base, AppConfig.getApiPlansListUrl())
                .setBodyParameter("uid", token)
                .setCacheResponse(true)
                .setLoadCacheOnStart(false)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<PlanListObject>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored plan list under the URL-hash id.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Sends the token argument as uid, caching with start-up loading, and maps replies to
     * WalletObject, so a stored balance may be shown before the live one arrives.
     */
    public static void getWallet(@NonNull Activity base, String token, @Nullable XApiCallback<WalletObject> callback)
    {
        XApi.request(base, AppConfig.getApiWalletBalance())
                .setBodyParameter("uid", token)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<WalletObject>() {}.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored wallet data.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get wallet history data
     * @param base     base activity
     * @param uid    user id
     * @param callback callback
     */
    public static void getWalletHistory(@NonNull Activity base, String uid, @Nullable XApiCallback<WalletHistoryActivity.History> callback)
    {
        // Sends uid, caching with start-up loading, and maps replies to
        // WalletHistoryActivity.History.
        XApi.request(base, AppConfig.getApiWalletHistoryUrl())
                .setBodyParameter("uid", uid)
                .setCacheResponse(true)
                .setLoadCacheOnStart(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<WalletHistoryActivity.History>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored history.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Get wallet top-up plans
     * @param base   base activity
     * @param uid    user id
     * @param callback callback
     */
    public static void getWalletTopUpPlans(@NonNull Activity base, String uid, @Nullable XApiCallback<WalletTopUpResponseObject> callback)
    {
        // Sends uid and stores replies without start-up loading; the stored plans are used only
        // when a request fails.
        XApi.request(base, AppConfig.getApiWalletPlansUrl())
                .setBodyParameter("uid", uid)
                .setCacheResponse(true)
                .setCallbackWithObject(new XApiCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(JsonObject result, XApi base) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<WalletTopUpResponseObject>() {
                            }.getType();
                            if(callback !=null) {
                                callback.onCompleted(gson.fromJson(result, listType), base);
                            }
                        } catch (Exception e) {
                            // Removes the stored top-up plans.
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    /**
     * Builds the token URL from three AppConfig values, resultedCode and a fourth AppConfig value
     * with String.format, sends no body, and maps the reply to AccessToken.
     */
    public static void getWeChatAccessToken(Activity activity, String resultedCode, final XApiCallback<AccessToken> callback) {
        // The format fills its placeholders in the order app id, app secret, resultedCode, grant
        // type.
        XApi.request(activity, String.format(AppConfig.getWECHAT_TOKEN_URL_API(), AppConfig.getWechatAppId(), AppConfig.getWechatAppSecret(), resultedCode, AppConfig.getWechatAuthorizationCodeGrantType()))
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject data, XApi request) {
                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<AccessToken>() {}.getType();
                            if (callback != null)
                                callback.onCompleted(gson.fromJson(data, type), request);
                        } catch (Exception e) {
                            // Caching is off, so nothing is removed.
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
     * Fills the user-info URL template with accessToken and openId and maps the reply to UserInfo;
     * no body is sent and nothing is cached.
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
                            // No stored copy exists for this call.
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
     * Sends the converted locale, caching with start-up loading under the URL-hash id, and maps
     * replies to WelcomePageResponseModel.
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
                            // Removes the stored welcome content.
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
        // Sends the converted locale with caching off and maps the reply to WhatsappDetailsModel.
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
                            // Nothing is stored, so this has no effect on storage.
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
     * Fetches url as raw bytes with a 5000 ms timeout and no caching, passing the bytes through
     * unchanged.
     */
    public static void handleXImageRequests(@NonNull Context context, String url, final XApiCallback<byte[]> callback) {
        // The byte-array path skips JSON parsing; handleByteArrayResponse delivers the body as
        // received.
        XApi.request(context, url, 5000).setCallbackWithByteArray(new XApiCallback<byte[]>() {
            @Override
            public void onCompleted(@Nullable byte[] data, XApi request) {
                // Bytes are forwarded without decoding.
                if (callback != null) callback.onCompleted(data, request);
            }

            @Override
            public void onError(Exception e, XApi request) {
                if (callback != null)
                    callback.onError(e, request);
            }
        });
    }

    public static void invalidateToken(@NotNull Context context,
                                       @NotNull String token,
                                       @NotNull String type,
                                       @NotNull String deviceUdid,
                                       Locale lang,
                                       @Nullable final XApiCallback<InvalidateUserTokenResponseObject> callback) {

        // Sends token, type, device_udid and the converted locale with caching off, mapping the
        // reply to InvalidateUserTokenResponseObject.
        XApi.request(context, AppConfig.getApiInvalidateUserLastLoginToken())
                .setBodyParameter("token", token)
                .setBodyParameter("type", type)
                .setBodyParameter("device_udid", deviceUdid)
                .setBodyParameter("ln", XLocaleHelper.serverLangTransform(lang))
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject data, XApi request) {
                        try {
                            // Parsing happens only when a callback exists, so without one the
                            // reply is not read.
                            if (callback != null) {
                                Gson gson = new Gson();
                                java.lang.reflect.Type type = new TypeToken<InvalidateUserTokenResponseObject>() {
                                }.getType();
                                callback.onCompleted(gson.fromJson(data, type), request);
                            }
                        } catch (Exception e) {
                            // Caching is off, so storage is unchanged.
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
     * Hands the body string to the caller; handleStringResponse posts this to the main thread.
     */
    private void deliverStringResult(XApiCallback<String> callback, Response<String> result) {
        callback.onCompleted(result.getResult(), this);
    }

    /**
     * A null exception is swapped for a generic one, so onError never receives null.
     */
    private void deliverStringError(XApiCallback<String> callback, Exception e) {
        callback.onError(e == null ? new Exception("Failed to process request") : e, this);
    }

    /**
     * Text counterpart of handleJsonObjectResponse, used by setCallback. A successful reply is
     * compared by its version header, or by its body when no header comes back, with what is
     * stored, and delivered unless it only repeats a copy already shown. On failure a stored copy
     * is delivered when caching is on; otherwise onError is posted unless stored data was already
     * shown.
     */
    private void handleStringResponse(XApiCallback<String> callback, Exception e, Response<String> result) {
        // Success needs no exception, a response object and a non-null body.
        if (e == null &&
                result != null
                && result.getResult() != null) {
            // Headers are kept for getResponseHeaders only on this success path.
            responseHeaders = result.getHeaders().getHeaders();
            // A missing header leads to the body comparison below, like an empty one.
            String version = AppUtils.safeString(responseHeaders.get("version"));
            // The body text is stored and compared exactly as received.
            final String newCache = result.getResult();
            // One runnable, posted by whichever branch decides to deliver.
            Runnable deliver = () -> deliverStringResult(callback, result);
            // No version from the server: compare the body with the stored copy instead.
            if (version.isEmpty()) {
                if (cacheResponse) {
                    // Reads the stored copy for cacheId to compare with the reply.
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String cache) {
                            // A changed body replaces the stored copy and is delivered, even if
                            // the older copy was shown at start-up.
                            if (newCache != null
                                    && !newCache.equals(cache)) {
                                AppCacheDBHelper.insertCacheToStorage(context,
                                        cacheId, newCache);
                                // Marks the shown data as live, so later checks treat it as not
                                // from storage.
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(deliver);
                                return;
                            }
                            // Identical body already shown from storage: no second delivery.
                            if (cacheLoaded)
                                return;
                            // Identical body not yet shown: deliver the reply.
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }

                        @Override
                        public void failed() {
                            // No readable stored copy: store the reply and deliver it.
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }
                    });
                } else {
                    // Without caching the reply is always delivered.
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(deliver);
                }
            } else if (!currentApiVersion.equals(version)) {
                // The reply's version differs from the one sent: store it when caching and deliver
                // it even after a start-up delivery.
                if (cacheResponse) {
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                }
                cacheLoaded = false;
                // Delivered regardless of what was shown from storage.
                new Handler(Looper.getMainLooper()).post(deliver);
            } else if (!cacheLoaded) {
                // Same version as sent: deliver only if nothing was shown from storage, and leave
                // the stored body as it is.
                new Handler(Looper.getMainLooper()).post(deliver);
            }
            // Saves a non-empty header as the version sent by the next request with this cacheId.
            setApiVersion(version);
            return;
        }
        // Failure with caching on: answer from storage.
        if (cacheResponse) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String cache_key) {
                    // Marks the delivery as stored data.
                    cacheLoaded = true;
                    // This delivery runs inside the storage callback instead of being posted
                    // through the main-thread Handler like the other branches.
                    callback.onCompleted(cache_key, XApi.this);
                }

                @Override
                public void failed() {
                    // No stored copy: report the error unless stored data was already shown.
                    if (!cacheLoaded)
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                    // An empty value leaves the stored version untouched.
                    XApi.this.setApiVersion("");
                }
            });
            return;
        }
        // Caching off: report the error unless stored data was shown at start-up.
        if (!cacheLoaded)
            new Handler(Looper.getMainLooper()).post(() -> deliverStringError(callback, e));

        XApi.this.setApiVersion("");
    }

    /**
     * Hands the parsed array to the caller; handleArrayResponse posts this to the main thread.
     */
    private void deliverArrayResult(XApiCallback<JsonArray> callback, Response<JsonArray> result) {
        callback.onCompleted(result.getResult(), this);
    }

    /**
     * Replaces a null exception with a generic one.
     */
    private void deliverArrayError(XApiCallback<JsonArray> callback, Exception e) {
        callback.onError(e == null ? new Exception("Failed to process request") : e, this);
    }

    /**
     * Array counterpart of the text and object handlers, reached through setCallbackWithArray. The
     * array is written back to JSON text for comparison and storage, and on failure a stored copy
     * is parsed back into an array.
     */
    private void handleArrayResponse(XApiCallback<JsonArray> callback, Exception e, Response<JsonArray> result) {
        if (e == null && result != null
                && result.getResult() != null) {
            responseHeaders = result.getHeaders().getHeaders();
            String version = AppUtils.safeString(responseHeaders.get("version"));
            // Gson writes the array as compact JSON, so a stored copy written by this handler
            // compares equal to an identical reply.
            final String newCache = new Gson().toJson(result.getResult());
            Runnable deliver = () -> deliverArrayResult(callback, result);
            if (version.isEmpty()) {
                if (cacheResponse) {
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String cache) {
                            // newCache comes from toJson on a non-null result and is not null, so
                            // the text comparison decides.
                            if (newCache != null
                                    && !newCache.equals(cache)) {
                                // Changed reply: store it and deliver it even after a start-up
                                // delivery.
                                AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(deliver);
                                return;
                            }
                            // Unchanged and already shown from storage: stop here.
                            if (cacheLoaded)
                                return;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }

                        @Override
                        public void failed() {
                            // Nothing readable stored: store and deliver.
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }
                    });
                } else {
                    // Caching off: always deliver.
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(deliver);
                }
            } else if (!currentApiVersion.equals(version)) {
                // New version: store when caching and deliver.
                if (cacheResponse) {
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                }
                cacheLoaded = false;
                new Handler(Looper.getMainLooper()).post(deliver);
            } else if (!cacheLoaded) {
                // Same version: deliver only if storage was not shown.
                new Handler(Looper.getMainLooper()).post(deliver);
            }
            // Keeps a non-empty version for the next request.
            setApiVersion(version);
            return;
        }

        if (cacheResponse) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String cache_key) {
                    try {
                        // Parses the stored text back into an array; text that is not valid JSON
                        // lands in the catch.
                        JsonArray array = new JsonParser().parse(cache_key).getAsJsonArray();
                        // Set before posting, so later handlers know stored data was delivered.
                        cacheLoaded = true;
                        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(array, XApi.this));
                    } catch (JsonSyntaxException e) {
                        // Unreadable stored text: report this parse error unless stored data was
                        // already shown.
                        if (!cacheLoaded)
                            new Handler(Looper.getMainLooper()).post(() -> callback.onError(e, XApi.this));
                        XApi.this.setApiVersion("");
                    }
                }

                @Override
                public void failed() {
                    // No stored copy: report the request's error, or a generic one when it was
                    // null.
                    if (!cacheLoaded)
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                    XApi.this.setApiVersion("");
                }
            });
            return;
        }
        // Caching off: post the error unless a start-up delivery happened.
        if (!cacheLoaded)
            new Handler(Looper.getMainLooper()).post(() -> deliverArrayError(callback, e));

        XApi.this.setApiVersion("");
    }

    /**
     * Hands the body bytes to the caller.
     */
    private void deliverByteArrayResult(XApiCallback<byte[]> callback, Response<byte[]> result) {
        callback.onCompleted(result.getResult(), this);
    }

    /**
     * Replaces a null exception with a generic one.
     */
    private void deliverByteArrayError(XApiCallback<byte[]> callback, Exception e) {
        callback.onError(e == null ? new Exception("Failed to process request") : e, this);
    }

    /**
     * Byte counterpart of the other handlers, reached through setCallbackWithByteArray. The body
     * is compared and stored as a String built from the bytes with the platform default charset,
     * and stored copies come back through String.getBytes().
     */
    private void handleByteArrayResponse(XApiCallback<byte[]> callback, Exception e, Response<byte[]> result) {
        if (e == null && result != null
                && result.getResult() != null) {
            responseHeaders = result.getHeaders().getHeaders();
            String version = AppUtils.safeString(responseHeaders.get("version"));
            // The String constructor decodes the bytes with the default charset.
            final String newCache = new String(result.getResult());
            Runnable deliver = () -> deliverByteArrayResult(callback, result);
            if (version.isEmpty()) {
                if (cacheResponse) {
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String cache) {
                            // No null check is needed, since a String constructor never yields
                            // null.
                            if (!newCache.equals(cache)) {
                                // Changed body: store it and deliver it.
                                AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(deliver);
                                return;
                            }
                            // Unchanged and already shown from storage: stop here.
                            if (cacheLoaded)
                                return;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }

                        @Override
                        public void failed() {
                            // Nothing stored: store and deliver.
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }
                    });
                } else {
                    // Caching off: always deliver.
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(deliver);
                }
            } else if (!currentApiVersion.equals(version)) {
                // New version: store when caching, then deliver.
                if (cacheResponse)
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                cacheLoaded = false;
                new Handler(Looper.getMainLooper()).post(deliver);
            } else if (!cacheLoaded) {
                // Same version: deliver only if storage was not shown.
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
                    // The stored text is turned back into bytes with getBytes() before delivery.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(cache_key.getBytes(), XApi.this));
                }

                @Override
                public void failed() {
                    // Nothing stored: post the error unless stored data was shown.
                    if (!cacheLoaded)
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                    XApi.this.setApiVersion("");
                }
            });
            return;
        }
        // Caching off: post the error unless stored data was shown.
        if (!cacheLoaded)
            new Handler(Looper.getMainLooper()).post(() -> deliverByteArrayError(callback, e));

        XApi.this.setApiVersion("");
    }

    /**
     * Replaces a null exception with a generic one.
     */
    private void deliverObjectError(XApiCallback<Object> callback, Exception e) {
        callback.onError(e == null ? new Exception("Failed to process request") : e, this);
    }

    /**
     * Handler for the Class-typed setCallbackWithObject overload. Results arrive as Objects and
     * stored copies are parsed with TypeToken<Object>, so callers get Gson's generic maps and
     * lists rather than a model.
     */
    private void handleObjectResponse(XApiCallback<Object> callback, Exception e, Response<Object> result) {
        if (e == null && result != null
                && result.getResult() != null) {
            responseHeaders = result.getHeaders().getHeaders();
            String version = AppUtils.safeString(responseHeaders.get("version"));
            // The result is written back to JSON text for comparison and storage.
            final String newCache = new Gson().toJson(result.getResult());
            Runnable deliver = () -> deliverObjectResult(callback, result);
            if (version.isEmpty()) {
                if (cacheResponse) {
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String cache) {
                            // toJson never returns null, so only the text comparison matters.
                            if (newCache != null
                                    && !newCache.equals(cache)) {
                                AppCacheDBHelper.insertCacheToStorage(context,
                                        cacheId, newCache);
                                // Data now on screen comes from the network, not storage.
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(deliver);
                                return;
                            }
                            // Same as stored and already shown: stop here.
                            if (cacheLoaded)
                                return;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }

                        @Override
                        public void failed() {
                            // Nothing stored: store and deliver.
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(deliver);
                        }
                    });
                } else {
                    // Caching off: always deliver.
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(deliver);
                }
            } else if (!currentApiVersion.equals(version)) {
                // New version: store when caching.
                if (cacheResponse) {
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                }
                cacheLoaded = false;
                new Handler(Looper.getMainLooper()).post(deliver);
            } else if (!cacheLoaded) {
                // Same version: deliver only if storage was not shown.
                new Handler(Looper.getMainLooper()).post(deliver);
            }
            // Keeps a non-empty version for the next request.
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
                            // With TypeToken<Object> Gson returns maps for objects, lists for
                            // arrays, and strings, booleans or doubles for plain values.
                            java.lang.reflect.Type type = new TypeToken<Object>() {
                            }.getType();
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
                    // Nothing stored: post the error unless stored data was shown.
                    if (!cacheLoaded)
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                    XApi.this.setApiVersion("");
                }
            });
            return;
        }
        // Caching off: post the error unless stored data was shown.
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
        // Hands the JsonObject body to the caller; handleJsonObjectResponse posts this onto the
        // main thread.
        callback.onCompleted(result.getResult(), XApi.this);
    }

    /**
     * Handler callback when an exception occurs
     *
     * @param callback XApiCallback of JsonObject type
     * @param e        exception occuring
     */
    private void onObjectError(XApiCallback<JsonObject> callback, Exception e) {
        // Replaces a null exception with a generic one, so onError always gets a non-null value.
        callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this);
    }

    /**
     * Requests any url with a 5000 ms timeout and maps the reply to SimpleApiObject; the caller
     * chooses the URL, so this works for any endpoint returning a JSON object.
     */
    public static void ping(Context context, String url, XApiCallback<SimpleApiObject> callback) {
        request(context, url, 5000)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<SimpleApiObject>() {}.getType();

                            if (callback != null) {
                                // Parsing happens only when a callback exists.
                                SimpleApiObject returnVal = gson.fromJson(result, type);
                                callback.onCompleted(returnVal, api);
                            }
                        } catch (Exception e) {
                            // No caching is set, so this has no storage effect.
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
     * Appends simIdentifier, "/xid/" and uid to the connection-status base URL; for example
     * identifier "A1" and uid "7" add "A1/xid/7". The reply maps to ConnectionStatusObj.
     */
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
                            // No caching, so nothing is removed.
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
     * Sends simIdentifier as uid, pack as iccid and toPending as replacement 1 or 0, mapping the
     * reply to LinkPackObject; this uses the link URL where checkStarterPack uses the check URL.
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
                            // Caching is off, so storage is unchanged.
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
     * Sends order and payment data with each optional token field falling back to "0", plus the
     * wallet flag and the intent values. token must be non-null, since its getters run while the
     * request is built.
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
                            // No caching, so this only precedes the null result.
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
     * Sends user_id, lp_id, member_id and a fixed Access_key value, mapping the reply to
     * LoyaltyProgramLinkResponseModel.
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
                            // Caching is off, so storage stays as it was.
                            api.deleteCache();

                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, XApi api) {
                        // Printed before being passed on.
                        exception.printStackTrace();

                        if (callback != null) {
                            callback.onError(exception, api);
                        }
                    }
                });
    }
    /**
     * Same form fields as performLinkLoyalty, sent to the unlink URL and mapped to the same reply
     * model.
     */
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
                            // Caching is off, so storage stays as it was.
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
     * Builds the attractions URL from the location base, lpID, a fixed key and lang, caching with
     * start-up loading.
     */
    public static void loadTripAdvisorHighlights(Activity activity, String lpID, String lang, XApiCallback<com.garvivex.models.TripAdvisor.RootObject> callback) {
        // The whole URL, lang included, is hashed into cacheId, so each location and language pair
        // has its own stored copy and version.
        XApi.request(activity, AppConfig.getTripAdvisorLocationUrl() + lpID + "/attractions?key=YOUR_TRIPADVISOR_API_KEY&lang=" + lang)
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
                            // Removes the stored attractions for this exact URL.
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
     * Builds the photos URL from the location base, lpID and a fixed key, caching per location
     * with start-up loading.
     */
    public static void loadTripAdvisorHighlightImgs(Context activity, String lpID, XApiCallback<com.garvivex.models.TripAdvisorImage.RootObject> callback) {
        XApi.request(activity, AppConfig.getTripAdvisorLocationUrl() + lpID + "/photos?key=" + "YOUR_TRIPADVISOR_API_KEY")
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
                            // Removes the stored photos for this location.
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
     * Fills the rate URL template with countryId then currency, caching per URL with start-up
     * loading, and maps replies to GetRateObject.
     */
    public static void loadCountryRate(@NonNull Activity activity, String currency, String countryId, @Nullable XApiCallback<GetRateObject> callback) {
        // Both values are in the URL, so each country and currency pair gets its own stored rate.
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
                            // Removes the stored rate for this pair.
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
     * Fills the order-status template with simIdentifier and maps the reply to OrderStatusObject;
     * caching is off.
     */
    public static void loadTrackingInfo(Activity activity, String simIdentifier, XApiCallback<OrderStatusObject> callback) {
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
                            // Nothing stored to remove.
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
     * Fills the tracking template with trackingId and maps the reply to TrackingAramexObject;
     * caching is off.
     */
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
                            // Nothing stored to remove.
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
     * Picks the template taking refCode first when refCode is non-empty, otherwise the one without
     * it; both then take "android", device id, source, serial, installation id and advertising id
     * in that order. The reply maps to LogObject and nothing is cached.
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
                            // Caching is off, so storage is untouched.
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
     * Raw-typed delivery used by handleObjectResponse; the result is passed on without a type
     * check.
     */
    private void deliverObjectResult(XApiCallback callback, Response response) {
        callback.onCompleted(response.getResult(), this);
    }
    // Handles a finished request: forwards server-sent analytics events, then keeps the cache in step and delivers the result
    private void handleJsonObjectResponse(XApiCallback<JsonObject> callback, Exception e, Response<JsonObject> response) {
        // An exception, a missing response or a null body each count as failure.
        if (e != null || response == null || response.getResult() == null) {
            // With caching on, the last stored reply stands in for the failed one.
            if (cacheResponse) {
                AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                    @Override
                    public void complete(@NonNull String roomResponse) {
                        try {
                            // Parses the stored text into a JsonObject; text that is not valid
                            // JSON goes to the catch.
                            JsonObject noInternetResponse = new JsonParser().parse(roomResponse).getAsJsonObject();
                            // Marks the delivery as stored data; callers can tell it apart by
                            // isCacheLoaded() on the XApi they receive.
                            cacheLoaded = true;

                            // The stored copy is delivered here whether or not it was already
                            // shown at start-up.
                            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(noInternetResponse, XApi.this));
                        } catch (JsonSyntaxException es) {
                            if (!cacheLoaded) {
                                // Unreadable stored text: report the parse error unless stored
                                // data was shown.
                                new Handler(Looper.getMainLooper()).post(() -> callback.onError(es, XApi.this));
                            }

                            // Empty input leaves the stored version as it was.
                            setApiVersion("");
                        }
                    }

                    @Override
                    public void failed() {
                        if (!cacheLoaded) {
                            // Nothing stored: report the request error, or a generic one when it
                            // is null.
                            new Handler(Looper.getMainLooper()).post(() -> callback.onError(e == null ? new Exception("Failed to process request") : e, XApi.this));
                        }

                        setApiVersion("");
                    }
                });
            } else {
                if (!cacheLoaded) {
                    // Caching off: post the error unless a start-up delivery already happened.
                    new Handler(Looper.getMainLooper()).post(() -> onObjectError(callback, e));
                }

                setApiVersion("");
            }
        } else {
            try {
                // A missing fib_event key gives null; a value that is not an array throws, and the
                // catch below keeps that from stopping delivery.
                JsonArray eventLogs = response.getResult().getAsJsonArray("fib_event");
                if (eventLogs != null) {
                    Gson gson = new Gson();
                    // Each array item becomes a FirebaseGenericEventModel with a name and a list
                    // of parameter maps.
                    ArrayList<FirebaseGenericEventModel> googleEventObj = gson.fromJson(eventLogs, new TypeToken<ArrayList<FirebaseGenericEventModel>>(){}.getType());

                    if (googleEventObj != null) {
                        // Every event is sent, in array order, before the reply itself is
                        // delivered.
                        for (FirebaseGenericEventModel item : googleEventObj) {
                            String eventName = item.getEvent_name();
                            List<Map<String, Object>> realParams = item.getParams();

                            Bundle firebaseBundle = new Bundle();
                            // Collects the params of one event before they are copied into the
                            // Bundle.
                            Map<String,Object> paramsMap = new HashMap<>();

                            if (realParams != null) {
                                // each entry is a single-pair map
                                for (Map<String, Object> pair : realParams) {
                                    // keySet and values of one map iterate in the same order, so
                                    // index 0 of each list belongs to the same pair.
                                    List<String> xKeys = new ArrayList<String>(pair.keySet());
                                    List<Object> xVals = new ArrayList<Object>(pair.values());

                                    // Only the first pair of each map is used, and a later map
                                    // with the same key replaces the earlier value. An empty map
                                    // throws here, and the outer catch then ends event handling
                                    // for the rest of this reply.
                                    paramsMap.put(xKeys.get(0), xVals.get(0));
                                }

                                for (Map.Entry<String,Object> entry : paramsMap.entrySet()) {
                                    // Only String, Integer and Double values reach the Bundle;
                                    // values of other types are left out.
                                    if (entry.getValue() instanceof String) {
                                        firebaseBundle.putString(entry.getKey(), (String)entry.getValue());
                                    } else if (entry.getValue() instanceof Integer) {
                                        firebaseBundle.putInt(entry.getKey(), (Integer)entry.getValue());
                                    } else if (entry.getValue() instanceof Double) {
                                        firebaseBundle.putDouble(entry.getKey(), (Double)entry.getValue());
                                    }
                                }
                            }

                            // Sent even when the event had no params, with an empty Bundle.
                            AppUtils.sendFirebaseAnalyticsEvent(eventName, firebaseBundle);
                        }
                    }
                }
            } catch (Exception eS) {
                // Event problems are printed and never block delivery of the reply.
                eS.printStackTrace();
            }

            // Headers are kept only for successful replies.
            responseHeaders = response.getHeaders().getHeaders();
            // The version header decides between the body check and the version check below.
            String apiVersion = AppUtils.safeString(responseHeaders.get("version"));

            // Compact JSON text of the reply, used both to compare with storage and to store.
            String newCache = new Gson().toJson(response.getResult());
            // One runnable, posted by whichever branch decides to deliver.
            Runnable postResponse = () -> onObjectResponse(callback, response);

            // No version header: compare the body with the stored copy.
            if (apiVersion.isEmpty()) {
                if (cacheResponse) {
                    // Reads the stored copy for cacheId.
                    AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                        @Override
                        public void complete(@NonNull String roomResponse) {
                            // Example: stored {"a":1} and reply {"a":2} differ, so the reply is
                            // stored and delivered even if {"a":1} was shown at start-up; a reply
                            // {"a":1} after that start-up delivery is not delivered again.
                            if (newCache != null && !newCache.equals(roomResponse)) {
                                AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);

                                // The shown data now comes from the network.
                                cacheLoaded = false;
                                new Handler(Looper.getMainLooper()).post(postResponse);
                            } else if (!cacheLoaded) {
                                // Same body, never shown from storage: deliver the reply.
                                new Handler(Looper.getMainLooper()).post(postResponse);
                            }
                        }

                        @Override
                        public void failed() {
                            // No readable stored copy: store the reply and deliver it.
                            AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);

                            cacheLoaded = false;
                            new Handler(Looper.getMainLooper()).post(postResponse);
                        }
                    });
                } else {
                    // Caching off: always deliver.
                    cacheLoaded = false;
                    new Handler(Looper.getMainLooper()).post(postResponse);
                }
            } else if (!currentApiVersion.equals(apiVersion)) {
                // Example: sent version "7", reply version "8": the reply is stored when caching,
                // delivered, and "8" is saved for the next request.
                if (cacheResponse) {
                    AppCacheDBHelper.insertCacheToStorage(context, cacheId, newCache);
                }

                cacheLoaded = false;
                // Delivered even if a stored copy was shown at start-up.
                new Handler(Looper.getMainLooper()).post(postResponse);
            } else if (!cacheLoaded) {
                // Same version as sent: deliver only if nothing was shown from storage; the stored
                // body is not rewritten.
                new Handler(Looper.getMainLooper()).post(postResponse);
            }

            // Saves a non-empty header as the version sent by the next request for this cacheId.
            setApiVersion(apiVersion);
        }
    }

    /**
     * Sends the request as text. With loadCacheOnStart, a non-empty stored string is delivered
     * first; the network reply then goes to handleStringResponse.
     */
    private void setCallback(@NonNull final XApiCallback<String> callback) {
        if (loadCacheOnStart) {
            //loading cache
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String result) {
                    // An empty stored string counts as nothing stored.
                    if (!result.isEmpty()) {
                        // Set before posting, so the response handler can skip an identical reply.
                        cacheLoaded = true;
                        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result, XApi.this));
                    } else {
                        setApiVersion("");
                        // Removes the empty entry, but only when cacheResponse is on.
                        deleteCache();
                    }
                }

                @Override
                public void failed() {
                    // A failed read leaves cacheLoaded false, so the network reply is delivered.
                    cacheLoaded = false;
                }
            });
        }

        // Sent whether or not a stored copy was found.
        builder.asString().withResponse().setCallback((e, response) -> handleStringResponse(callback, e, response));
    }

    /**
     * Array variant: with loadCacheOnStart, the stored text is parsed into a JsonArray and
     * delivered first; the network reply goes to handleArrayResponse.
     */
    private void setCallbackWithArray(@NonNull final XApiCallback<JsonArray> callback) {
        if (loadCacheOnStart) {
            //loading cache
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String result) {
                    JsonParser parser = new JsonParser();
                    try {
                        // Stored text that is not valid JSON goes to the catch.
                        final JsonArray array = parser.parse(result).getAsJsonArray();
                        if (array != null) {
                            // Set before posting, so an identical network reply is not delivered
                            // twice.
                            cacheLoaded = true;
                            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(array, XApi.this));
                        } else {
                            setApiVersion("");
                            deleteCache();
                        }
                    } catch (JsonSyntaxException e) {
                        // Unreadable stored text is dropped, when caching is on, and the request
                        // still goes ahead.
                        setApiVersion("");
                        deleteCache();
                        e.printStackTrace();
                    }
                }

                // A failed read changes nothing; the request below still runs.
                @Override
                public void failed() {

                }
            });
        }

        // Sent whether or not a stored copy was found.
        builder.asJsonArray().withResponse()
                .setCallback((e, response) -> handleArrayResponse(callback, e, response));
    }

    /**
     * Sends uid as a query value and forwards the reply as raw text without parsing; caching is
     * off, so the caller gets the body or onError.
     */
    public static void retrieveTwilioAccessToken(final Activity activity, String uid, final XApiCallback<String> completionHandler) {
        XApi.request(activity, AppConfig.getTwilioAccessTokenServerUrl()).setQueryParameter("uid", uid).setCallback(new XApiCallback<String>() {

            @Override
            public void onCompleted(final String result, final XApi request) {
                if (completionHandler != null) {
                    // The string is passed on exactly as received.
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

    /**
     * Fills the unlock template with uid and token, sends no body and maps the reply to
     * SimpleApiObject.
     */
    public static void processFacebookLogin(final Activity activity, String uid, String token, final XApiCallback<SimpleApiObject> completionHandler) {
        // The formatted string is passed through Uri parse and buildUpon, which rebuild it from
        // its parts.
        final String apiLink = Uri.parse(String.format(AppConfig.getApiUnlockFb(), uid, token)).buildUpon().toString();
        XApi.request(activity, apiLink).setCallbackWithObject(new XApiCallback<JsonObject>() {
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
                    // Caching is off, so nothing is removed.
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
     * Sends uid and openid as form values and maps the reply to SimpleApiObject; caching is off.
     */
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
                    // Nothing stored to remove.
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
     * Picks the login URL from type and sends request as a JSON body, mapping the reply to
     * LoggedInInfoObject.
     */
    public static void processLoginRequest(@NonNull final Activity activity, @NonNull final LoginManager.Type type,
                                           @NonNull final LoginManager.LoginRequest request,
                                           @Nullable final XApiCallback<LoggedInInfoObject> completionHandler) {
        // Stays null for any type not listed below.
        String url = null;
        // type must be non-null, since switching on a null enum throws.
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

            default:
                break;
        }

        // With no URL, no request is made and completionHandler is never called.
        if (url != null) {

            // setGenericDataObject serializes request into the JSON body.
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
                        // Caching is off, so this has no storage effect.
                        request.deleteCache();
                        if (completionHandler != null) {
                            completionHandler.onCompleted(null, request);
                        }
                    }
                }

                @Override
                public void onError(Exception e, final XApi request) {
                    // Printed before being passed on.
                    e.printStackTrace();
                    if (completionHandler != null) {
                        completionHandler.onError(e, request);
                    }
                }
            });
        }
    }

    /**
     * Sends mobileSignUpRequest as a JSON body to the signup URL and maps the reply to
     * SimpleApiObject.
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
                    // Nothing stored to remove.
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
     * Sends mobileMagicLinkRequest as a JSON body and maps the reply to SimpleApiObject; caching
     * is off.
     */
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
                    // Nothing stored to remove.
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
     * Sends emailRequest as a JSON body and maps the reply to SimpleApiObject; caching is off.
     */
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
                    // Nothing stored to remove.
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
     * Sends uid and the new password as form values and maps the reply to ResetPasswordObject;
     * replies are not stored.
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
                    // Caching is off, so storage is unaffected.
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
     * Posts user_id, email and question as form values to the same support URL callSupportAPI
     * uses, which sends multipart parts and a comment field instead.
     */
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
                    // Caching is off, so storage is unaffected.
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
     * Sends uid, type and onoff, storing replies under the URL-hash id without start-up loading; a
     * failed request is answered from the last stored reply through onCompleted.
     */
    public static void requestSettings(@NonNull final Activity activity, String uid, String type, String onoff, @Nullable final XApiCallback<SettingsOptionsObject> completionHandler) {

        // The key ignores type and onoff, so every settings change shares one stored reply.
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
                    // Removes the stored settings reply.
                    request.deleteCache();
                    if (completionHandler != null) {
                        completionHandler.onCompleted(null, request);
                    }
                }
            }

            @Override
            public void onError(Exception e, final XApi request) {
                // Reached only when the request failed and no usable stored reply existed.
                if (completionHandler != null) {
                    completionHandler.onError(e, request);
                }
            }
        });
    }

    /**
     * Sends uid, order_id, intent_id and intent_status to the same pay URL as proceedToPay,
     * without its card, source, nonce, save, device and wallet fields.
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
                    // Caching is off, so nothing is removed.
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
     * Sends uid, the order id and applied codes from mXCheckout, and ForWhat as type; mXCheckout
     * must be non-null. The reply maps to ApplyCodeObject.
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
                    // No stored copy exists.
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
     * Sends uid, plan_id, support_id and value as form values and maps the reply to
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
                    // No caching, so storage is unchanged.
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
     * Sends uid, email and sku as form values and maps the reply to SimpleApiObject.
     */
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
                    // No caching, so storage is unchanged.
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
     * Sends uid and the redemption id as text with caching off, mapping the reply to
     * StatusButtonMsg.
     */
    public static void redeemTheDataPlan(@NotNull final Context context, @NotNull String uid, @NotNull int redemptionId, @NotNull final XApiCallback<StatusButtonMsg> completionHandler) {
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
                    // Storage holds nothing for this call.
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
     * Appends uid, "/lang/" and the encoded language to the change-language URL and maps the reply
     * to SimpleApiObject; on completion it also clears the stored countries date, so the next
     * getCountryList sends an empty last_updated_date.
     */
    public static void processUpdateLanguage(final Context context, String uid, String language, final XApiCallback<SimpleApiObject> completionHandler) {
        // Only the language passes through Uri.encode, and uid is appended as given. Example:
        // language "pt BR" becomes "pt%20BR".
        final String apiLink = AppConfig.getApiChangeLanguage() + uid + "/lang/" + Uri.encode(language);
        XApi.request(context, apiLink)
                .setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(final JsonObject result, final XApi request) {
                        // Logged on every completion, before parsing.
                        XLog.d("processUpdateLanguage");
                        try {
                            final Gson mapGson = new Gson();
                            final Type dataType = new TypeToken<SimpleApiObject>() {
                            }.getType();
                            if (completionHandler != null) {
                                // Cleared before parsing and only when a handler exists, so a
                                // reply that then fails to map has still cleared the date.
                                SessionManager.getInstance(context).setLastUpdatedCountries("");
                                final SimpleApiObject simpleApiObject = mapGson.fromJson(result, dataType);
                                completionHandler.onCompleted(simpleApiObject, request);
                            }
                        } catch (Exception ignore) {
                            // Caching is off, so nothing is removed.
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
     * Loads the image from the local image storage first and falls back to the network request
     * when nothing usable is stored.
     */
    private void setCallbackWithBitmap(@NonNull final XApiCallback<Bitmap> callback) {
        // Image storage uses the same cacheId as response storage.
        ImageDBHelper.getImageFromStorage(context, cacheId, new ImageDBHelper.DBImageCallback() {
            @Override
            public void complete(@NonNull byte[] data) {
                // decodeByteArray returns null when the stored bytes are not a decodable image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    // Marks the bitmap as coming from storage.
                    cacheLoaded = true;
                    new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(bitmap, XApi.this));
                } else {
                    // Undecodable stored bytes: fetch the image from the network instead.
                    builder.asBitmap().setCallback((e, result) -> {
                        if (e == null && result != null) {
                            if (cacheResponse) {
                                // Stores the fetched bitmap only when caching is on.
                                ImageDBHelper.insertImageToStorage(context, cacheId, result);
                            }
                            // The delivered bitmap came from the network.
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
                // Nothing stored: fetch from the network.
                builder.asBitmap().setCallback((e, result) -> {
                    if (e == null) {
                        if (cacheResponse) {
                            // Stores the fetched bitmap when caching is on.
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

    /**
     * Byte variant: with loadCacheOnStart, the stored text is converted with getBytes() and
     * delivered first; the network reply goes to handleByteArrayResponse.
     */
    private void setCallbackWithByteArray(@NonNull final XApiCallback<byte[]> callback) {
        if (loadCacheOnStart) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String data) {
                    cacheLoaded = true;
                    // Any stored string, even an empty one, is delivered here.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(data.getBytes(), XApi.this));
                }

                // A failed read is ignored and the request still runs.
                @Override
                public void failed() {
                }
            });
        }
        // Sent whether or not a stored copy was found.
        builder.asByteArray().withResponse()
                .setCallback((e, response) -> handleByteArrayResponse(callback, e, response));
    }

    /**
     * Main path for the endpoint wrappers: with loadCacheOnStart, the stored text is parsed into a
     * JsonObject and delivered first; the network reply then goes to handleJsonObjectResponse.
     */
    private void setCallbackWithObject(@NonNull final XApiCallback<JsonObject> callback) {
        if (loadCacheOnStart) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String data) {
                    try {
                        // Stored text that is not valid JSON goes to the catch.
                        JsonObject cached = new JsonParser().parse(data).getAsJsonObject();
                        if (cached != null) {
                            // Set before posting, so handleJsonObjectResponse can skip a reply
                            // identical to what was shown.
                            cacheLoaded = true;
                            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(cached, XApi.this));
                        } else {
                            XApi.this.setApiVersion("");
                            XApi.this.deleteCache();
                        }
                    } catch (JsonSyntaxException e) {
                        // Unreadable stored text is removed when caching is on, and the request
                        // still runs.
                        XApi.this.setApiVersion("");
                        XApi.this.deleteCache();
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed() {
                    // A failed read also removes the entry when caching is on.
                    XApi.this.setApiVersion("");
                    XApi.this.deleteCache();
                }
            });
        }
        // Sent whether or not a stored copy was found.
        builder.asJsonObject().withResponse()
                .setCallback((e, response) -> handleJsonObjectResponse(callback, e, response));
    }

    /**
     * Generic variant: the reply is read as the given class, stored copies are parsed with
     * TypeToken<Object>, and results go to handleObjectResponse.
     */
    private void setCallbackWithObject(@NonNull Class<Object> type, @NonNull final XApiCallback<Object> callback) {
        if (loadCacheOnStart) {
            AppCacheDBHelper.getCacheFromStorage(context, cacheId, new AppCacheDBHelper.RoomDB_ApiCacheCallback() {
                @Override
                public void complete(@NonNull String data) {
                    try {
                        // Set before the posted parse runs.
                        cacheLoaded = true;
                        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(
                                new Gson().fromJson(data, new TypeToken<Object>() {
                                }.getType()), XApi.this));
                    } catch (JsonSyntaxException e) {
                        XApi.this.setApiVersion("");
                        XApi.this.deleteCache();
                        e.printStackTrace();
                    }
                }

                // A failed read is ignored and the request still runs.
                @Override
                public void failed() {
                }
            });
        }
        // Ion reads the body as type and passes it to handleObjectResponse.
        builder.as(type).withResponse()
                .setCallback((e, response) -> handleObjectResponse(callback, e, response));
    }

    /**
     * Sends uid and card_id and maps the reply to SavedCardObject; caching is off.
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
                            // Parsing happens even without a callback, so a failing parse still
                            // reaches deleteCache.
                            SavedCardObject data = gson.fromJson(result, mType);
                            if (callback != null) {
                                callback.onCompleted(data, xApi);
                            }
                        } catch (Exception e) {
                            // No caching, so storage is unaffected.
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
     * Picks the start, cancel or unsubscribe URL from state, then sends uid, plan_id and
     * previous_plan_id under the dt key; the reply maps to PlanListObject.
     */
    public static void startOrCancelPlan(@NonNull Activity activity, String uid, String planId, String state, String previous_plan_id, @Nullable final XApiCallback<PlanListObject> callback) {

        // Starts empty and is replaced by the matching case; state must be non-null, since a
        // switch on a null String throws.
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

        // The URL chosen above is hashed into cacheId, though caching is off here.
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
                            // Caching is off, so nothing is removed.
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

        // Sends uid, rating id, star, option and comment as form values; the reply maps to
        // SimpleApiObject and nothing is cached.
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
                            // No stored copy to remove.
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
        // Sends uid, onoff, type and product_id, mapping the reply to RenewalOptionsObject;
        // caching is off.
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
                            // No stored copy to remove.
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
        // Sends uid and country_id, mapping the reply to SimpleApiObject; caching is off.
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
                            // No stored copy to remove.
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
        // Sends uid, fname and lname, mapping the reply to SimpleApiObject; caching is off.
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
                            // No stored copy to remove.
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

        // Sends uid, email and sku to the email token URL and maps the reply to SimpleApiObject.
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
                            // No stored copy to remove.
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

        // Puts the code into the shipment-code template with String.format.
        String url = String.format(AppConfig.getApiApplyShipmentCodeStarterPack(), _code);
        // Rebuilt through Uri parse and buildUpon; the string comes back from its parts.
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
                    // No stored copy to remove.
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
        // Sends _request as a JSON body to the email-validation URL and maps the reply to
        // SimpleApiObject.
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
                                                  // No stored copy to remove.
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
     * Removes the stored response for cacheId only when cacheResponse is on; with caching off the
     * call does nothing. The endpoint wrappers call it when a reply cannot be mapped to their
     * model.
     */
    public void deleteCache() {
        if (cacheResponse) {
            AppCacheDBHelper.deleteCacheFromStorage(context, cacheId);
            setApiVersion("");
        }
    }

    /**
     * Removes the stored response for cacheId whatever cacheResponse is, reports through callback,
     * and leaves the stored version alone.
     */
    public void deleteCache(AppCacheDBHelper.RoomDB_ApiCacheCallback callback) {
        AppCacheDBHelper.deleteCacheFromStorage(context, cacheId, callback);
    }

    /**
     * Reads the version stored under the text form of the current cacheId, with "" as the default.
     */
    public String getApiVersion() {
        return SessionManager.getInstance(context).getString(String.valueOf(cacheId), "");
    }

    /**
     * Returns the URL as built, without query values added later.
     */
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Null until a successful network reply has arrived.
     */
    @Nullable
    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * True when the latest delivery came from storage; lets callers tell stored data from live
     * data.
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

    /**
     * Adds a form value to the request body.
     */
    XApi setBodyParameter(@NonNull String key, @NonNull String value) {
        builder.setBodyParameter(key, value);
        return this;
    }

    /**
     * Adds every key and list from params as form values.
     */
    XApi setBodyParameter(@NonNull Map<String, List<String>> params) {
        builder.setBodyParameters(params);
        return this;
    }

    /**
     * Must be called before a setCallbackWith* method, which reads storage and sends at once.
     * currentApiVersion was already read under the old id, while later version writes use this
     * one.
     */
    XApi setCacheId(int cacheId) {
        this.cacheId = cacheId;
        return this;
    }

    /**
     * Turns on storing replies and answering failed requests from storage.
     */
    XApi setCacheResponse(boolean cacheResponse) {
        this.cacheResponse = cacheResponse;
        return this;
    }

    /**
     * Sets a raw text body.
     */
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

    /**
     * Ion serializes data to JSON for the body.
     */
    XApi setGenericDataObject(@NonNull Object data) {
        builder.setJsonPojoBody(data);
        return this;
    }

    /**
     * Sets a header on the builder before sending.
     */
    XApi setHeader(@NonNull String name, @NonNull String value) {
        builder.setHeader(name, value);
        return this;
    }

    XApi setHeader(@NonNull NameValuePair... headers) {
        builder.setHeader(headers);
        return this;
    }

    /**
     * Turns on delivering the stored copy before the request is answered.
     */
    XApi setLoadCacheOnStart(boolean loadCacheOnStart) {
        this.loadCacheOnStart = loadCacheOnStart;
        return this;
    }

    /**
     * Sets both the start-up flag and the cache id in one call, under the same ordering rule as
     * setCacheId.
     */
    XApi setLoadCacheOnStart(boolean loadCacheOnStart, int cacheId) {
        this.loadCacheOnStart = loadCacheOnStart;
        this.cacheId = cacheId;
        return this;
    }

    /**
     * Adds text parts from the map to a multipart body.
     */
    XApi setMultipartListMap(@NonNull Map<String, List<String>> params) {
        builder.setMultipartParameters(params);
        return this;
    }

    /**
     * Adds a file part to a multipart body.
     */
    XApi setMultipartParameter(@NonNull String name, @NonNull File file) {
        builder.setMultipartFile(name, file);
        return this;
    }

    /**
     * Adds a text part to a multipart body.
     */
    XApi setMultipartParameter(@NonNull String name, @NonNull String value) {
        builder.setMultipartParameter(name, value);
        return this;
    }

    /**
     * Appends a query value to the URL sent; cacheId and currentUrl stay unchanged.
     */
    XApi setQueryParameter(@NonNull String name, @NonNull String value) {
        builder.addQuery(name, value);
        return this;
    }

    /**
     * Appends every query value from the map.
     */
    XApi setQueryParameter(@NonNull Map<String, List<String>> params) {
        builder.addQueries(params);
        return this;
    }
}
