/*
 * Runs a screen where the user enters a 16-digit card number and an email and accepts terms, then
 * asks the backend whether they qualify and shows the reply. The card field's watcher regroups the
 * digits in fours and runs a mod-10 checksum. The email watcher and the agreement checkbox each
 * update their own flag, and validateTheFields enables the verify button only when all three flags
 * are true. checkEligibility sends the data through XApi and hands the reply to
 * showEligibilityResultScreen, which swaps the form panel for a result panel; from there the
 * proceed button either redeems a data plan or opens GetStarterPackActivity. onBackPressed reads
 * isUserEligible and the form panel's visibility to choose between an exit dialog and returning to
 * the form.
 */
package com.garvivex.mastercard

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.garvivex.BaseActivity
import com.garvivex.R
import com.garvivex.core.AppUtils
import com.garvivex.core.ClickSpan
import com.garvivex.core.XApi
import com.garvivex.core.XAppRedirection
import com.garvivex.core.XImage
import com.garvivex.dataPlan.GetStarterPackActivity
import com.google.android.material.textfield.TextInputEditText

import java.io.Serializable

/**
 * Keeps the input form and the result panel in one layout and toggles their visibility, so showing
 * a result never starts a new screen and the form keeps its text underneath.
 */
class CheckEligibilityActivity : BaseActivity() {

    /**
     * Last formatted text the card watcher wrote into the field; starts empty. It is both the
     * re-entry guard, because writing the text fires the watcher again, and the text put back when
     * input grows past 16 digits.
     */
    private var current = ""

    private lateinit var loadingDialog: AlertDialog
    /**
     * Set true only when exactly 16 digits pass checkLuhn, and reset to false by every card edit
     * of at most 16 digits.
     */
    private var mastercardNuValidity = false
    /**
     * Result of the platform email pattern applied to the latest email text.
     */
    private var emailAddressValidity = false
    /**
     * Mirrors the agreement checkbox; only its change listener writes it.
     */
    private var agreementStatus = false
    /**
     * True after a reply with status "OK". onBackPressed reads it to offer the exit dialog instead
     * of returning to the form.
     */
    private var isUserEligible = false

    /**
     * Terms text handed to ClickSpan.clickifyHref; empty when the launching intent has no "tnc"
     * extra.
     */
    private var tncUrl = ""
    /**
     * Copied from the featured card's isCheck_mc flag in setupBanner.
     */
    private var checkMc = false

