/*
 * Mirrors InvalidateUserTokenResponseObject field for field: status, message and a LastLoginModel.
 */
package com.garvivex.models.lastLogin

data class LastLoginResponseObject(
    val status: String,
    val msg: String,
    val data: LastLoginModel
)
