/*
 * Shows a list of instruction languages, one row per entry, and passes row taps on to a listener.
 * onCreateViewHolder inflates a row and gives it the adapter's listener. onBindViewHolder hands
 * the entry at that position to the holder, which keeps it and shows its title. A tap then reports
 * the kept entry, so a row must be bound before it can be clicked.
 */
package com.garvivex.mastercard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garvivex.R

class InstructionLanguageAdapter(
    private var languages: ArrayList<MasterCardInstructionLanguages>,
    private var languageClickListener: InstructionLanguageClickListener
) : RecyclerView.Adapter<InstructionLanguageAdapter.InstructionLanguageViewHolder>() {

    /**
     * The row count is the size of the list held now, so position always indexes into languages.
     */
    override fun getItemCount() = languages.size

    override fun onBindViewHolder(holder: InstructionLanguageViewHolder, position: Int) {
        val item = languages[position]
        holder.bindItem(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstructionLanguageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_mastecard_unlock_instruction_language, parent, false)
        return InstructionLanguageViewHolder(view, this.languageClickListener)
    }

    class InstructionLanguageViewHolder(itemView: View, private val languageClickListener: InstructionLanguageClickListener) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val tvUnlockInstructionLanguage: TextView
        /**
         * Only bindItem sets this; a click before any bind would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var theLanguage: MasterCardInstructionLanguages

        init {
            // The listener is on the whole row, not only the text, so a tap anywhere on it counts.
            itemView.setOnClickListener(this)

            tvUnlockInstructionLanguage = itemView.findViewById(R.id.tv_unlock_instruction_language)
        }

        /**
         * Holders are reused across positions, so each bind replaces the entry that a later click
         * reports.
         */
        fun bindItem(instructionLanguage: MasterCardInstructionLanguages) {
            theLanguage = instructionLanguage
            tvUnlockInstructionLanguage.text = instructionLanguage.title
        }

        override fun onClick(v: View?) {
            languageClickListener.onClickLanguage(v, theLanguage)
        }
    }
}
