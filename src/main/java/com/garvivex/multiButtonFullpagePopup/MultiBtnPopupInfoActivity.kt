/*
 * Shows a full-page popup described by a JSON extra named "popup". The activity decodes it with
 * Gson, sets the title and adds one styled Button per entry into the llBtns container. Tapping a
 * button, or the top close button, finishes the activity. A button with a non-empty redirect first
 * sets RESULT_OK with a "redirect" extra, plus the popup's starter pack re-serialised as
 * "starterPackJson" when one is present. If the extra is absent or cannot be parsed, a toast is
 * shown and the activity closes before any view is filled.
 */
package com.garvivex.multiButtonFullpagePopup

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.garvivex.BaseActivity
import com.garvivex.R
import com.garvivex.core.AppUtils
import com.garvivex.models.Dashboard.GenericButtonModel
import com.garvivex.models.XPacks.XPack
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MultiBtnPopupInfoActivity : BaseActivity() {

    private
    /**
     * Recomputed on every read: returns null when the "popup" string is missing, and also when
     * Gson throws while parsing it, because the exception is swallowed and obj keeps its initial
     * null.
     */
    val popupObjFromExtra: MultiButtonFullPagePopupObject?
        get() {
            val json = intentExtras.getString("popup")
            if (json == null) return null

            // The anonymous TypeToken subclass captures the target type for Gson; for this
            // non-generic class it resolves to the class itself.
            val type = object : TypeToken<MultiButtonFullPagePopupObject>() {

            }.type
            var obj: MultiButtonFullPagePopupObject? = null
            try {
                obj = Gson().fromJson(json, type)
            } catch (ignore: Exception) {
            }

            return obj
        }

    /**
     * The result is set before finish() so the caller receives it; a null or empty redirect skips
     * setResult, so the caller sees the default cancelled result.
     */
    private fun handleButtonClickListener(redirection: String?, starterPackObj: XPack?) {
        if (redirection != null && !TextUtils.isEmpty(redirection)) {
            val resultIntent = Intent()
            resultIntent.putExtra("redirect", redirection)
            if (starterPackObj != null) {
                resultIntent.putExtra("starterPackJson", Gson().toJson(starterPackObj))
            }
            setResult(Activity.RESULT_OK, resultIntent)
        }
        finish()
    }

    private fun initClicks() {

        // Only the top button is wired here; popup buttons get their listeners in initView.
        findViewById<View>(R.id.btnCloseTop).setOnClickListener { finish() }
    }

    private fun initView(multiButtonFullPagePopupObject: MultiButtonFullPagePopupObject) {

        // Set texts
        (findViewById<View>(R.id.tvPopupTitle) as TextView).setText(multiButtonFullPagePopupObject.title)

        // Add buttons or hide it
        if (multiButtonFullPagePopupObject.buttons == null) {
            findViewById<View>(R.id.llBtns).visibility = View.GONE
            return
        }

        if (multiButtonFullPagePopupObject.buttons.isEmpty()) {
            findViewById<View>(R.id.llBtns).visibility = View.GONE
            return
        }

        // One LayoutParams instance (50dp tall, 20dp margins on every side) is shared by every
        // button created below.
        val btnParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AppUtils.dpToPx(50)
        )
        val gap = AppUtils.dpToPx(20)
        btnParams.setMargins(gap, gap, gap, gap)
        for (btnInfo in multiButtonFullPagePopupObject.buttons) {
            val btn = Button(this)
            btn.layoutParams = btnParams
            // With neither colour given, the button falls back to an outline style: border and
            // text are deep_darker_gray, and bg_color is forced to "" so the outline branch below
            // is taken.
            if (TextUtils.isEmpty(btnInfo.bg_color) && TextUtils.isEmpty(btnInfo.border_color)) {
                btnInfo.border_color = AppUtils.getHexColor(this, R.color.deep_darker_gray)
                btnInfo.bg_color = ""
                btnInfo.text_color = AppUtils.getHexColor(this, R.color.deep_darker_gray)
            }

            btn.text = btnInfo.title
            if (btnInfo.bg_color.isNotEmpty()) {
                // On Lollipop and later, the rounded ripple drawable is tinted with an SRC filter,
                // which replaces its colour while keeping its shape; older versions set the
                // resource and then overwrite it with a flat colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val drawable = ContextCompat.getDrawable(this, R.drawable.ripple_scheme_rounded)
                    drawable?.setColorFilter(
                        PorterDuffColorFilter(
                            Color.parseColor(btnInfo.bg_color),
                            PorterDuff.Mode.SRC
                        )
                    )
                    btn.background = drawable
                } else {
                    btn.setBackgroundResource(R.drawable.ripple_scheme_rounded)
                    btn.setBackgroundColor(Color.parseColor(btnInfo.bg_color))
                }
            } else {
                // Outline style: transparent fill, a 2dp stroke in border_color and 6dp rounded
                // corners.
                val gd = GradientDrawable()
                gd.setColor(Color.TRANSPARENT)
                gd.setStroke(AppUtils.dpToPx(2), Color.parseColor(btnInfo.border_color))
                gd.cornerRadius = AppUtils.dpToPx(6).toFloat()
                btn.background = gd
            }

            // Text falls back to black whenever text_color is missing or cannot be parsed.
            var colorText = Color.BLACK
            try {
                colorText = Color.parseColor(btnInfo.text_color)
            } catch (ignore: Exception) {
            }

            btn.setTextColor(colorText)
            // Each button forwards its own redirect but the same popup-level starter pack.
            btn.setOnClickListener { handleButtonClickListener(btnInfo.redirect, multiButtonFullPagePopupObject.starterpack) }
            (findViewById<View>(R.id.llBtns) as LinearLayout).addView(btn)
        }
        // Shown only after at least one button was added; the null and empty cases above hide it
        // instead.
        findViewById<View>(R.id.llBtns).visibility = View.VISIBLE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView, which looks up views by id.
        setContentView(R.layout.activity_multi_btn_popup_info)
        val objFromIntent = popupObjFromExtra
        if (objFromIntent == null) {
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show()
            finish()
        } else {
            initView(objFromIntent)
            initClicks()
        }
    }


}
