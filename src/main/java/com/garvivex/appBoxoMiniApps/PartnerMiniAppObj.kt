package com.garvivex.appBoxoMiniApps

/**
 * One mini-app entry. Every field may be null, and the adapter hides a null icon or text.
 */
data class PartnerMiniAppObj(
    val title: String?,
    val desc: String?,
    val appid: String?,
    val icon: String?,
    val browser: BrowserObj?
)
