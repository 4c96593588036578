/*
 * Callback that receives taps on support options that have no sub-options.
 */
package com.garvivex.support

import android.view.View

interface SupportOptionClickListener {
    fun onClickOption(view: View?, option: SupportOptionModel)
}
