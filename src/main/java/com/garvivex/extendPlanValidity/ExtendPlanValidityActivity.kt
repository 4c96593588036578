/*
 * Shows a plan passed in as JSON, fetches options for extending its validity and sends the chosen
 * option to checkout. onCreate decodes the plan, then setupView fills the banner and requests the
 * options. The callback switches between the list and the empty message and builds or refreshes
 * the adapter. Tapping a product resets the PlanValidity checkout, copies in the selected
 * discounts and shipping countries, stores a snapshot for logged-out users and starts checkout.
 * Pressing back clears checkout state.
 */
package com.garvivex.extendPlanValidity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garvivex.BaseActivity
import com.garvivex.R
import com.garvivex.core.AppUtils
import com.garvivex.core.SessionManager
import com.garvivex.core.XApi
import com.garvivex.core.xCheckout.XCheckout
import com.garvivex.dataPlan.Adapters.ProductsAdapter
import com.garvivex.models.Products.Product
import com.garvivex.models.Products.ProductObject
import com.garvivex.models.Products.ProductResponseObject
import com.garvivex.models.Xcheckout.CheckoutModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ExtendPlanValidityActivity : BaseActivity() {
    /**
     * Created on the first successful response; later responses only replace its products.
     */
    private var adapterExtendPlanValidityList: ProductsAdapter? = null
    /**
     * Null when the extra is missing or cannot be parsed, and then setupView hides the banner and
     * makes no request.
     */
    private var planObj: PlanModel? = null

    private fun getPlanObject(): PlanModel? {
        var plan: PlanModel? = null

        val newIntent = getIntentExtras()

        val strBundleData: String? = newIntent.getString("userPlanJson")
        if (strBundleData != null) {
            val type = object : TypeToken<PlanModel>() {}.type
            // Parse errors are swallowed, so bad JSON gives the same null result as a missing
            // extra.
            try {
                plan = Gson().fromJson<PlanModel>(strBundleData, type)
            } catch (e: Exception) {
            }
        }

        return plan
    }

    private fun getPlanValidityList(planId: Int) {
        // Stays visible until showPlanExtendValidityOptions or showEmptyPlanValidityList hides it.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        XApi.getPlanExtendValidityOptions(
            this,
            userAccount.userId,
            planId.toString(),
            object : XApi.XApiCallback<ProductResponseObject?> {
                override fun onCompleted(_response: ProductResponseObject?, api: XApi?) {
                    _response?.let { response ->
                        if (response.status == "OK") {
                            showPlanExtendValidityOptions()
                            val productObj = response.data
                            setupPlanExtendedValidityOptions(productObj, planId)
                        } else {
                            showEmptyPlanValidityList()
                            response.msg?.let { toastMessage ->
                                Toast.makeText(this@ExtendPlanValidityActivity, toastMessage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    } ?: run {
                        // A null response is handled like a failure but shows no toast.
                        showEmptyPlanValidityList()
                    }
                }

                // Transport or service errors show the empty list and a generic long toast.
                override fun onError(t: Exception?, api: XApi?) {
                    showEmptyPlanValidityList()
                    Toast.makeText(this@ExtendPlanValidityActivity, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun proceedToCheckout(selectedProduct: Product, planId: Int) {
        val checkout = XCheckout.getInstanceFor(XCheckout.CheckoutMode.PlanValidity)
        // Cleared first so items or discounts from an earlier selection do not carry into this
        // order.
        checkout.clearAll()

        // add all selected discounts into checkout
        if (selectedProduct.offers != null && selectedProduct.offers.isStatus) {
            for (discount in selectedProduct.offers.data) {
                // A discount is applied only if it is marked selected and has a non-empty code.
                if (discount.isSelected && !AppUtils.isEmpty(discount.code)) {
                    checkout.setAppliedDiscount(discount.code, true)
                }
            }
        }

        checkout.setPlanIdForValidity(planId)
        checkout.addCheckoutItem(selectedProduct)
        checkout.setAllowedShippingCountries(selectedProduct.allowed_countries)
        checkout.setUpdatedShippingCountries(selectedProduct.updated_countries)

        // save checkout model when the user is not logged in yet
        if (!SessionManager.getInstance(this).isLoggedIn) {
            // Built after the setters above, so the snapshot holds this product's items and the
            // PlanValidity mode.
            val checkoutModel: CheckoutModel = CheckoutModel(
                checkout.getArrivalDate(), checkout.getRecommendationId(), checkout.getCheckoutItems(), checkout.getCheckoutMode())
            SessionManager.getInstance(this).saveCheckoutModel(checkoutModel)
        }

        // start the checkout process
        checkout.proceed(this)
    }

    private fun setupPlanBanner(plan: PlanModel) {
        Glide.with(this).load(plan.img)
            .placeholder(R.drawable.gif_loader)
            .into(findViewById<ImageView>(R.id.ivPlanImage))

        // Status 1 is shown as active and 2 as upcoming; any other id, such as 3 or 0, gets the
        // inactive background.
        when (plan.statusId) {
            1 -> {
                findViewById<TextView>(R.id.tvActivePlanStatus).setBackgroundResource(
                    R.drawable.active_plan_status_design_active)
            }
            2 -> {
                findViewById<TextView>(R.id.tvActivePlanStatus).setBackgroundResource(
                    R.drawable.active_plan_status_design_upcoming)
            }
            else -> {
                findViewById<TextView>(R.id.tvActivePlanStatus).setBackgroundResource(
                    R.drawable.active_plan_status_design_inactive)
            }
        }

        findViewById<TextView>(R.id.tvActivePlanStatus).text = plan.statusText
        findViewById<TextView>(R.id.tvActivePlanTitle).text = plan.title
        findViewById<TextView>(R.id.tvActivePlanDesc).text = plan.description
        findViewById<TextView>(R.id.tvActivePlanValidity).text = plan.endDate
    }

    private fun setupPlanExtendedValidityOptions(productObj: ProductObject, planId: Int) {
        // When the adapter already exists, only its list is swapped and the RecyclerView setup is
        // skipped. The click handler keeps the planId from the first creation.
        adapterExtendPlanValidityList?.setProducts(productObj.products) ?: run {
            adapterExtendPlanValidityList = ProductsAdapter(
                this@ExtendPlanValidityActivity,
                productObj.products
            ) { selectedProduct, _ ->
                proceedToCheckout(selectedProduct, planId)
            }

            findViewById<RecyclerView>(R.id.rvPlanExtendValidityOptions).apply {
                setHasFixedSize(false)
                layoutManager = LinearLayoutManager(this@ExtendPlanValidityActivity)
                adapter = this@ExtendPlanValidityActivity.adapterExtendPlanValidityList
            }
        }
    }

    private fun setupView() {
        // The banner is filled before the request so it shows while the options load.
        planObj?.let { plan ->
            setupPlanBanner(plan)

            findViewById<ConstraintLayout>(R.id.clPlanBanner).visibility = View.VISIBLE
            getPlanValidityList(plan.id)
        } ?: run {
            findViewById<ConstraintLayout>(R.id.clPlanBanner).visibility = View.GONE
        }
    }

    private fun showEmptyPlanValidityList() {
        findViewById<RecyclerView>(R.id.rvPlanExtendValidityOptions).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

        findViewById<TextView>(R.id.tvEmptyList).visibility = View.VISIBLE
    }

    private fun showPlanExtendValidityOptions() {
        findViewById<TextView>(R.id.tvEmptyList).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

        findViewById<RecyclerView>(R.id.rvPlanExtendValidityOptions).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Checkout state is also cleared when leaving by back, in addition to the clearAll done
        // before each checkout.
        XCheckout.getInstance().clearAll()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extend_plan_validity)

        setupNavigationToolbar(getString(R.string.activity_plan_validity_title))

        // Must be assigned before setupView, which reads planObj to decide between loading and
        // hiding the banner.
        planObj = getPlanObject()
        setupView()
    }
}
