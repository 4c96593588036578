/*
 * Server reply to a link request, carrying at most one program.
 */
package com.garvivex.loyaltyProgram

data class LoyaltyProgramLinkResponseModel(
    val success: Boolean,
    val message: String?,
    val data: LoyaltyProgramDetailPageDataModel?
)
