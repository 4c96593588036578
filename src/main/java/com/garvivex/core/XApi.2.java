package com.garvivex.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.garvivex.XLocaleHelper;
import com.garvivex.appBoxoMiniApps.PartnerMiniAppsResponseModel;
import com.garvivex.core.db.CountriesDBHelper;
import com.garvivex.faq.FaqListResponseModel;
import com.garvivex.home.Fragments.HomeFragment;
import com.garvivex.loyaltyProgram.LoyaltyProgramListResponseModel;
import com.garvivex.mastercard.MasterCardUnlockInstructionResponse;
import com.garvivex.models.CountryModel;
import com.garvivex.models.Dashboard.DashboardObject;
import com.garvivex.models.Dashboard.DataUsageObject;
import com.garvivex.models.Notification.NotificationDetails;
import com.garvivex.models.Notification.NotificationsObject;
import com.garvivex.models.PageGenericContentResponseModel;
import com.garvivex.models.PaymentPay.PaymentPayObject;
import com.garvivex.models.PlanRecommender.RecommenderGetQuestionResultModel;
import com.garvivex.models.Products.CountryPlanObject;
import com.garvivex.models.Products.ProductResponseObject;
import com.garvivex.models.lastLogin.LastLoginResponseObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Static entry points for the app's server calls. Each method builds a request with request(...),
 * parses the JSON reply with Gson into one model type, and forwards the result to an optional
 * caller callback.
 */
public class XApi {

    /**
     * Callers get exactly one of two outcomes per delivery: a parsed (possibly null) result, or
     * the transport error passed through unchanged.
     */
    public interface XApiCallback<T> {

        /**
         * A null result does not mean the request failed at the network level. It is passed when
         * the reply body was null or could not be parsed into the model, so callers must handle
         * null here as well as in onError.
         */
        void onCompleted(@Nullable T result, XApi api);

        /**
         * Only called for errors reported by the request itself. Parse failures never come through
         * here.
         */
        void onError(Exception e, XApi api);
    }

