/*
 * One FAQ entry: the title fills the list row, and all three fields fill the popup.
 */
package com.garvivex.faq

import com.garvivex.models.GenericPopUpModel
import java.io.Serializable

data class FaqObject(
        val title: String?,
        val description: String?,
        val img: GenericPopUpModel.ImageModel?
): Serializable
