/*
 * Pairs a language's display title with its instruction url.
 */
package com.garvivex.mastercard

data class MasterCardInstructionLanguages(
    val title: String,
    val url: String
)
