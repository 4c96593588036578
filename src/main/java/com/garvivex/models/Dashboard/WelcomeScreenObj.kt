/*
 * Carries a welcome block; `starterpack` defaults to null, so callers may leave it out when
 * constructing.
 */
package com.garvivex.models.Dashboard

import com.garvivex.models.XPacks.XPack

import java.util.ArrayList

data class WelcomeScreenObj(
    val status: Boolean,
    val title: String?,
    val buttons: ArrayList<GenericButtonModel>?,
    val starterpack: XPack? = null
)
