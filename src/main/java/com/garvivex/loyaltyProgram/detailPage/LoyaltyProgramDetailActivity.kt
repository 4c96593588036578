/*
 * Shows one loyalty program's detail screen from a JSON model passed in the intent, and lets the
 * user link or unlink a membership. onCreate parses the extra into the model and sets the toolbar
 * title. setupView then fills in the logo and description, and picks the linked or unlinked layout
 * by whether member_id is set. The model's single button is themed, and its action code sends
 * clicks either to a link request using the typed input or to a yes/no confirmation that leads to
 * an unlink request. Server replies open a popup; on success, closing it calls setupView again
 * with the returned model, or finishes the activity after an unlink that returned no model.
 */
package com.garvivex.loyaltyProgram.detailPage

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.garvivex.BaseActivity
import com.garvivex.R
import com.garvivex.core.AppUtils
import com.garvivex.core.XApi
import com.garvivex.loyaltyProgram.LoyaltyProgramDetailPageDataModel
import com.garvivex.loyaltyProgram.LoyaltyProgramLinkResponseModel
import com.garvivex.models.Dashboard.GenericButtonModel
import com.garvivex.models.GenericPopUpModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LoyaltyProgramDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_program_detail)

        // A missing extra or unparseable JSON gives null; the screen then uses the default title
        // and the unlinked layout, with the input and the button both hidden.
        val detailPageDataObject = getDetailPageObjectFromExtras()
        val title: String = detailPageDataObject?.title ?: getString(R.string.activity_loyalty_program_title)
        setupNavigationToolbar(title)
        setupView(detailPageDataObject)
    }

    private fun getDetailPageObjectFromExtras(): LoyaltyProgramDetailPageDataModel? {
        // Returns early when the extra is absent, so the parser is never handed null.
        val detailPageDataObjectJson = intentExtras.getString("loyaltyDetailPageObject") ?: return null
        return getDetailPageObjectFromJson(detailPageDataObjectJson)
    }

    private fun getDetailPageObjectFromJson(detailPageObjectJson: String) : LoyaltyProgramDetailPageDataModel? {
        // Any parse exception is swallowed and becomes null, which callers treat the same as a
        // missing extra.
        return try {
            val gson = Gson()
            val listType = object : TypeToken<LoyaltyProgramDetailPageDataModel>() {}.type
            gson.fromJson(detailPageObjectJson, listType)
        } catch (ex : Exception) {
            null
        }
    }

    private fun setupView(detailPageObject: LoyaltyProgramDetailPageDataModel?) {
        // load Image
        detailPageObject?.icon_url?.let {
            // Glide shows the loader drawable both while loading and on failure, so a bad URL
            // leaves the loader in place rather than an empty view.
            Glide.with(this).load(it)
                .placeholder(R.drawable.gif_loader)
                .error(R.drawable.gif_loader)
                .into(findViewById<ImageView>(R.id.ivProgramLogo))
            // The logo is made visible only when an icon URL exists.
            findViewById<ImageView>(R.id.ivProgramLogo).visibility = View.VISIBLE
        }

        // setup Description
        detailPageObject?.desc?.let {
            findViewById<TextView>(R.id.tvProgramDescription).text = AppUtils.parseHtmlString(it)
        }
        // The description view is made visible even when desc is null, keeping whatever text the
        // layout already had.
        findViewById<TextView>(R.id.tvProgramDescription).visibility = View.VISIBLE

        // check if user member Id exist, if it does its a linked user
        if(detailPageObject?.member_id != null) {
            // The model is passed as non-null here because member_id was read through it.
            showScreenForLinkedUser(detailPageObject)
        }else {
            showScreenForUnLinkedUser(detailPageObject)
        }
    }

    private fun showScreenForUnLinkedUser(detailPageObject: LoyaltyProgramDetailPageDataModel?) {

        // setupView can run again on these same views, so each branch sets the visibility of every
        // control itself.
        findViewById<Button>(R.id.btnProgramUnlink).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llProgramLinked).visibility = View.GONE

        // Without a placeholder title the input stays hidden, so a shown link button can never be
        // enabled by typing.
        detailPageObject?.placeholder_title?.let {
            findViewById<EditText>(R.id.etProgramInput).hint = it
            findViewById<EditText>(R.id.etProgramInput).visibility = View.VISIBLE
        } ?: run {
            findViewById<EditText>(R.id.etProgramInput).visibility = View.GONE
        }
        if(detailPageObject != null && detailPageObject.button != null) {
            // setup Button
            val linkButtonObj = detailPageObject.button!!
            findViewById<Button>(R.id.btnProgramLink).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnProgramLink).setThemeForButton(linkButtonObj)
            // Disabling after theming replaces the themed background with gray, so the button
            // starts disabled until text is typed.
            disableLinkButton()
            findViewById<EditText>(R.id.etProgramInput).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Whitespace-only text, e.g. "  ", trims to length 0 and keeps the button
                    // disabled; any other character re-themes and enables it.
                    if(s.toString().trim().length > 0) enableLinkButton(linkButtonObj) else disableLinkButton()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            // setup onClick CallBack

            findViewById<Button>(R.id.btnProgramLink).setOnClickListener {
                // member_id is null on this screen; the action code alone decides what the click
                // does.
                performProgramActionOnClick(linkButtonObj.action, detailPageObject.lp_id, detailPageObject.member_id)
            }
        } else {
            findViewById<Button>(R.id.btnProgramLink).visibility = View.GONE
        }
    }

    private fun showScreenForLinkedUser(detailPageObject: LoyaltyProgramDetailPageDataModel){
        // hide link part
        findViewById<EditText>(R.id.etProgramInput).visibility = View.GONE
        findViewById<Button>(R.id.btnProgramLink).visibility = View.GONE

        // setup unlink part
        detailPageObject.button?.let{ unlinkButtonObj ->
            findViewById<Button>(R.id.btnProgramUnlink).visibility = View.VISIBLE
            // The same button model serves as the unlink button here; its action code, not which
            // screen shows it, decides what a click does.
            findViewById<Button>(R.id.btnProgramUnlink).setThemeForButton(unlinkButtonObj)

            // setup unlink onClick callback
            findViewById<Button>(R.id.btnProgramUnlink).setOnClickListener{
                performProgramActionOnClick(unlinkButtonObj.action, detailPageObject.lp_id, detailPageObject.member_id)
            }
        } ?: run {
            findViewById<Button>(R.id.btnProgramUnlink).visibility = View.GONE
        }

        // The linked-status block is shown whether or not an unlink button exists.
        findViewById<LinearLayout>(R.id.llProgramLinked).visibility = View.VISIBLE
    }

    /**
     * Action 1 links using the current input text, and action 2 asks for unlink confirmation; a
     * null or any other code does nothing.
     */
    private fun performProgramActionOnClick(action: Int?, lpId: String, memberId: String?) {
        action?.let {
            when(it){
                1 -> { // this is link request
                    // The text is read untrimmed at click time, so surrounding spaces are sent as
                    // typed.
                    val inputText = findViewById<EditText>(R.id.etProgramInput).text.toString()
                    performLinkRequest(inputText, lpId)
                }
                2 -> { // this is unlink request
                    showConfirmationForUnlink(memberId, lpId)
                }
            }
        }
    }

    private fun performLinkRequest(inputText: String, lpId: String) {
        // Empty input sends nothing; the button's enabled state normally keeps blank text from
        // reaching here.
        if(inputText.isNotEmpty()) {
            XApi.performLinkLoyalty(this, userAccount.userId, lpId, inputText, object : XApi.XApiCallback<LoyaltyProgramLinkResponseModel> {
                override fun onCompleted(result: LoyaltyProgramLinkResponseModel?, api: XApi?) {
                    result?.let {
                        // A reply with success false opens the failure popup with the server's
                        // message; a null reply only shows a short toast.
                        if(it.success)
                            showSuccessLinkPopup(it)
                        else
                            showFailedLinkPopup(it)
                    } ?: kotlin.run {
                        Toast.makeText(applicationContext, getString(R.string.unable_verify_phone_number), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: Exception?, api: XApi?) {
                    // Transport errors only toast and leave the screen unchanged, so the user can
                    // press the button again.
                    Toast.makeText(applicationContext, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show()
                }

            })
        }
    }

    private fun performUnlinkRequest(memberId: String?, lpId: String) {
        // Reached only after the user confirms in showConfirmationForUnlink; a null memberId is
        // passed on as is.
        XApi.performUnLinkLoyalty(this, userAccount.userId, lpId, memberId, object : XApi.XApiCallback<LoyaltyProgramLinkResponseModel> {
            override fun onCompleted(result: LoyaltyProgramLinkResponseModel?, api: XApi?) {
                result?.let {
                    if(it.success)
                        showSuccessUnLinkPopup(it)
                    else
                        showFailedUnLinkPopup(it)
                } ?: kotlin.run {
                    Toast.makeText(applicationContext, getString(R.string.unable_verify_phone_number), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(e: Exception?, api: XApi?) {
                Toast.makeText(applicationContext, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show()
            }

        })
    }

    private fun showSuccessLinkPopup(theResult: LoyaltyProgramLinkResponseModel) {
        val imageModel = GenericPopUpModel.ImageModel()
        imageModel.status = true
        imageModel.setIs_gif(false)
        // The popup image gets the drawable's resource id as a string, not a web address.
        imageModel.url = R.drawable.ic_radio_checked_outline.toString()

        val okButton = GenericButtonModel(getString(R.string.txt_okay), "#FF2E27", "", "#FFFFFF", "0")
        val positiveCallBack = AppUtils.DialogOnclickListener { dialogInterface ->
            dialogInterface!!.dismiss()
            // Rebuilding with the returned model lets a member_id in it switch the screen to the
            // linked layout; a null model falls to the unlinked layout.
            this@LoyaltyProgramDetailActivity.setupView(theResult.data)
        }
        AppUtils.showGenericInfoDialog(this@LoyaltyProgramDetailActivity, GenericPopUpModel(true, false, null, imageModel, "", theResult.message, okButton, null), positiveCallBack, null)
    }

    private fun showFailedLinkPopup(theResult: LoyaltyProgramLinkResponseModel) {
        // A null message still opens the failure popup, with empty text.
        theResult.message?.let {
            AppUtils.showUnSuccessfulPopup(this@LoyaltyProgramDetailActivity, it)
        } ?: kotlin.run {
            AppUtils.showUnSuccessfulPopup(this@LoyaltyProgramDetailActivity, "")
        }
    }

    private fun showSuccessUnLinkPopup(theResult: LoyaltyProgramLinkResponseModel) {
        val imageModel = GenericPopUpModel.ImageModel()
        imageModel.status = true
        imageModel.setIs_gif(false)
        imageModel.url = R.drawable.ic_radio_checked_outline.toString()

        val okButton = GenericButtonModel(getString(R.string.txt_close), "#FF2E27", "", "#FFFFFF", "0")
        val positiveCallBack = AppUtils.DialogOnclickListener { dialogInterface ->
            dialogInterface!!.dismiss()
            // Without a returned model there is nothing to redraw, so the activity closes;
            // otherwise the screen is rebuilt from the new model.
            if(theResult.data == null) finish() else this@LoyaltyProgramDetailActivity.setupView(theResult.data)
        }
        AppUtils.showGenericInfoDialog(this@LoyaltyProgramDetailActivity, GenericPopUpModel(true, false, null, imageModel, "", theResult.message, okButton, null), positiveCallBack, null)
    }

    private fun showFailedUnLinkPopup(theResult: LoyaltyProgramLinkResponseModel) {
        theResult.message?.let {
            AppUtils.showUnSuccessfulPopup(this@LoyaltyProgramDetailActivity, it)
        } ?: kotlin.run {
            AppUtils.showUnSuccessfulPopup(this@LoyaltyProgramDetailActivity, "")
        }
    }

    private fun enableLinkButton(linkButtonObj: GenericButtonModel) {
        // Re-theming restores the colors that disableLinkButton replaced with gray.
        findViewById<Button>(R.id.btnProgramLink).setThemeForButton(linkButtonObj)
        findViewById<Button>(R.id.btnProgramLink).isEnabled = true
    }

    private fun disableLinkButton() {
        // The gray background marks the disabled state; enableLinkButton must re-apply the theme
        // to undo it.
        findViewById<Button>(R.id.btnProgramLink).setBackgroundResource(R.drawable.solid_rounded_corner_lightgray_button)
        findViewById<Button>(R.id.btnProgramLink).isEnabled = false
    }

    private fun showConfirmationForUnlink(memberId: String?, lpId: String) {
        val imageModel = GenericPopUpModel.ImageModel()
        imageModel.status = false

        val noButton = GenericButtonModel().apply {
            this.redirect = "0"
            this.title = getString(R.string.tv_no)
        }
        val yesButton = GenericButtonModel().apply {
            this.redirect = ""
            this.title = getString(R.string.tv_yes)
        }
        val positiveCallBack = AppUtils.DialogOnclickListener { dialogInterface ->
            dialogInterface!!.dismiss()
            performUnlinkRequest(memberId, lpId)
        }
        // The callback goes in the second slot, matching yesButton's position in the model, while
        // noButton's slot gets null.
        AppUtils.showGenericInfoDialog(this@LoyaltyProgramDetailActivity, GenericPopUpModel(false, false, null, imageModel, null, getString(R.string.dialog_unlink_loyalty_program_question), noButton, yesButton), null, positiveCallBack)
    }


}
