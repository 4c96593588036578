package com.garvivex.core;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.WalletHistoryActivity;
import com.garvivex.XLocaleHelper;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.dataPlan.ProductDetailResponse;
import com.garvivex.mastercard.RedemptionStepResponseModel;
import com.garvivex.models.PaymentPay.StripeKeyModel;
import com.garvivex.models.PlanList.PlanListObject;
import com.garvivex.models.PlanRecommender.RecommendedPlanListObject;
import com.garvivex.models.Products.ProductResponseObject;
import com.garvivex.models.Products.WalletTopUpResponseObject;
import com.garvivex.models.ReferralHistory.ReferralHistoryObject;
import com.garvivex.models.SavedCardObject;
import com.garvivex.models.SetupGuide.SetupGuideObject;
import com.garvivex.models.StripeCheckoutData;
import com.garvivex.models.Summary.SummaryObject;
import com.garvivex.models.Transactions.TransactionsObject;
import com.garvivex.models.UserDetails;
import com.garvivex.models.Wallet.WalletObject;
import com.garvivex.models.XPacks.XPacksObject;
import com.garvivex.planRecommender.PlanRecommendationResultActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Static entry points for the app's backend calls. Each one builds a request with XApi.request,
 * sets its parameters and cache flags, and turns the raw JsonObject reply into a typed model with
 * Gson before passing it to the caller. A reply that cannot be parsed is reported through
 * onCompleted with null, not through onError. onError only forwards failures from the request
 * itself.
 */
public class XApi
{
    /**
     * The recommendation model is sent as the request data object. Caching is off in both
     * directions, so every call goes to the network and nothing is stored.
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
                            // Every method below repeats this pattern. Gson returns null for a
                            // null JsonObject, so the caller can get a null result on this path
                            // without the cache being cleared.
                            Type listType = new TypeToken<RecommendedPlanListObject>() {}.getType();
                            // The caller's onCompleted runs inside the try. If it throws, that
                            // exception is caught below as well: the cache is dropped and
                            // onCompleted runs a second time, now with null.
                            if (callback != null)
                                callback.onCompleted(gson.fromJson(result, listType), base);
                        } catch (Exception e) {
                            // A reply that cannot be mapped to the model is removed from the
                            // cache, so a stored copy does not keep failing the same way. This
                            // happens before the caller is told, so the copy is already gone when
                            // the caller reacts to the null result.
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
     * Interface to listen the result of the request
     *
     * @param <T> return type. Uses for catching return object.
     */
    public interface XApiCallback<T>
    {
        /**
         * result is null when the reply could not be parsed, or when Gson was given a null body.
         * Callers must handle that case as well as onError.
         */
        void onCompleted(@Nullable T result, XApi api);

        /**
         * Receives failures from the request layer only. Parse failures never arrive here.
         */
        void onError(Exception e, XApi api);
    }

    /**
     * Copies the varargs into a resizable ArrayList. Arrays.asList on its own gives a fixed-size
     * view backed by the array. A call with no values gives an empty list.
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
        // No cache flags are set here, so the request defaults apply. The locale goes through
        // XLocaleHelper.serverLangTransform before it is sent as "ln".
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
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
                        // The stack trace is printed first, and the caller still receives the same
                        // exception object.
                        e.printStackTrace();
                        if(callback !=null) {
                            callback.onError(e, base);
                        }
                    }
                });
    }

    public static void getRedemptionStepsData(@NotNull Context context,@NotNull String uid, @NotNull XApiCallback<RedemptionStepResponseModel> callback)
    {
        // Caching is off both ways, so redemption steps are always fetched fresh and never stored.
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
        // Here uid goes in the query string, not in the body as in most other calls. Both cache
        // flags are on, and no explicit cache id is set.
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
        // Same cache setup as getReferralHistory, but uid is sent as a body parameter.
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
        // Kept in a local so the same URL value feeds both the request and the cache id.
        String apiGuides = AppConfig.getApiGuides();
        // The cache key covers only the URL, device name, language and chip type. Calls that
        // differ only in request_version, device_version or current_version share one cached
        // entry. Example: URL + "Pixel" + "en" + "esim" hashes to a single int, and a null part is
        // concatenated as the text "null". hashCode is only 32 bits, so different strings can map
        // to the same id.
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
        // Used only to build the cache id below. The key is URL + dt + empty. uid, redemption_id
        // and the eSIM flag are left out, so calls that differ only in those share one cached
        // reply.
        String apiStarterPacksUrl = AppConfig.getApiStarterPacksUrl();
        // String.valueOf on the String isEsimSupported sends the text "null" when the argument is
        // null. redemptionId is sent as its decimal text, e.g. 42 becomes "42".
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
        // No cache flags are set. Errors are printed and then forwarded unchanged.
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
                            base.deleteCache();
                            if(callback != null) {
                                callback.onCompleted(null, base);
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi base) {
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
        // Only the uid is sent, and cache flags are left at the request defaults.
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
        // checkout is read immediately, so it must not be null. Each of its values is sent as a
        // body parameter. The ids pass through String.valueOf, so a null object is sent as "null"
        // rather than left out.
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
        // uid goes in the query string, and both cache flags are on.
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
        // The response is cached under URL + supportId. uid is not part of that key, so two users
        // with the same supportId would share one entry. setLoadCacheOnStart is not called here.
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
        // Both cache flags are on. No cache id is set, so the request's default key applies.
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
        // The response is stored, but setLoadCacheOnStart is false, so the cached copy is not
        // requested when the call starts.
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
     * Fetches the wallet balance for the uid, with both cache flags on.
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
        // Same caching as getWallet. The reply is parsed into WalletHistoryActivity.History.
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
        // Caching is on, but setLoadCacheOnStart is not called here, unlike the other wallet
        // calls.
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

}
