package com.garvivex.appBoxoMiniApps

/**
 * Web target for a mini-app: its URL and an in-app flag, true by default.
 */
data class BrowserObj(
    val url: String,
    val inapp: Boolean = true
)
