/*
 * Holds one response's status, message, redemption id, display text, starter-pack flag and
 * optional button as immutable values.
 */
package com.garvivex.mastercard

import com.garvivex.models.Dashboard.GenericButtonModel

/**
 * As a data class, equals, hashCode and copy use all nine properties.
 */
data class MastercardEligibilityResponseModel(
    val status: String,
    val msg: String?,
    val redemption_id: Int,
    val title: String?,
    val desc: String?,
    val button_desc: String?,
    val button_title: String?,
    val have_starter_pack: Boolean,
    val button: GenericButtonModel?
)
