package com.garvivex.appBoxoMiniApps

/**
 * Server reply for the mini-app list, accepted only when status is "OK" and data is present.
 */
data class PartnerMiniAppsResponseModel(
    val status: String?,
    val msg: String?,
    val data: ArrayList<PartnerMiniAppObj>?
)
