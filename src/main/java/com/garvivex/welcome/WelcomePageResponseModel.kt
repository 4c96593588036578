/*
 * Welcome request response: status, slides, an optional popup slide, and privacy, terms and
 * login-note values.
 */
package com.garvivex.welcome

data class WelcomePageResponseModel(
    val status: String,
    val msg: String?,
    val data: ArrayList<WelcomePageContentModel>,
    val pr_data: WelcomePageContentModel?,
    val privacy_url: String,
    val terms_url: String,
    val login_note: String?
)