    /**
     * Fetches countries changed since the stored last-updated date and saves them locally. The
     * same encoded date is put into the URL template and the query string, and uid likewise.
     * String.format needs the template to take two string arguments in that order.
     */
    public static void getCountryList(@NonNull Activity activity, String uid, @Nullable final XApiCallback<ArrayList<CountryModel>> callback) {
        final SessionManager session = SessionManager.getInstance(activity);
        request(activity, String.format(AppConfig.getApiCountryList(), Uri.encode(session.getLastUpdatedCountries()), uid))
                .setQueryParameter("uid", uid)
                .setQueryParameter("last_updated_date", Uri.encode(session.getLastUpdatedCountries()))
                .setQueryParameter("lang", XLocaleHelper.serverLangTransform(session.getLocale()))
                .setCallbackWithArray(new XApiCallback<JsonArray>() {
                    @Override
                    public void onCompleted(JsonArray result, XApi api) {
                        try {
                            // Gson returns null for a null reply, which leads to the reset branch
                            // below rather than an exception.
                            ArrayList<CountryModel> countryList = new Gson().fromJson(result, new TypeToken<ArrayList<CountryModel>>() {
                            }.getType());
                            // Three outcomes: a non-empty list is saved and returned, an empty
                            // list is returned as is, and null clears the stored date.
                            if (countryList != null) {
                                // An empty list is not written to storage and leaves the stored
                                // date as it was.
                                if (!countryList.isEmpty()) {
                                    // The caller's callback below is invoked right after this
                                    // call, without waiting for complete(), so the stored date may
                                    // not yet be updated when the caller runs.
                                    CountriesDBHelper.insertCountriesToStorage(activity, countryList, new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                                        @Override
                                        public void complete(@NonNull ArrayList<CountryModel> countryList) {
                                            // Only element 0's date is kept, so it stands for the
                                            // whole batch. With a non-empty list from storage this
                                            // get(0) cannot go out of range.
                                            session.setLastUpdatedCountries(countryList.get(0).getLast_updated_date());
                                        }

                                        // On a failed insert the stored date stays at its previous
                                        // value, so the next request asks again from that older
                                        // date.
                                        @Override
                                        public void failed() {
                                        }
                                    });
                                    // Runs inside the try. If the caller's onCompleted throws, the
                                    // catch below clears the date, drops the cache and calls
                                    // onCompleted again with null.
                                    if (callback != null) {
                                        callback.onCompleted(countryList, api);
                                    }
                                } else if (callback != null) {
                                    callback.onCompleted(countryList, api);
                                }
                            } else {
                                // The stored date is cleared whenever no list could be read, so a
                                // later request does not send a date that matches no stored data.
                                session.setLastUpdatedCountries("");
                                if (callback != null) {
                                    callback.onCompleted(null, api);
                                }
                            }
                        } catch (Exception e) {
                            // Reset the stored update date and drop the bad cache on the main thread
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Unlike the success path, the callback here always runs on the
                                // main thread.
                                session.setLastUpdatedCountries("");
                                api.deleteCache();
                                if (callback != null) {
                                    callback.onCompleted(null, api);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // The date is cleared on every transport error too, not just on bad
                        // replies.
                        session.setLastUpdatedCountries("");
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Plans for one country. The reply is cached and the cached copy is requested on start.
     */
    public static void getCountryPlanProducts(@NonNull Activity activity, String uid, String countryId, String countrySearchId, @Nullable final XApiCallback<CountryPlanObject> callback) {
        XApi request = request(activity, AppConfig.getApiLocalRegionalPlans())
                .setBodyParameter("uid", uid)
                .setBodyParameter("country_id", countryId)
                .setBodyParameter("country_search_id", countrySearchId);
        // The key covers only the URL and countryId. Requests that differ only in uid or
        // countrySearchId share one cache entry. String.hashCode is an int, so different strings
        // can map to the same id.
        request.setCacheId((AppConfig.getApiLocalRegionalPlans() + countryId).hashCode());
        request.setCacheResponse(true).setLoadCacheOnStart(true).
                setCallbackWithObject(new XApiCallback<JsonObject>() {
                    @Override
                    public void onCompleted(JsonObject result, XApi api) {
                        // Shared pattern in every method below: the caller's onCompleted runs
                        // inside this try. If it throws, the cache is deleted and the callback
                        // runs a second time with null, so callers should not throw from
                        // onCompleted.
                        try {
                            CountryPlanObject countryPlanObject = new Gson().fromJson(result, new TypeToken<CountryPlanObject>() {
                            }.getType());
                            if (callback != null) {
                                callback.onCompleted(countryPlanObject, api);
                            }
                        } catch (Exception e) {
                            // Drops the stored reply so a bad cached body is not served again on
                            // the next load.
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
     * The whole dashboardRequest object is sent as the body. The reply is cached but not loaded on
     * start, so the first delivery comes from the network.
     */
    public static void getDashboardData(@NonNull Activity activity, @NonNull final HomeFragment.DashboardRequest dashboardRequest, @Nullable final XApiCallback<DashboardObject> callback) {
        // The cache id joins uid, app_version, device_platform, mcc and seen_intro with no
        // separator. For example, uid "12" with version "3.4" and uid "123" with version ".4" both
        // give "...123.4", and so share an entry.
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
     * Data plans for one user. The cache id is URL plus uid, so each user gets their own entry.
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
                            // This method also prints the parse failure's stack trace before the
                            // shared reset-and-null handling.
                            e.printStackTrace();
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
     * Usage is never cached or loaded from cache, so every call goes to the network.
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
                            // No response is cached here, so this call has nothing of its own to
                            // remove. It is kept in line with the other methods.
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
     * No cache flags are set, so caching follows whatever request() sets by default. The Locale is
     * mapped to the server's language code before sending.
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
     * Looks up the last login by device identifier instead of uid. Nothing is cached, so a stale
     * login is never served.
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
                            // Declared @NotNull, yet still null-checked like the optional
                            // callbacks elsewhere.
                            if (callback != null) {
                                callback.onCompleted(lastLoginResponseObject, api);
                            }
                        } catch (Exception e) {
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
     * Sends user_id, not uid, plus a fixed Access_key body field. Caching is left at request()
     * defaults.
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
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // Transport errors are printed here before being forwarded.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * One notification's details. The cache id is URL plus msgId, without uid, so the same message
     * id reuses one entry across users.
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
     * The list is cached and loaded on start without an explicit cache id, so it uses whatever id
     * request() assigns.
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
     * Page content by page_id. It is cached without an explicit id, so pages that differ only in
     * page_id rely on request()'s default key.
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
     * The partner mini-app list for the given language. It is cached and loaded on start without
     * an explicit id.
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
                            api.deleteCache();
                            if (callback != null) {
                                callback.onCompleted(null, api);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        // Transport errors are printed here before being forwarded.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e, api);
                        }
                    }
                });
    }

    /**
     * Looks up the result of a payment redirect by response_id. Caching is left at request()
     * defaults.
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
                            // This callback carries no nullability annotation. A null callback
                            // still lets the request run, and the result is dropped.
                            if (xApiCallback != null) {
                                xApiCallback.onCompleted(paymentPayObject, api);
                            }
                        } catch (Exception e) {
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
     * The redemption id is sent as its decimal string, e.g. 42 becomes "42".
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
     * Validity-extension options for one plan. They are parsed into the same ProductResponseObject
     * type as getDataPlanProducts and are cached without an explicit id.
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
     * uid and language go in the query string, not the body. webLang is sent as given, without
     * serverLangTransform, so callers must pass the server's form.
     */
    public static void getPlanRecommenderQuestionsWithOptions(@NonNull Activity activity, String uid, String webLang, @Nullable final XApiCallback<RecommenderGetQuestionResultModel> callback) {
        // The cache id covers URL, uid and webLang, so each language gets its own cached question
        // set. The values are joined without a separator, as in getDashboardData.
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

}
