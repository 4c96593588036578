/*
 * Pairs a status and message with a LastLoginModel payload.
 */
package com.garvivex.models.lastLogin

data class InvalidateUserTokenResponseObject(
    val status: String,
    val msg: String,
    val data: LastLoginModel
)
