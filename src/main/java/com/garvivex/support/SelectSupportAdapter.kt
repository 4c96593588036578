/*
 * Shows support options as RecyclerView rows, each with an optional icon, title and description. A
 * row whose option has sub-options gets its own nested RecyclerView, backed by another instance of
 * this adapter, so options can nest to any depth. Tapping such a row toggles that nested list open
 * or closed instead of reporting a click. Only rows without sub-options pass taps to the listener,
 * and every nested adapter receives the same listener.
 */
package com.garvivex.support

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvivex.R
import com.garvivex.core.AppUtils

class SelectSupportAdapter(
    private val context: Activity,
    private val supportOptions: ArrayList<SupportOptionModel>,
    private val optionClickListener: SupportOptionClickListener
) : RecyclerView.Adapter<SelectSupportAdapter.SupportOptionViewHolder>() {

    /**
     * Registers itself as the row's click handler and keeps that row's bound option and open
     * state.
     */
    class SupportOptionViewHolder(itemView: View, private val optionClickListener: SupportOptionClickListener) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Computed once per holder: sub-option rows use the 8dp padding and top-level rows use
         * 16dp.
         */
        private val eightDpToPx = AppUtils.dpToPx(8)
        private val sixteenDpToPx = AppUtils.dpToPx(16)

        private val supportImage: ImageView = itemView.findViewById(R.id.ivSupportOptionImg)
        private val supportTitle: TextView = itemView.findViewById(R.id.tvSupportOptionTitle)
        private val supportDesc: TextView = itemView.findViewById(R.id.tvSupportOptionDesc)
        private val rvSubOptions: RecyclerView = itemView.findViewById(R.id.rvSubOptions)
        private val ivSupportOptionArrow: ImageView = itemView.findViewById(R.id.ivSupportOptionArrow)

        /**
         * Flipped only in onClick, so expand and collapse calls alternate.
         */
        private var expanded = false
        /**
         * Set by bindItem; onClick reads it, so a bind must come first or the lateinit access
         * throws.
         */
        private lateinit var theOption: SupportOptionModel

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A null list and an empty list both count as a leaf, so the tap goes to the listener
            // with the clicked view.
            if (theOption.subOptions.isNullOrEmpty()) {
                optionClickListener.onClickOption(v, theOption)
            } else {
                if (!expanded) {
                    AppUtils.expand(rvSubOptions, 200, ivSupportOptionArrow)
                    expanded = true
                } else {
                    AppUtils.collapse(rvSubOptions, 200, ivSupportOptionArrow)
                    expanded = false
                }
            }
        }

        fun bindItem(context: Activity, supportOption: SupportOptionModel) {
            theOption = supportOption

            // Each view is set to visible or gone on every bind, because a recycled holder keeps
            // the previous row's visibility.
            if (supportOption.icon != null) {
                supportImage.visibility = View.VISIBLE
                supportImage.setImageResource(supportOption.icon)
            } else {
                supportImage.visibility = View.GONE
            }

            if (supportOption.title.isNotEmpty()) {
                supportTitle.text = supportOption.title
                supportTitle.visibility = View.VISIBLE
            } else {
                supportTitle.visibility = View.GONE
            }

            if (supportOption.desc.isNotEmpty()) {
                supportDesc.text = supportOption.desc
                supportDesc.visibility = View.VISIBLE
            } else {
                supportDesc.visibility = View.GONE
            }

            // For example, a child of an expanded row has isSubOption true and gets 8dp on all
            // four sides.
            val padding = if (supportOption.isSubOption) eightDpToPx else sixteenDpToPx
            itemView.setPadding(padding, padding, padding, padding)

            // Children are flagged in place before the nested adapter binds them, so they pick up
            // the smaller padding.
            if (supportOption.subOptions != null && supportOption.subOptions.size > 0) {
                for (model in supportOption.subOptions) {
                    model.isSubOption = true
                }
                // A new adapter and layout manager are built on every bind of this row.
                val adapter = SelectSupportAdapter(context, supportOption.subOptions, optionClickListener)
                // This is a one-column grid with auto-measure on, so the nested list sizes to its
                // content.
                val layoutManager = object : GridLayoutManager(itemView.context, 1) {
                    override fun isAutoMeasureEnabled(): Boolean = true
                }
                rvSubOptions.setHasFixedSize(true)
                rvSubOptions.layoutManager = layoutManager
                rvSubOptions.adapter = adapter
                ivSupportOptionArrow.visibility = View.VISIBLE
            } else {
                // Only the arrow is hidden here; rvSubOptions keeps any adapter an earlier bind
                // gave it.
                ivSupportOptionArrow.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return supportOptions.size
    }

    override fun onBindViewHolder(holder: SupportOptionViewHolder, position: Int) {
        val item = supportOptions[position]
        holder.bindItem(context, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportOptionViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_support_option, parent, false)
        return SupportOptionViewHolder(v, optionClickListener)
    }
}
