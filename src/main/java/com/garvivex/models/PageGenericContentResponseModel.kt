/*
 * Wraps a response status, an optional message and an optional page content payload.
 */
package com.garvivex.models

data class PageGenericContentResponseModel(
    val status: String,
    val msg: String?,
    val data: PageGenericContentObject?
)
