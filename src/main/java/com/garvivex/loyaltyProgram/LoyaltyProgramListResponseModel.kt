/*
 * Server reply listing programs; the listing screen treats null data as empty.
 */
package com.garvivex.loyaltyProgram

data class LoyaltyProgramListResponseModel(
    val success: Boolean,
    val message: String?,
    val data: ArrayList<LoyaltyProgramDetailPageDataModel>?
)
