/*
 * Carries a setup-guide block: a status flag plus an optional title, description and button list.
 */
package com.garvivex.models.Dashboard

import java.util.ArrayList

data class DashSetupGuide (
    val status: Boolean,
    val title: String?,
    val button: ArrayList<GenericButtonModel>?,
    val desc: String?
)
