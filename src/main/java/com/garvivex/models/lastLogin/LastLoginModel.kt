/*
 * Holds one login record in which only refresh_token is var, so it alone can be reassigned.
 */
package com.garvivex.models.lastLogin

data class LastLoginModel(
    val type: String,
    val value: String,
    val country_id: String,
    val date: String,
    var refresh_token: String
) {
    /**
     * The no-argument form sets every field to an empty string.
     */
    constructor() : this("", "", "", "","")
}
