/*
 * One loyalty program; only lp_id is required, and a non-null member_id shows the program as
 * linked.
 */
package com.garvivex.loyaltyProgram

import com.garvivex.models.Dashboard.GenericButtonModel

data class LoyaltyProgramDetailPageDataModel(
    val button: GenericButtonModel?,
    val desc: String?,
    val icon_url: String?,
    val lp_id: String,
    val member_id: String?,
    val placeholder_title: String?,
    val title: String?
)
