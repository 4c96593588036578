/*
 * Describes one redemption step: icon, text, an optional button, and done and next-step flags.
 */
package com.garvivex.mastercard

import com.garvivex.models.Dashboard.GenericButtonModel

data class MasterCardRedemptionStatus(
    val icon_url: String,
    val title: String,
    val desc: String,
    val button: GenericButtonModel?,
    val is_done: Boolean,
    val is_next_step: Boolean
){
    /**
     * Declared in the body, so equals, hashCode, toString and copy leave it out.
     */
    var nextDone = false
}
