/*
 * Shows FAQ questions in a RecyclerView, with one list_item_faq row per FaqObject that displays
 * only the title. Each row's holder sends taps to the FaqClickListner, along with the question it
 * last bound. The adapter keeps the list it was built with and changes it directly. So setFaqList
 * replaces that list's contents in place and redraws every row.
 */
package com.garvivex.faq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvivex.R

class AdapterFaqList(private val faqList: ArrayList<FaqObject>): RecyclerView.Adapter<AdapterFaqList.FaqViewHolder>() {

    /**
     * Holders copy this listener when they are created, so it must be set before the first rows
     * exist; later changes reach only new holders.
     */
    private var faqClickListner: FaqClickListner? =  null
    fun setFaqClickListner(faqClickListner: FaqClickListner) {
        this.faqClickListner = faqClickListner
    }

    fun setFaqList(faqList: ArrayList<FaqObject>) {
        this.faqList.clear()
        this.faqList.addAll(faqList)
        notifyDataSetChanged()
    }

    class FaqViewHolder(itemView: View, private val faqClickListner: FaqClickListner?): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private lateinit var theQuestion: FaqObject
        init {
            itemView.setOnClickListener(this)
        }
        /**
         * A null title leaves whatever text the recycled row last showed.
         */
        fun bindItem(faqObject: FaqObject) {
            theQuestion = faqObject
            faqObject.title?.let {
                itemView.findViewById<TextView>(R.id.tvQuestion).text = it
            }
        }

        override fun onClick(view: View?) {
            faqClickListner?.onClickQuestion(view = view, question = theQuestion)
        }
    }


    override fun getItemCount(): Int {
        return faqList.size
    }

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        holder.bindItem(faqObject = faqList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_faq, parent, false)

        return FaqViewHolder(view, faqClickListner = faqClickListner)
    }


}
