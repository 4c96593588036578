/*
 * Lets a row report the tapped view and the language it shows.
 */
package com.garvivex.mastercard

import android.view.View

interface InstructionLanguageClickListener {
    fun onClickLanguage(view: View?, language: MasterCardInstructionLanguages)
}
