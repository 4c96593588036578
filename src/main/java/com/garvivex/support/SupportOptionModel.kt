/*
 * Data for one support option: its icon, texts, redirect and optional child options.
 */
package com.garvivex.support

data class SupportOptionModel (
    val icon: Int?,
    val title: String = "",
    val desc: String = "",
    val redirect: String = "",
    val subOptions: ArrayList<SupportOptionModel>?) {

    var isSubOption: Boolean = false
}
