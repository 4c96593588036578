/*
 * Holds the reply to applying a promo code: a status, an optional message, buttons and starter
 * pack, and a nullable confirmation flag that defaults to false.
 */
package com.garvivex.applyPromocode

import com.garvivex.models.Dashboard.GenericButtonModel
import com.garvivex.models.XPacks.XPack

data class ApplyPromoCodeResponseObj (
        val status: String,
        val msg: String?,
        val buttons: ArrayList<GenericButtonModel>?,
        val starterpack: XPack?,
        val looking_for_confirmation: Boolean? = false
)
