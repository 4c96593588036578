/*
 * Shows a list of unlock instruction types, where each row has a title and a nested two-column
 * grid of its language entries. Binding a row builds a new InstructionLanguageAdapter from that
 * instruction's language list. Every nested grid gets the same click listener, so a language click
 * from any row reaches that one listener.
 */
package com.garvivex.mastercard

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvivex.R
import com.garvivex.core.AppUtils
import gun0912.tedbottompicker.GridSpacingItemDecoration

class UnlockInstructionTypeAdapter(
    private var context: Activity,
    private var instructions: ArrayList<MasterCardUnlockInstructionType>,
    private var languageClickListener: InstructionLanguageClickListener
) : RecyclerView.Adapter<UnlockInstructionTypeAdapter.InstructionTypeViewHolder>() {

    /**
     * Computed once per adapter and used as the spacing between language cells in every nested
     * grid.
     */
    private val eightDpInPixel = AppUtils.dpToPx(8)

    override fun getItemCount() = instructions.size

    override fun onBindViewHolder(holder: InstructionTypeViewHolder, position: Int) {
        holder.tvUnlockInstructionTypeTitle.text = instructions[position].title

        val adapter = InstructionLanguageAdapter(
            instructions[position].language, languageClickListener
        )
        holder.rvUnlockInstructionLanguage.apply {
            // A new two-column layout manager is set on each bind, with auto-measure forced on so
            // the nested grid sizes itself to its content.
            layoutManager = object : GridLayoutManager(this@UnlockInstructionTypeAdapter.context, 2) {
                override fun isAutoMeasureEnabled(): Boolean {
                    return true
                }
            }
            // Recycled rows keep their decoration, so this check stops the spacing from being
            // added again on each rebind.
            if (itemDecorationCount == 0) {
                addItemDecoration(GridSpacingItemDecoration(2, eightDpInPixel, false))
            }
            this.adapter = adapter
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstructionTypeViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_mastercard_unlock_instruction, parent, false)
        return InstructionTypeViewHolder(view)
    }

    class InstructionTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvUnlockInstructionTypeTitle: TextView = itemView.findViewById(R.id.tv_unlockInstructionTypeTitle)
        val rvUnlockInstructionLanguage: RecyclerView = itemView.findViewById(R.id.rv_unlockInstructionLanguage)
    }
}
