/*
 * Pairs a status flag with a single button that can never be null.
 */
package com.garvivex.models.Dashboard

data class ExtendValidityButton (
    val status: Boolean,
    val button: GenericButtonModel
)