    /**
     * On the form, or after an eligible reply, back asks through the exit dialog before finishing.
     * On a non-eligible result panel it hides the result and shows the form again so the user can
     * change the input and retry.
     */
    override fun onBackPressed() {
        if (isUserEligible || findViewById<LinearLayout>(R.id.ll_eligibilityVerify).visibility == View.VISIBLE) {
            AppUtils.showExitModuleDialog(this, getString(R.string.title_check_mastercard_eligibility_txt)) {
                it.dismiss()
                finish()
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_eligibilitySuccess).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_eligibility_bottom_Next_layout).visibility = View.GONE

            // The fields keep their text and the three flags are untouched, so the verify button
            // comes back in the same state it had before verifying.
            findViewById<LinearLayout>(R.id.ll_eligibilityVerify).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_eligibility_bottom_verify_layout).visibility = View.VISIBLE
        }
    }

    /**
     * loadingDialog must exist before setupView, since the verify handler shows it, and tncUrl
     * must be read first because setupView passes it to ClickSpan.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_eligibility)
        loadingDialog = AppUtils.createLoading(this)
        setupNavigationToolbar(getString(R.string.title_check_mastercard_eligibility_txt))
        tncUrl = intentExtras.getString("tnc") ?: ""
        setupView()
    }

    /**
     * Adds the FAQ item and returns true so the menu is displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_faq, menu)
        return true
    }

    /**
     * The FAQ item opens the featured card's FAQ url and title in the in-app browser; both come
     * through a nullable faq entry. Any other item is handled by the base class and its result
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_faq) {
            XAppRedirection(this, XAppRedirection.Pages.WEB)
                .setWebUrl(session.featuredCard.data.faq?.url)
                .setWebPageName(session.featuredCard.data.faq?.title)
                .setUseInAppBrowser(true).redirect()
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Sets texts and the banner, then attaches the card and email watchers, the terms link, the
     * checkbox and the verify button. The email watcher is attached before the account email is
     * prefilled, so the prefilled address is validated by the watcher.
     */
    private fun setupView() {
        setupBanner()
        //title
        val stepDescriptionTxt: CharSequence = getText(R.string.txt_mastercard_check_eligibility_title)
        findViewById<TextView>(R.id.tvEligibilityCheckTitle).text = stepDescriptionTxt

        //warning
        val stepWarningTxt: CharSequence = getText(R.string.txt_mastercard_check_eligibility_warning)
        findViewById<TextView>(R.id.tvEligibilityCheckWarning).text = stepWarningTxt

        //Unlock_phone_notice text
        val fullTxt = String.format("%s ", getText(R.string.txt_mastercard_unlock_phone_notice))
        val myspannable: Spannable = SpannableString(fullTxt)
        val myIcon = ContextCompat.getDrawable(this, R.drawable.ic_circle_question)
        if (myIcon != null) {
            val width = myIcon.intrinsicWidth
            val height = myIcon.intrinsicHeight
            // Sets bounds to the icon's natural size; a drawable fetched this way has empty
            // bounds, and the span would draw nothing without them.
            myIcon.setBounds( /* left = */0,  /* top = */
                0,  /* right = */width,  /* bottom = */
                height
            )
            val imageSpan = ImageSpan(myIcon, ImageSpan.ALIGN_BASELINE)
            // Covers only the final space. If the drawable cannot be loaded, the notice is shown
            // as plain text with the trailing space.
            myspannable.setSpan(
                imageSpan,
                myspannable.length - 1,
                myspannable.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.tvEligibilityPhoneUnlockNotice).text = myspannable

        // Tapping anywhere on the notice, not only on the icon, opens
        // PhoneUnlockInstructionActivity.
        findViewById<TextView>(R.id.tvEligibilityPhoneUnlockNotice).setOnClickListener {
            startActivity(Intent(this, PhoneUnlockInstructionActivity::class.java))
        }

        //
        //----------------------- 16 Digit edit text ------------------------------------------
        //
        findViewById<TextInputEditText>(R.id.et_eligibility16Digit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Strips the text to digits, regroups it and rewrites the field. Example: pasting
            // "1234-5678-9012-3456" gives cleanString "1234567890123456", which is written back as
            // "1234 5678 9012 3456" and then checksummed.
            override fun afterTextChanged(s: Editable?) {
                // The replace call below fires this watcher again with the text it just wrote;
                // this comparison ends that second pass, so formatting cannot loop.
                if (s.toString() == current) {
                    return
                }

                // Remove all non-digit characters from the input
                val cleanString = s.toString().replace("[^\\d]".toRegex(), "")

                // Reformat only while at most 16 digits are entered; otherwise the previous text is restored
                if (cleanString.length <= 16) {
                    // Any accepted edit invalidates the earlier check; the button returns only
                    // through checkMastercardValidity and validateTheFields once the number is
                    // complete again.
                    disableVerifyButton()
                    mastercardNuValidity = false
                    // Add a blank space after every 4 digits
                    val formattedString = StringBuilder()
                    for (i in cleanString.indices) {
                        // A space goes before indexes 4, 8 and 12, so 16 digits become four groups
                        // of 19 characters in all, and 5 digits become "1234 5".
                        if (i % 4 == 0 && i > 0) {
                            formattedString.append(" ")
                        }
                        formattedString.append(cleanString[i])
                    }

                    current = formattedString.toString()
                    // Drops the editable's input filters so none of them can alter the formatted
                    // string written next.
                    s?.filters = arrayOfNulls<InputFilter>(0)
                }
                // With more than 16 digits current was left unchanged, so this restores the last
                // accepted text. Typing a 17th digit keeps "1234 5678 9012 3456", and pasting 20
                // digits into an empty field leaves it empty; in both cases the validity flag and
                // button keep their prior state.
                s?.replace(0, s.length, current, 0, current.length)

                // Check the Mastercard validity only if exactly 16 digits are entered
                if (cleanString.length == 16) {
                    // Called only when exactly 16 digits are present. Shorter input never reaches
                    // the check, and mastercardNuValidity stays false as set above.
                    checkMastercardValidity(cleanString)
                }
            }
        })

        //
        //----------------------- Email edit text ------------------------------------------
        //
        findViewById<TextInputEditText>(R.id.et_eligibilityEmail).addTextChangedListener(object : TextWatcher {
            // Every email edit disables the button first. afterTextChanged re-enables it only when
            // the address and both other flags are valid, so an invalid address leaves it
            // disabled.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                disableVerifyButton()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkEmailValidity(s.toString())
            }

        })
        // setText fires the email watcher above, so a stored account email is validated at once.
        if (userAccount.hasEmail()) {
            findViewById<TextInputEditText>(R.id.et_eligibilityEmail).setText(userAccount.userEmail)
        }
        // The callback receives a url and title from the agreement text and opens them in the
        // in-app browser.
        ClickSpan.clickifyHref(
            findViewById<TextView>(R.id.txt_eligibilityStepAgreement),
            tncUrl, false
        ) { url, title ->
            XAppRedirection(this, XAppRedirection.Pages.WEB)
                .setWebUrl(url)
                .setWebPageName(title)
                .setUseInAppBrowser(true).redirect()
        }
        //
        //----------------------- Agreement check box ------------------------------------------
        //
        findViewById<AppCompatCheckBox>(R.id.cb_eligibilityStepAgreement).setOnCheckedChangeListener { _, isChecked ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Green when checked, dark grey otherwise; the tint list is set only from API 21,
                // and older versions keep their default look.
                val tintColor = if (isChecked) {
                    "#00C99B"
                } else {
                    "#323B51"
                }

                findViewById<AppCompatCheckBox>(R.id.cb_eligibilityStepAgreement).buttonTintList =
                    ColorStateList.valueOf(Color.parseColor(tintColor))
            }

            // Every toggle re-runs the full three-way check, so unticking the box disables the
            // button even with a valid number and email.
            agreementStatus = isChecked
            validateTheFields(mastercardNuValidity, emailAddressValidity, agreementStatus)
        }
        //
        //----------------------- Verify button ------------------------------------------
        //

        findViewById<Button>(R.id.btnVerify).setOnClickListener {
            // checkEligibility reads the fields itself, so closing the keyboard afterwards does
            // not affect the request.
            checkEligibility()
            closeSoftKeyboard()
        }

    }

    /**
     * Fills the banner from session.featuredCard. Each text or image view is shown only when its
     * field is non-empty, and the background and text colors fall back to resource colors when
     * their strings are blank.
     */
    private fun setupBanner() {
        val featuredCard = session.featuredCard
            checkMc = featuredCard.data.isCheck_mc
            if (!featuredCard.data.banner.icon.isNullOrEmpty()) {
                XImage.with(this).load(featuredCard.data.banner.icon).into(findViewById<ImageView>(R.id.ivFeatureIcon))
                findViewById<ImageView>(R.id.ivFeatureIcon).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivFeatureIcon).visibility = View.GONE
            }
            if (!featuredCard.data.banner.title.isNullOrEmpty()) {
                // Title and description are rendered as HTML through AppUtils.parseHtmlString,
                // while sub_desc below is set as plain text.
                findViewById<TextView>(R.id.tvFeatureTitle).text = AppUtils.parseHtmlString(featuredCard.data.banner.title)
                findViewById<TextView>(R.id.tvFeatureTitle).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvFeatureTitle).visibility = View.GONE
            }
            if (!featuredCard.data.banner.desc.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvFeatureDescription).text = AppUtils.parseHtmlString(featuredCard.data.banner.desc)
                findViewById<TextView>(R.id.tvFeatureDescription).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvFeatureDescription).visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.llFeatureMainLayout).setBackgroundColor(if (!featuredCard.data.banner.bg_color.isNullOrEmpty()) Color.parseColor(featuredCard.data.banner.bg_color) else ContextCompat.getColor(this, R.color.deep_darker_gray)
            )
            // text_color applies only to the sub-description view, not to the title or
            // description.
            findViewById<TextView>(R.id.tvFeatureSubDescription).setTextColor(if (!featuredCard.data.banner.text_color.isNullOrEmpty()) Color.parseColor(featuredCard.data.banner.text_color) else ContextCompat.getColor(this, R.color.white)
            )
            if (!featuredCard.data.banner.sub_desc.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvFeatureSubDescription).text = featuredCard.data.banner.sub_desc
                findViewById<TextView>(R.id.tvFeatureSubDescription).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvFeatureSubDescription).visibility = View.GONE
            }
            if (!featuredCard.data.banner.img.isNullOrEmpty()) {
                XImage.with(this).load(featuredCard.data.banner.img).into(findViewById<ImageView>(R.id.ivFeatureImage))
                findViewById<ImageView>(R.id.ivFeatureImage).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivFeatureImage).visibility = View.GONE
            }
    }

    /**
     * Background and enabled state are switched together so the button looks enabled only when it
     * can be tapped.
     */
    private fun enableVerifyButton() {
        findViewById<Button>(R.id.btnVerify).setBackgroundResource(R.drawable.ripple_scheme_solid_red)
        findViewById<Button>(R.id.btnVerify).isEnabled = true
    }

    private fun disableVerifyButton() {
        findViewById<Button>(R.id.btnVerify).setBackgroundResource(R.drawable.solid_rounded_corner_lightgray_button)
        findViewById<Button>(R.id.btnVerify).isEnabled = false
    }

    /**
     * Only a valid address calls validateTheFields; an invalid one relies on the disable already
     * done in beforeTextChanged.
     */
    private fun checkEmailValidity(emailAddress: String) {
        emailAddressValidity = Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()
        if (emailAddressValidity) {
            validateTheFields(mastercardNuValidity, emailAddressValidity, agreementStatus)
        }
    }

    /**
     * Colors the digits black or red by the checksum result. Only a pass sets the flag and re-runs
     * validateTheFields, passing true directly since the flag was just set.
     */
    private fun checkMastercardValidity(cardNumber: String) {
        if (checkLuhn(cardNumber)) {
            findViewById<TextInputEditText>(R.id.et_eligibility16Digit).setTextColor(Color.BLACK)
            mastercardNuValidity = true
            validateTheFields(true, emailAddressValidity, agreementStatus)
        } else {
            findViewById<TextInputEditText>(R.id.et_eligibility16Digit).setTextColor(Color.RED)
            mastercardNuValidity = false
        }
    }

    /**
     * Walks the digits from the right and doubles every second one, adding a two-digit doubled
     * value as the sum of its digits; the number passes when the total is a multiple of 10.
     * Example: "0000000000000018" adds 8, then 1 doubled to 2, total 10, so it passes; with a
     * final 7 the total is 9 and it fails.
     */
    private fun checkLuhn(cardNo: String): Boolean {
        var nSum = 0
        var isSecond = false
        for (i in cardNo.length - 1 downTo 0) {
            // Subtracting the code of '0' turns the characters '0' through '9' into 0 through 9.
            var d = cardNo[i].code - '0'.code

            if (isSecond) d *= 2

            // We add two digits to handle
            // cases that make two digits
            // after doubling
            nSum += d / 10
            nSum += d % 10
            isSecond = !isSecond
        }
        return nSum % 10 == 0
    }

    /**
     * Takes the three flags as arguments instead of reading the fields; callers pass the current
     * fields. The verify button is enabled only when all three are true and disabled otherwise.
     */
    private fun validateTheFields(
        mastercardNuValidity: Boolean,
        emailAddressValidity: Boolean,
        agreementStatus: Boolean
    ) {
        if (mastercardNuValidity && emailAddressValidity && agreementStatus) {
            enableVerifyButton()
        } else {
            disableVerifyButton()
        }
    }

    /**
     * Removes the spaces the card watcher inserted before passing the digits to
     * AppUtils.encode5t2FTS. The encoded value, not the digits, is sent together with the email as
     * typed, the user id, the active device id and the app version.
     */
    private fun checkEligibility() {
        // Both callbacks below hide this dialog before doing anything else.
        AppUtils.showLoading(loadingDialog)
        val userId = userAccount.userId
        //replace empty space in mastercard numbers
        val mastercardNumber: String =
            findViewById<TextInputEditText>(R.id.et_eligibility16Digit).text.toString()
                .replace("\\s".toRegex(), "")
        val encryptedMastercardNumber = AppUtils.encode5t2FTS(mastercardNumber)
        val email = findViewById<TextInputEditText>(R.id.et_eligibilityEmail).text.toString()
        val activeDeviceId = session.deviceInfo.activeDeviceId
        val versionCode = session.deviceInfo.appVersion
        XApi.checkMastercardEligibility(
            this,
            userId,
            encryptedMastercardNumber,
            email,
            activeDeviceId,
            versionCode,
            object : XApi.XApiCallback<MastercardEligibilityResponseModel> {
                override fun onCompleted(
                    result: MastercardEligibilityResponseModel?,
                    api: XApi?
                ) {
                    AppUtils.hideLoading(loadingDialog)
                    // A null result shows a generic error toast and leaves the form on screen.
                    if (result != null) {
                        // Only the exact status "OK" counts as eligible; any other status still
                        // opens the result panel, in its failure layout.
                        if (result.status == "OK") {
                            isUserEligible = true
                        } else {
                            isUserEligible = false
                        }
                        showEligibilityResultScreen(result)
                    } else {
                        Toast.makeText(
                            this@CheckEligibilityActivity,
                            this@CheckEligibilityActivity.getString(R.string.error_intent_extra),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // A failed call prints the stack trace, shows a toast and keeps the form as it was
                // so the user can retry.
                override fun onError(e: Exception?, api: XApi?) {
                    AppUtils.hideLoading(loadingDialog)
                    e?.let { it.printStackTrace() }

                    Toast.makeText(
                        this@CheckEligibilityActivity,
                        this@CheckEligibilityActivity.getString(R.string.error_reaching_service),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
    }

    /**
     * Replaces the form with the result panel, then fills it from the reply: an "OK" status shows
     * a check icon with title, description and a proceed button, while any other status shows a
     * cross icon, msg as description and an optional button styled by the reply.
     */
    private fun showEligibilityResultScreen(result: MastercardEligibilityResponseModel) {
        findViewById<LinearLayout>(R.id.ll_eligibilityVerify).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_eligibility_bottom_verify_layout).visibility = View.GONE

        findViewById<LinearLayout>(R.id.ll_eligibilitySuccess).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_eligibility_bottom_Next_layout).visibility = View.VISIBLE

        if (result.status == "OK") {
            findViewById<ImageView>(R.id.ivEligibilityStatusIcon).setImageResource(R.drawable.ic_radio_checked_outline)
            //set title
            if (!result.title.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvEligiblityResponseTitle).text = AppUtils.parseHtmlString(result.title)
                findViewById<TextView>(R.id.tvEligiblityResponseTitle).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvEligiblityResponseTitle).visibility = View.GONE
            }

            //set desc
            if (!result.desc.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvEligiblityResponseDescription).text = AppUtils.parseHtmlString(result.desc)
                findViewById<TextView>(R.id.tvEligiblityResponseDescription).visibility = View.VISIBLE

            } else {
                findViewById<TextView>(R.id.tvEligiblityResponseDescription).visibility = View.GONE
            }

            //setButton_desc
            if (!result.button_desc.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvEligiblityProceedBtnDesc).text = AppUtils.parseHtmlString(result.button_desc)
                findViewById<TextView>(R.id.tvEligiblityProceedBtnDesc).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvEligiblityProceedBtnDesc).visibility = View.GONE
            }

            //set button title
            findViewById<Button>(R.id.btnEligiblityProceedButton).visibility = View.VISIBLE
            // Falls back to the txt_proceed string when the reply has no button title.
            findViewById<Button>(R.id.btnEligiblityProceedButton).text = if (result.button_title.isNullOrEmpty()) getString(R.string.txt_proceed) else result.button_title

            findViewById<Button>(R.id.btnEligiblityProceedButton).setOnClickListener {
                // Users who already have a starter pack redeem the plan here; others go to
                // GetStarterPackActivity with redemption_id as an extra.
                if (result.have_starter_pack){
                    redeemTheDataPlan(result.redemption_id)
                } else {
                    val intent = Intent(this, GetStarterPackActivity::class.java)
                    intent.putExtra("redemption_id", result.redemption_id)
                    startActivity(intent)
                }
            }
        } else {
            findViewById<ImageView>(R.id.ivEligibilityStatusIcon).setImageResource(R.drawable.ic_circle_cross_outline)

            //set title
            //setDefault
            findViewById<TextView>(R.id.tvEligiblityResponseTitle).visibility = View.GONE

            //set desc
            if (!result.msg.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvEligiblityResponseDescription).text = AppUtils.parseHtmlString(result.msg)
                findViewById<TextView>(R.id.tvEligiblityResponseDescription).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvEligiblityResponseDescription).visibility = View.GONE
            }

            //setButton_desc
            //set default
            findViewById<TextView>(R.id.tvEligiblityProceedBtnDesc).visibility = View.GONE

            //set button title
            if (result.button == null) {
                // Without a button object the proceed button is hidden and the method returns
                // before any styling or click listener is set.
                findViewById<Button>(R.id.btnEligiblityProceedButton).visibility = View.GONE
                return
            }
            findViewById<Button>(R.id.btnEligiblityProceedButton).text = result.button!!.title

            // A non-empty bg_color fills the button; otherwise it gets a transparent shape with a
            // 2 dp border in border_color and 6 dp corners.
            if (result.button!!.bg_color.isNotEmpty()) {
                // Below API 21 setBackgroundColor replaces the ripple drawable set just before;
                // from API 21 the ripple drawable is kept and colored through a SRC-mode color
                // filter.
                if (Build.VERSION.SDK_INT < 21) {
                    findViewById<Button>(R.id.btnEligiblityProceedButton).setBackgroundResource(R.drawable.ripple_scheme_rounded)
                    findViewById<Button>(R.id.btnEligiblityProceedButton).setBackgroundColor(Color.parseColor(result.button!!.bg_color))
                } else {
                    val btnBackground = getDrawable(R.drawable.ripple_scheme_rounded)
                    btnBackground?.colorFilter =
                        PorterDuffColorFilter(Color.parseColor(result.button!!.bg_color), PorterDuff.Mode.SRC)
                    findViewById<Button>(R.id.btnEligiblityProceedButton).background = btnBackground
                }
            } else {
                val shape = GradientDrawable()
                shape.setColor(Color.TRANSPARENT)
                shape.setStroke(AppUtils.dpToPx(2), Color.parseColor(result.button!!.border_color))
                shape.cornerRadius = AppUtils.dpToPx(6).toFloat()
                findViewById<Button>(R.id.btnEligiblityProceedButton).background = shape
            }
            findViewById<Button>(R.id.btnEligiblityProceedButton).setTextColor(Color.parseColor(result.button!!.text_color))
            findViewById<Button>(R.id.btnEligiblityProceedButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnEligiblityProceedButton).setOnClickListener {
                // The target page comes from the reply's redirect value. For contact support, a
                // screenshot of this screen is attached as a byte array under "screenshot".
                val redirection = XAppRedirection(this, result.button!!.redirect)
                if (redirection.redirectPage == XAppRedirection.Pages.CONTACT_SUPPORT) {
                    redirection.addExtra(
                        "screenshot",
                        AppUtils.bitmapToByteArray(AppUtils.takeScreenshot(this)) as Serializable
                    ).redirect()
                } else {
                    redirection.redirect()
                }
            }
        }

    }

    /**
     * Redeems the plan for the reply's redemption_id. An "OK" reply with an empty msg goes
     * straight to the button's redirect, an "OK" with a message shows the success popup with that
     * button, and any other status shows the failure popup with msg.
     */
    private fun redeemTheDataPlan(redemptionId: Int) {
        AppUtils.showLoading(loadingDialog)

        XApi.redeemTheDataPlan(
            this,
            userAccount.userId,
            redemptionId,
            object : XApi.XApiCallback<StatusButtonMsg> {
                override fun onCompleted(result: StatusButtonMsg?, api: XApi?) {
                    AppUtils.hideLoading(loadingDialog)
                    if (result != null) {
                        if (result.status == "OK") {
                            // A redirect built from a null button is passed on as null, since the
                            // button is read through a safe call.
                            if (result.msg.isEmpty()){
                                XAppRedirection(this@CheckEligibilityActivity, result.button?.redirect).redirect()
                            } else {
                                AppUtils.showSuccessfulPopup(this@CheckEligibilityActivity, result.msg, result.button)
                            }
                        } else {
                            AppUtils.showUnSuccessfulPopup(this@CheckEligibilityActivity, result.msg)
                        }
                    } else {
                        Toast.makeText(
                            this@CheckEligibilityActivity,
                            this@CheckEligibilityActivity.getString(R.string.error_intent_extra),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // As in checkEligibility, the error path only hides the loading dialog and shows a
                // toast; the result panel stays visible for another attempt.
                override fun onError(e: Exception?, api: XApi?) {
                    AppUtils.hideLoading(loadingDialog)
                    e?.let { it.printStackTrace() }

                    Toast.makeText(
                        this@CheckEligibilityActivity,
                        this@CheckEligibilityActivity.getString(R.string.error_reaching_service),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
    }
}
