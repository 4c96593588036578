/*
 * Holds an event name and an optional list of nullable parameter maps.
 */
package com.garvivex.models

data class FirebaseGenericEventModel(
    val event_name: String,
    val params: ArrayList<Map<String?, Any>?>?
)
