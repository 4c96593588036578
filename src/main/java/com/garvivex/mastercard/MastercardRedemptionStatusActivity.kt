/*
 * Shows the user's redemption steps and lets them act on the current one. onCreate fills the
 * banner from the session's featured card and then fetches the step data; on success, setupView
 * seeds a Redemption-mode XCheckout with the returned address, fills the step list and styles the
 * next button. Tapping that button either opens an info popup, whose buttons act on a redirect
 * code, or redirects straight away. The address-edit code opens the shipping screen for a result
 * and then rewrites the open popup's text from the checkout. The API-call code confirms the order,
 * and the checkout is released in onDestroy.
 */
package com.garvivex.mastercard

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvivex.BaseActivity
import com.garvivex.R
import com.garvivex.core.AppUtils
import com.garvivex.core.SessionManager
import com.garvivex.core.XApi
import com.garvivex.core.XAppRedirection
import com.garvivex.core.XImage
import com.garvivex.core.xCheckout.XCheckout
import com.garvivex.core.xCheckout.XCheckoutShippingInfoActivity

class MastercardRedemptionStatusActivity : BaseActivity() {
    /**
     * onActivityResult matches this code so that only a return from the address edit screen
     * refreshes the popup.
     */
    private val editAddressRequestCode = 100
    /**
     * Stays null until setupView runs. Before that, confirmStarterPackOrder sends a null shipping
     * JSON and updateAddress does nothing.
     */
    private var checkout: XCheckout? = null
    /**
     * Created in onCreate before getPageData runs. Any show or hide call made before then would
     * throw, because the property is lateinit.
     */
    private lateinit var loadingDialog: AlertDialog
    /**
     * Holds the info popup most recently opened by the next button. updateAddress rewrites its
     * text, and the "0" and "APICALL" codes dismiss it.
     */
    private var dialog: Dialog? = null

