/*
 * Groups a replacement result in which every field may be null, including its status, which is
 * text rather than a flag.
 */
package com.garvivex.models.PaymentPay

import com.garvivex.models.GenericPopUpModel
import com.garvivex.models.XPacks.XPack

data class Replacement(
    val status: String?,
    val img: GenericPopUpModel.ImageModel?,
    val msg: String?,
    val msg2: String?,
    val pack: XPack?
)
