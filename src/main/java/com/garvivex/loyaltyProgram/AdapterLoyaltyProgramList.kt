/*
 * Shows loyalty programs in a RecyclerView. setProgramList replaces the adapter's own list and
 * rebinds every row. onCreateViewHolder inflates a row and gives each holder the click listener
 * set at that moment. bindItem fills the title, icon and linked marker. A tap on a row passes the
 * last bound program back through that listener. Because holders keep the value they were built
 * with, programClickListener has to be set before the first rows are created.
 */
package com.garvivex.loyaltyProgram

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.garvivex.R

class AdapterLoyaltyProgramList : androidx.recyclerview.widget.RecyclerView.Adapter<AdapterLoyaltyProgramList.LoyaltyProgramViewHolder>() {

    var programClickListener: ((LoyaltyProgramDetailPageDataModel) -> Unit)? = null

    /**
     * Owned by the adapter: setProgramList copies the caller's items in, so later changes to the
     * caller's list do not show until setProgramList is called again.
     */
    private val programList = ArrayList<LoyaltyProgramDetailPageDataModel>(0)

    override fun getItemCount(): Int {
        return programList.size
    }

    override fun onBindViewHolder(holder: LoyaltyProgramViewHolder, position: Int) {
        val theQuestion = programList[position]

        holder.bindItem(theQuestion)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LoyaltyProgramViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_loyalty_program, parent, false)
        return LoyaltyProgramViewHolder(view, programClickListener)
    }


    fun setProgramList(programList: ArrayList<LoyaltyProgramDetailPageDataModel>) {
        this.programList.clear()
        this.programList.addAll(programList)
        // No per-item diff is computed, so every visible row is rebound, even when most items did
        // not change.
        notifyDataSetChanged()
    }

    class LoyaltyProgramViewHolder(
        itemView: View,
        private val programClickListener: ((LoyaltyProgramDetailPageDataModel) -> Unit)?
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), View.OnClickListener {


        /**
         * Updated on every bind, so a recycled row reports the program it shows now and not the
         * one it was first created for.
         */
        private lateinit var theQuestion: LoyaltyProgramDetailPageDataModel


        init {
            itemView.setOnClickListener(this)
        }


        fun bindItem(program: LoyaltyProgramDetailPageDataModel) {
            theQuestion = program
            program.title?.let { itemView.findViewById<TextView>(R.id.tvProgramTitle).text = it }

            Glide.with(itemView.context)
                .load(program.icon_url)
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default)
                .into(itemView.findViewById<ImageView>(R.id.ivProgramIcon))

            // Both branches set visibility so a recycled row never keeps the marker of its
            // previous program; only a non-null member_id shows it.
            if (program.member_id == null) {
                itemView.findViewById<ImageView>(R.id.ivLinked).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.ivLinked).visibility = View.VISIBLE
            }
        }

        override fun onClick(v: View?) {
            programClickListener?.let {
                it(theQuestion)
            }
        }
    }
}
