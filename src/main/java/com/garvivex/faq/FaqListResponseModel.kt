/*
 * Outer response wrapper, which FaqActivity treats as usable only with status "OK" and non-null
 * data.
 */
package com.garvivex.faq

import java.io.Serializable

data class FaqListResponseModel(
        val status: String,
        val msg: String?,
        val data: FaqListModel?
): Serializable
