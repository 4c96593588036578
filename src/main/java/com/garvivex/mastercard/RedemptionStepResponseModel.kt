/*
 * Holds a redemption step response: status, message, ids, optional button, popup and address, the
 * country lists, and steps of the type RedemptionStatusAdapter displays.
 */
package com.garvivex.mastercard

import com.garvivex.models.CountryModel
import com.garvivex.models.Dashboard.GenericButtonModel
import com.garvivex.models.GenericPopUpModel
import com.garvivex.models.ShippingAddressModel

data class RedemptionStepResponseModel(
    val status: String,
    val msg: String,
    val redemption_id: Int,
    val order_id: Int,
    val button_desc: String?,
    val button: GenericButtonModel?,
    val info_popup: GenericPopUpModel?,
    val address: ShippingAddressModel?,
    val allowed_countries: ArrayList<CountryModel>,
    val updated_countries: ArrayList<CountryModel>,
    val steps: ArrayList<MasterCardRedemptionStatus>
)
