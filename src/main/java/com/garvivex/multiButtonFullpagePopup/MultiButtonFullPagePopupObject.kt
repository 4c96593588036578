/*
 * Gson-decoded popup description: title, optional buttons, and an optional starter pack returned
 * with a button's redirect.
 */
package com.garvivex.multiButtonFullpagePopup

import com.garvivex.models.Dashboard.GenericButtonModel
import com.garvivex.models.XPacks.XPack

data class MultiButtonFullPagePopupObject(

    val hasTopCloseButton: Boolean = false,

    val title: String?,

    val buttons: ArrayList<GenericButtonModel>?,

    val starterpack: XPack? = null
)
