/*
 * Shows the phone unlock instructions for the current redemption and lets the user confirm that
 * the phone is unlocked. onCreate creates the loading dialog, sets the toolbar title and fills the
 * banner from the session's featured card. It then loads page data for the checkout's redemption
 * id. When that response has status "OK", setupView fills the unlock-type list and the text
 * fields, and wires the confirm button to a second API call whose response leads to a redirect or
 * a popup. Tapping a language in the list opens that language's url in the in-app web page.
 */
package com.garvivex.mastercard

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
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
import com.garvivex.core.XApi
import com.garvivex.core.XAppRedirection
import com.garvivex.core.XImage
import com.garvivex.core.xCheckout.XCheckout

class PhoneUnlockInstructionActivity : BaseActivity() {

    /**
     * Assigned in onCreate before getPageData runs; showLoading and hideLoading in getPageData
     * depend on that order, since reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadingDialog: AlertDialog
    /**
     * Obtained in Redemption mode when the activity object is built; its redemptionId is the id
     * used both to load the page and to confirm the unlock.
     */
    private val checkout = XCheckout.getInstanceFor(XCheckout.CheckoutMode.Redemption)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_unlock_instruction)

        loadingDialog = AppUtils.createLoading(this)
        setupNavigationToolbar(getString(R.string.title_phone_unlock_instructions_txt))
        setupBanner()
        // Runs after the layout is set, because the callbacks look up views in it.
        getPageData(checkout.redemptionId)
    }

    private fun getPageData(rId: Int) {
        // Every callback path hides the dialog again, so it closes after any response or error.
        AppUtils.showLoading(loadingDialog)
        XApi.getPhoneUnlockInstruction(this, rId, userAccount.userId, object : XApi.XApiCallback<MasterCardUnlockInstructionResponse> {
            override fun onCompleted(result: MasterCardUnlockInstructionResponse?, api: XApi?) {
                AppUtils.hideLoading(loadingDialog)

                if (result != null) {
                    // Only the exact string "OK" counts as success; any other status shows
                    // result.msg in a toast, and setupView is not called, so the list gets no
                    // adapter and the confirm button gets no listener.
                    if (result.status == "OK") {
                        setupView(rId, result)
                    } else {
                        Toast.makeText(
                            this@PhoneUnlockInstructionActivity,
                            result.msg,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    // A null result with no exception falls back to the error_intent_extra message
                    // rather than a server message.
                    Toast.makeText(
                        this@PhoneUnlockInstructionActivity,
                        R.string.error_intent_extra,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onError(exception: Exception?, api: XApi?) {
                AppUtils.hideLoading(loadingDialog)
                // The stack trace is only printed; the screen keeps whatever the banner setup
                // showed.
                exception?.printStackTrace()
                Toast.makeText(this@PhoneUnlockInstructionActivity, getString(R.string.error_reaching_service),
                    Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Each banner field is shown only when non-null and non-empty, and hidden otherwise. Colors
     * fall back to the deep_darker_gray and white resources. A non-empty bg_color or text_color
     * must be a form that Color.parseColor accepts, such as "#RRGGBB", because parseColor throws
     * IllegalArgumentException on other strings.
     */
    private fun setupBanner() {
        val featuredCard = session.featuredCard

        if(!featuredCard.data.banner.icon.isNullOrEmpty()) {
            XImage.with(this).load(featuredCard.data.banner.icon).into(findViewById<ImageView>(R.id.ivFeatureIcon))
            findViewById<ImageView>(R.id.ivFeatureIcon).visibility = View.VISIBLE
        } else
            findViewById<ImageView>(R.id.ivFeatureIcon).visibility = View.GONE
        if(!featuredCard.data.banner.title.isNullOrEmpty()){
            findViewById<TextView>(R.id.tvFeatureTitle).text = AppUtils.parseHtmlString(featuredCard.data.banner.title)
            findViewById<TextView>(R.id.tvFeatureTitle).visibility = View.VISIBLE
         } else
            findViewById<TextView>(R.id.tvFeatureTitle).visibility = View.GONE
        if(!featuredCard.data.banner.desc.isNullOrEmpty()){
             findViewById<TextView>(R.id.tvFeatureDescription).text = AppUtils.parseHtmlString(featuredCard.data.banner.desc)
            findViewById<TextView>(R.id.tvFeatureDescription).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.tvFeatureDescription).visibility = View.GONE
        if(!featuredCard.data.banner.bg_color.isNullOrEmpty())
            findViewById<LinearLayout>(R.id.llFeatureMainLayout).setBackgroundColor(Color.parseColor(featuredCard.data.banner.bg_color))
        else
            findViewById<LinearLayout>(R.id.llFeatureMainLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.deep_darker_gray))
        // The text color is applied even when sub_desc is empty and its view ends up hidden.
        if(!featuredCard.data.banner.text_color.isNullOrEmpty())
            findViewById<TextView>(R.id.tvFeatureSubDescription).setTextColor(Color.parseColor(featuredCard.data.banner.text_color))
        else
            findViewById<TextView>(R.id.tvFeatureSubDescription).setTextColor(ContextCompat.getColor(this, R.color.white))
        if(!featuredCard.data.banner.sub_desc.isNullOrEmpty()){
             // sub_desc is set as plain text, while title and desc go through parseHtmlString.
             findViewById<TextView>(R.id.tvFeatureSubDescription).text = featuredCard.data.banner.sub_desc
            findViewById<TextView>(R.id.tvFeatureSubDescription).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.tvFeatureSubDescription).visibility = View.GONE
        if(!featuredCard.data.banner.img.isNullOrEmpty()) {
            XImage.with(this).load(featuredCard.data.banner.img).into(findViewById<ImageView>(R.id.ivFeatureImage))
            findViewById<ImageView>(R.id.ivFeatureImage).visibility = View.VISIBLE
        }
        else
            findViewById<ImageView>(R.id.ivFeatureImage).visibility = View.GONE
    }

    /**
     * Passed to the adapter in setupView. Each language tap opens a new in-app web page with the
     * instructions title and refresh turned off.
     */
    private val listener = object : InstructionLanguageClickListener {
        override fun onClickLanguage(view: View?, language: MasterCardInstructionLanguages) {
            val launch = XAppRedirection(this@PhoneUnlockInstructionActivity, XAppRedirection.Pages.WEB)
            launch.setWebUrl(language.url, getString(R.string.title_phone_unlock_instructions_txt),true)
            launch.setDisableRefreshInAppBrowser(true)
            launch.redirect()
        }
    }

    /**
     * Called only for an "OK" page response. It fills the list and the texts, hides any empty
     * field, and binds the confirm action to the same rId that was used to load the page.
     */
    private fun setupView(rId: Int, result: MasterCardUnlockInstructionResponse) {
        // The adapter receives the response's unlock_type data together with the shared language
        // listener.
        val adapter = UnlockInstructionTypeAdapter(this , result.unlock_type , listener)
        val layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rv_unlockInstruction).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_unlockInstruction).adapter = adapter

        if(!result.note.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvPhoneLockDescription).text = AppUtils.parseHtmlString(result.note)
            findViewById<TextView>(R.id.tvPhoneLockDescription).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.tvPhoneLockDescription).visibility = View.GONE
        if(!result.title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_unlockInstructionTitle).text = result.title
            findViewById<TextView>(R.id.tv_unlockInstructionTitle).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.tv_unlockInstructionTitle).visibility = View.GONE
        if(!result.desc.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvUnlockInstructionDescription).text = AppUtils.parseHtmlString(result.desc)
            findViewById<TextView>(R.id.tvUnlockInstructionDescription).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.tvUnlockInstructionDescription).visibility = View.GONE
        if(!result.button_desc.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvConfirmPhoneUnlockedDesc).text = AppUtils.parseHtmlString(result.button_desc)
            findViewById<TextView>(R.id.tvConfirmPhoneUnlockedDesc).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.tvConfirmPhoneUnlockedDesc).visibility = View.GONE
        if(!result.button_title.isNullOrEmpty()) {
            findViewById<Button>(R.id.btnConfirmPhoneUnlocked).text = result.button_title
            findViewById<Button>(R.id.btnConfirmPhoneUnlocked).visibility = View.VISIBLE
        } else
            findViewById<Button>(R.id.btnConfirmPhoneUnlocked).visibility = View.GONE

        // A redemption id of zero or less hides the verify section. For example, rId 0 gives GONE
        // and rId 12 gives VISIBLE.
        findViewById<LinearLayout>(R.id.llVerifyUnlocked).visibility = if(rId <= 0) View.GONE else View.VISIBLE

        // The listener is attached even when button_title is empty and the button is hidden. Every
        // tap sends a new confirm request, and no loading dialog is shown while it runs.
        findViewById<Button>(R.id.btnConfirmPhoneUnlocked).setOnClickListener {
            XApi.confirmPhoneUnlocked(this, userAccount.userId, rId, object : XApi.XApiCallback<StatusButtonMsg> {
                override fun onCompleted(result: StatusButtonMsg?, api: XApi?) {
                    if (result != null) {
                        if (result.status == "OK") {
                            // An empty message on success skips the popup and redirects straight
                            // to the button's redirect target. If button is null, null is passed
                            // to XAppRedirection.
                            if(result.msg.isEmpty()) {
                                XAppRedirection(this@PhoneUnlockInstructionActivity, result.button?.redirect).redirect()
                            } else {
                                // A non-empty message is shown in a success popup, which also
                                // receives the button.
                                AppUtils.showSuccessfulPopup(this@PhoneUnlockInstructionActivity, result.msg, result.button)
                            }
                        } else {
                            // Any status other than "OK" shows the server's message in the
                            // unsuccessful popup.
                            AppUtils.showUnSuccessfulPopup(this@PhoneUnlockInstructionActivity, result.msg)
                        }
                    } else {
                        Toast.makeText(
                            this@PhoneUnlockInstructionActivity,
                            getString(R.string.error_intent_extra),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // This path shows the generic service error but, unlike the page load, does not
                // print the exception.
                override fun onError(exception: Exception?, api: XApi?) {
                    Toast.makeText(this@PhoneUnlockInstructionActivity, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
