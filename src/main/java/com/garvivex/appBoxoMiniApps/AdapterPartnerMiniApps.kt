/*
 * Feeds a RecyclerView with partner mini-app cards. The caller replaces the whole list through
 * setCategoryTitleList and must then notify the adapter itself. Each bound row gets a click
 * handler that passes its item to the single registered listener. bindItem fills the icon, title
 * and description, and hides whichever of them is null.
 */
package com.garvivex.appBoxoMiniApps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garvivex.R

class AdapterPartnerMiniApps : RecyclerView.Adapter<AdapterPartnerMiniApps.TheViewHolder>() {
    private val miniAppsList = ArrayList<PartnerMiniAppObj>()

    private var onMiniAppClickListener: ((miniAppObj: PartnerMiniAppObj) -> Unit)? =
        null

    class TheViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(miniAppObj: PartnerMiniAppObj) {
            // A null icon makes the image INVISIBLE, so it keeps its space in the card, while a
            // null title or description below uses GONE and collapses.
            with(miniAppObj.icon) {
                if (this == null) {
                    itemView.findViewById<ImageView>(R.id.ivImg).visibility =
                        View.INVISIBLE
                } else {
                    // Glide shows the loader drawable until the icon arrives.
                    Glide
                        .with(itemView.getContext())
                        .load(this)
                        .placeholder(R.drawable.gif_loader)
                        .into(itemView.findViewById(R.id.ivImg))
                    // Visibility is set in both branches because a recycled holder may still carry
                    // the hidden state of its previous item.
                    itemView.findViewById<ImageView>(R.id.ivImg).visibility =
                        View.VISIBLE
                }
            }

            with(miniAppObj.title) {
                if (this == null) {
                    itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tvTitle).text = this
                    itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                }
            }

            with(miniAppObj.desc) {
                if (this == null) {
                    itemView.findViewById<TextView>(R.id.tvDesc).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tvDesc).text = this
                    itemView.findViewById<TextView>(R.id.tvDesc).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onBindViewHolder(holder: TheViewHolder, position: Int) {
        val miniAppObj = miniAppsList[position]
        // The listener is read at click time, so one set after binding still fires, and with none
        // set a click does nothing.
        holder.itemView.setOnClickListener {
            onMiniAppClickListener?.invoke(miniAppObj)
        }
        holder.bindItem(miniAppObj)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TheViewHolder {
        return TheViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_mini_app_option, parent, false)
        )
    }

    override fun getItemCount(): Int = miniAppsList.size

    /**
     * Copies the items into the adapter's own list rather than keeping the caller's list object.
     */
    fun setCategoryTitleList(miniAppsList: ArrayList<PartnerMiniAppObj>) {
        this.miniAppsList.clear()
        this.miniAppsList.addAll(miniAppsList)
    }

    fun setClickListener(listener: (minnAppObj: PartnerMiniAppObj) -> Unit) {
        onMiniAppClickListener = listener
    }
}
