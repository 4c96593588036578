/*
 * Callback for a tap on one FAQ row, receiving the tapped question.
 */
package com.garvivex.faq

import android.view.View

interface FaqClickListner {
    fun onClickQuestion(view: View?, question: FaqObject)
}