    /**
     * Sends both ids with the checkout's shipping JSON. A null result gives a toast and a non-OK
     * status gives a failure popup. An OK status with an empty msg redirects through the button,
     * and any other OK result shows a success popup.
     */
    private fun confirmStarterPackOrder(orderId: Int, redemptionId: Int) {
        // Both callbacks hide the loading dialog first, so it never stays on screen whichever way
        // the call ends.
        AppUtils.showLoading(loadingDialog)
        val userId = userAccount.userId
        XApi.confirmStarterPackOrder(this, userId, redemptionId, orderId, checkout?.checkoutShippingInfoJson, object: XApi.XApiCallback<StatusButtonMsg> {
            override fun onCompleted(result: StatusButtonMsg?, api: XApi?) {
                AppUtils.hideLoading(loadingDialog)
                if(result != null) {
                    if(result.status == "OK") {
                        result.link?.let {
                            // The linked pack is saved to the session only when both the outer
                            // status and the link's own status are "OK".
                            if(it.status == "OK") {
                                SessionManager.getInstance(this@MastercardRedemptionStatusActivity).setJustLinkedPack(result.link)
                            }
                        }
                        if(result.msg.count() == 0) { // Redirect based on button
                            // If result.button is null, the redirection receives a null target.
                            XAppRedirection(this@MastercardRedemptionStatusActivity, result.button?.redirect).redirect()
                        } else {
                            AppUtils.showSuccessfulPopup(this@MastercardRedemptionStatusActivity, result.msg, result.button)
                        }
                    } else {
                        AppUtils.showUnSuccessfulPopup(this@MastercardRedemptionStatusActivity, result.msg)
                    }
                } else {
                    Toast.makeText(this@MastercardRedemptionStatusActivity, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show()
                }
            }

            override fun onError(e: Exception?, api: XApi?) {
                AppUtils.hideLoading(loadingDialog)
                e?.stackTrace
                Toast.makeText(this@MastercardRedemptionStatusActivity, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun editAddressForUser() {
        // Open Address Edit Page
        val intent = Intent(this, XCheckoutShippingInfoActivity::class.java)
        startActivityForResult(intent, editAddressRequestCode)
    }

    /**
     * Loads the steps for the signed-in user. Only an "OK" status builds the screen; any other
     * status shows the server's msg as a toast, and a null result shows a generic error.
     */
    private fun getPageData() {
        AppUtils.showLoading(loadingDialog)
        XApi.getRedemptionStepsData(this, userAccount.userId, object : XApi.XApiCallback<RedemptionStepResponseModel> {
            override fun onCompleted(result: RedemptionStepResponseModel?, api: XApi?) {
                AppUtils.hideLoading(loadingDialog)
                if (result != null) {
                    if (result.status == "OK") {
                        setupView(result)
                    } else {
                        Toast.makeText(this@MastercardRedemptionStatusActivity, result.msg, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this@MastercardRedemptionStatusActivity, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show()
                }
            }

            override fun onError(e: Exception?, api: XApi?) {
                AppUtils.hideLoading(loadingDialog)
                e?.printStackTrace()
                Toast.makeText(this@MastercardRedemptionStatusActivity, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Reads the banner of the session's featured card. Each text or image field is set and shown
     * when it is non-empty and hidden otherwise. The colours are read with Color.parseColor, for
     * example "#112233", and fall back to deep_darker_gray for the background and white for the
     * sub-description text.
     */
    private fun setupBanner() {
        val featureCard = session.featuredCard
        if (!featureCard.data.banner.icon.isNullOrEmpty()) {
            XImage.with(this).load(featureCard.data.banner.icon).into(findViewById<ImageView>(R.id.ivFeatureIcon))
            findViewById<ImageView>(R.id.ivFeatureIcon).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivFeatureIcon).visibility = View.GONE
        }

        if (!featureCard.data.banner.title.isNullOrEmpty()) {
            // Title and description pass through parseHtmlString so that markup in them renders.
            // The sub-description below is set as plain text.
            findViewById<TextView>(R.id.tvFeatureTitle).text = AppUtils.parseHtmlString(featureCard.data.banner.title)
            findViewById<TextView>(R.id.tvFeatureTitle).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvFeatureTitle).visibility = View.GONE
        }

        if (!featureCard.data.banner.desc.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvFeatureDescription).text = AppUtils.parseHtmlString(featureCard.data.banner.desc)
            findViewById<TextView>(R.id.tvFeatureDescription).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvFeatureDescription).visibility = View.GONE
        }

        if (!featureCard.data.banner.bg_color.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llFeatureMainLayout).setBackgroundColor(Color.parseColor(featureCard.data.banner.bg_color))
        } else {
            findViewById<LinearLayout>(R.id.llFeatureMainLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.deep_darker_gray))
        }

        // The text colour is applied even when the sub-description ends up hidden below.
        if (!featureCard.data.banner.text_color.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvFeatureSubDescription).setTextColor(Color.parseColor(featureCard.data.banner.text_color))
        } else {
            findViewById<TextView>(R.id.tvFeatureSubDescription).setTextColor(ContextCompat.getColor(this, R.color.white))
        }

        if (!featureCard.data.banner.sub_desc.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvFeatureSubDescription).text = featureCard.data.banner.sub_desc
            findViewById<TextView>(R.id.tvFeatureSubDescription).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvFeatureSubDescription).visibility = View.GONE
        }

        if (!featureCard.data.banner.img.isNullOrEmpty()) {
            XImage.with(this).load(featureCard.data.banner.img).into(findViewById<ImageView>(R.id.ivFeatureImage))
            findViewById<ImageView>(R.id.ivFeatureImage).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivFeatureImage).visibility = View.GONE
        }
    }

    /**
     * Seeds the checkout with the redemption id, the allowed and updated countries and the saved
     * address. The step list, the step description and the next button are then filled from the
     * same result.
     */
    private fun setupView(result: RedemptionStepResponseModel) {
        checkout = XCheckout.getInstanceFor(XCheckout.CheckoutMode.Redemption)
        checkout?.let {
            it.setRedemptionId(result.redemption_id)
            it.setAllowedShippingCountries(result.allowed_countries)
            it.setUpdatedShippingCountries(result.updated_countries)
            // With no saved address, the checkout keeps whatever shipping fields getInstanceFor
            // returned. Each setter here is called with false.
            result.address?.let { addresss ->
                it.setShippingCountryId(addresss.country, false)
                it.setCountryShippingPriceId(addresss.country_shipping_price_id, false)
                it.setShippingFullName(addresss.name, false)
                it.setShippingMobile(addresss.mobile, false)
                it.setShippingAddress1(addresss.address1, false)
                it.setShippingAddress2(addresss.address2, false)
                it.setShippingCity(addresss.city, false)
                it.setShippingState(addresss.state, false)
                it.setShippingPostal(addresss.postcode, false)
            }
        }
        // The adapter draws result.steps as a vertical list.
        val adapter = RedemptionStatusAdapter(this, result.steps)
        val layoutManager = LinearLayoutManager(this@MastercardRedemptionStatusActivity)
        findViewById<RecyclerView>(R.id.rv_mastercard_status).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_mastercard_status).adapter = adapter

        // The step description is hidden when button_desc is null or empty.
        result.button_desc.let {
            if(it.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvStepDescription).visibility = View.GONE
            }else {
                findViewById<TextView>(R.id.tvStepDescription).text = AppUtils.parseHtmlString(result.button_desc)
                findViewById<TextView>(R.id.tvStepDescription).visibility = View.VISIBLE
            }
        }

        result.button?.let { button ->
            findViewById<Button>(R.id.btnNext).text = button.title
            // A non-empty bg_color gives a filled button. On Lollipop and later, the
            // ripple_scheme_rounded drawable is tinted with that colour through an SRC colour
            // filter.
            if (button.bg_color.isNotEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    findViewById<Button>(R.id.btnNext)
                        .setBackgroundResource(R.drawable.ripple_scheme_rounded)
                    findViewById<Button>(R.id.btnNext)
                        .setBackgroundColor(Color.parseColor(result.button.bg_color))
                } else {
                    val drawable = getDrawable(R.drawable.ripple_scheme_rounded)
                    drawable?.colorFilter = PorterDuffColorFilter(Color.parseColor(result.button.bg_color), PorterDuff.Mode.SRC)
                    findViewById<Button>(R.id.btnNext).background = drawable
                }
            } else {
                // An empty bg_color gives an outlined button instead: a transparent fill, a 2dp
                // stroke in border_color and 6dp corners.
                val drawable = GradientDrawable()
                drawable.setColor(Color.TRANSPARENT)
                drawable.setStroke(AppUtils.dpToPx(2), Color.parseColor(result.button.border_color))
                drawable.cornerRadius = AppUtils.dpToPx(6).toFloat()
                findViewById<Button>(R.id.btnNext).background = drawable
            }
            // The text colour comes from button.text_color whichever style was chosen.
            findViewById<Button>(R.id.btnNext).setTextColor(Color.parseColor(button.text_color))
            findViewById<Button>(R.id.btnNext).visibility = View.VISIBLE
        }?: run {
            // With no button in the result, the next button is hidden, although the click listener
            // below is still attached.
            findViewById<Button>(R.id.btnNext).visibility = View.GONE
        }

        // When the result carries an info_popup, the click opens it with one listener per popup
        // button. Otherwise it redirects through result.button's redirect.
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // A popup button that is absent gets a null listener.
            result.info_popup?.let { popup ->
                val button1Listener = result.info_popup.button_1?.let { button1 ->
                    AppUtils.DialogOnclickListener {
                        // "0" only dismisses the popup. "ADDRESSPAGE" opens the address editor and
                        // leaves the popup open so updateAddress can rewrite it, and "APICALL"
                        // dismisses the popup before confirming the order. Any other value, or a
                        // null redirect, falls through to XAppRedirection.
                        button1.redirect?.let { action ->
                            when (action) {
                                "0" -> {
                                    dialog?.dismiss()
                                    return@DialogOnclickListener
                                }

                                "ADDRESSPAGE" -> {
                                    editAddressForUser()
                                    return@DialogOnclickListener
                                }

                                "APICALL" -> {
                                    dialog?.dismiss()
                                    confirmStarterPackOrder(result.order_id, result.redemption_id)
                                    return@DialogOnclickListener
                                }
                            }
                        }
                        XAppRedirection(this, button1.redirect).redirect()
                    }
                }

                val button2Listener = result.info_popup.button_2?.let { button2 ->
                    AppUtils.DialogOnclickListener {
                        // Handles button_2's redirect codes exactly as button_1's are handled
                        // above.
                        button2.redirect?.let { action ->
                            when (action) {
                                "0" -> {
                                    dialog?.dismiss()
                                    return@DialogOnclickListener
                                }

                                "ADDRESSPAGE" -> {
                                    editAddressForUser()
                                    return@DialogOnclickListener
                                }

                                "APICALL" -> {
                                    dialog?.dismiss()
                                    confirmStarterPackOrder(result.order_id, result.redemption_id)
                                    return@DialogOnclickListener
                                }
                            }
                        }
                        XAppRedirection(this, button2.redirect).redirect()
                    }
                }

                // Keeping the dialog lets the listeners dismiss it and lets updateAddress find its
                // tvMsg.
                dialog = AppUtils.showGenericInfoDialog(this, popup, button1Listener, button2Listener)
            }?: run {
                XAppRedirection(this, result.button?.redirect).redirect()
            }
        }
    }

    /**
     * Runs only when both a popup and a checkout exist and the popup is still showing. It fills
     * the HTML template from the checkout in the order name, address1 address2, city, postal
     * state, country, mobile. For example, N, 1 Main, Apt 2, Town, 12345, ST, C and 555 give
     * "N<br>1 Main Apt 2,<br>Town, 12345 ST,<br>C<br>555".
     */
    private fun updateAddress() {
        if (dialog != null && checkout != null) {
            if (dialog!!.isShowing) {
                val tvMsg = dialog!!.findViewById<TextView>(R.id.tvMsg)
                val msg = String.format("%s<br>%s %s,<br>%s, %s %s,<br>%s<br>%s",
                    checkout!!.shippingFullName,
                    checkout!!.shippingAddress1,
                    checkout!!.shippingAddress2,
                    checkout!!.shippingCity,
                    checkout!!.shippingPostal,
                    checkout!!.shippingState,
                    checkout!!.shippingCountry,
                    checkout!!.shippingMobile)
                // tvMsg is null when the popup's layout has no view with that id, and the text is
                // then left as it was.
                if(tvMsg != null) {
                    tvMsg.text = AppUtils.parseHtmlString(msg)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit, or any other request code, leaves the popup text unchanged.
        if (requestCode == editAddressRequestCode && resultCode == Activity.RESULT_OK) {
            updateAddress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupBanner looks up its views.
        setContentView(R.layout.activity_mastercard_redemption_status)
        // The loading dialog is created before getPageData, which shows it straight away.
        loadingDialog = AppUtils.createLoading(this)
        setupNavigationToolbar(getString(R.string.title_mastercard_redemption_status_txt))
        setupBanner()
        getPageData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // Adds the FAQ action that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.menu_faq, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the getInstanceFor call in setupView, so the checkout lasts exactly as long
        // as this screen.
        XCheckout.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the featured card's FAQ url and title in the in-app browser. A missing faq
            // passes nulls through the safe calls.
            R.id.action_faq -> XAppRedirection(this, XAppRedirection.Pages.WEB)
                .setWebUrl(session.featuredCard.data.faq?.url)
                .setWebPageName(session.featuredCard.data.faq?.title )
                .setUseInAppBrowser(true)
                .redirect()
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true marks the FAQ action as handled. Every other item returns the value from
        // super.
        return true
    }
}
