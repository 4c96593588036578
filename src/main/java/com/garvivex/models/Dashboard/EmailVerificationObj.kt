/*
 * Carries an email-verification block: a status flag, an optional title and description, and at
 * most one button.
 */
package com.garvivex.models.Dashboard

data class EmailVerificationObj(
    val status: Boolean,
    val title: String?,
    val desc: String?,
    val button: GenericButtonModel?
)
