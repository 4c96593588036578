/*
 * Styles a button from a GenericButtonModel by setting its title, forcing it visible, choosing a
 * filled or outlined background and applying the text color. A non-empty bg_color gives a
 * color-filtered rounded ripple on API 21 and above. An empty bg_color gives a transparent shape
 * with a 2 dp border in border_color and 6 dp corners.
 */
@file:JvmName("LoyaltyProgramDetailActivityKt")

package com.garvivex.loyaltyProgram.detailPage

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat

import com.garvivex.R
import com.garvivex.core.AppUtils
import com.garvivex.models.Dashboard.GenericButtonModel

fun Button.setThemeForButton(btnObj: GenericButtonModel){
    this.text = btnObj.title

    this.visibility = View.VISIBLE
    if(btnObj.bg_color.isNotEmpty()){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Load the rounded ripple background drawable
            val wrappedDrawable = ContextCompat.getDrawable(context, R.drawable.ripple_scheme_rounded)

            // Apply color filter to the background drawable
            wrappedDrawable?.colorFilter = PorterDuffColorFilter(Color.parseColor(btnObj.bg_color), PorterDuff.Mode.SRC)

            this.background = wrappedDrawable

        } else {
            this.setBackgroundResource(R.drawable.ripple_scheme_rounded)
            this.setBackgroundColor(Color.parseColor(btnObj.bg_color))
        }
    } else {
        val bg = GradientDrawable()
        bg.setColor(Color.TRANSPARENT)
        val width = AppUtils.dpToPx(2)
        bg.setStroke(width, Color.parseColor(btnObj.border_color))
        val radius = AppUtils.dpToPx(6)
        bg.setCornerRadius(radius.toFloat())

        this.background = bg
    }

    // Color.parseColor throws IllegalArgumentException on a malformed string, so bg_color,
    // border_color and text_color must be valid colors such as "#FF2E27" wherever they are parsed.
    this.setTextColor(Color.parseColor(btnObj.text_color))
}
