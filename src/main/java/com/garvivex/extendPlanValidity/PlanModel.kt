/*
 * Holds one plan's id, title, image, status, description, optional time zone and end date.
 */
package com.garvivex.extendPlanValidity

data class PlanModel(
    val id: Int,
    val title: String,
    val img: String,
    val statusId: Int,
    val statusText: String,
    val description: String,
    val planTimeZone: String?,
    val endDate: String,
)
