/*
 * One unlock type: a title and the languages its instructions come in.
 */
package com.garvivex.mastercard

data class MasterCardUnlockInstructionType(
    val title: String,
    val language: ArrayList<MasterCardInstructionLanguages>
)
