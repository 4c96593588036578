/*
 * Unlock-instruction payload: a status, optional texts, and the unlock types with their languages.
 */
package com.garvivex.mastercard

data class MasterCardUnlockInstructionResponse(
    val status: String,
    val msg: String?,
    val note: String?,
    val title: String?,
    val desc: String?,
    val unlock_type: ArrayList<MasterCardUnlockInstructionType>,
    val button_title: String?,
    val button_desc: String?
)
