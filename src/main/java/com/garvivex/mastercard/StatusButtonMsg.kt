/*
 * Pairs a status and a message, both defaulting to empty, with an optional button and link.
 */
package com.garvivex.mastercard

import com.garvivex.models.Dashboard.GenericButtonModel
import com.garvivex.models.LinkPackObject

data class StatusButtonMsg(
    val status: String = "",
    val msg: String = "",
    val button: GenericButtonModel?,
    val link: LinkPackObject?
)
