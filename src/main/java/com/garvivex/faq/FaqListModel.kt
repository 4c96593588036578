/*
 * Inner FAQ payload, whose list is shown only when status is true.
 */
package com.garvivex.faq

import java.io.Serializable

data class FaqListModel(
        val status: Boolean,
        val faq: ArrayList<FaqObject>
): Serializable
