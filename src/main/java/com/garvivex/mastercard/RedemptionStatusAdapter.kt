/*
 * Shows redemption steps as a vertical timeline in a RecyclerView, one row per
 * MasterCardRedemptionStatus. The adapter owns the step list. Before a row is returned,
 * onCreateViewHolder copies each step's successor's is_done into that step's nextDone field.
 * bindItem then fills the row's icon, title, HTML description and optional styled button. It
 * colours the circle and connecting lines from is_next_step, is_done, nextDone and whether the row
 * is first, last or in between. A button click passes the step's redirect and the adapter's
 * Activity to XAppRedirection.
 */
package com.garvivex.mastercard

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.garvivex.R
import com.garvivex.core.AppUtils
import com.garvivex.core.XAppRedirection
import com.garvivex.core.XImage

/**
 * Steps are read by index both when binding and in the nextDone pass, so the order of statusList
 * is the order of the timeline.
 */
class RedemptionStatusAdapter(
    private var context: Activity,
    private var statusList: ArrayList<MasterCardRedemptionStatus>
) :
    RecyclerView.Adapter<RedemptionStatusAdapter.DashServiceViewHolder>() {


    override fun getItemCount(): Int {
        return statusList.size
    }

    override fun onBindViewHolder(holder: DashServiceViewHolder, position: Int) {
        // The last index is passed so the row can tell whether it closes the timeline. With 3
        // steps, row 2 takes the last-row branch. With a single step, index 0 matches the
        // first-row test before the last-row test, so the first-row branch wins.
        holder.bindItem(context, statusList[position], position, statusList.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashServiceViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_timeline, parent, false)
        // Each step remembers whether the following step is done, for drawing the connecting line
        for (i in 0 until statusList.size - 1) {
            // The loop runs for i from 0 to size-2. With 3 steps, step0.nextDone becomes
            // step1.is_done and step1.nextDone becomes step2.is_done. The last step's nextDone is
            // not set here, and an empty or one-item list skips the loop.
            val nextStatus = statusList[i + 1]
            val aStatus = statusList[i]
            aStatus.nextDone =
                nextStatus.is_done
        }

        return DashServiceViewHolder(itemView)
    }

    /**
     * All child views are looked up once, when the holder is built, and reused on every bind.
     */
    class DashServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvNextstep: TextView = itemView.findViewById(R.id.tv_nextStep)
        private val clStatusItemLayout: ConstraintLayout = itemView.findViewById(R.id.cl_statusItemLayout)
        private val statusImage: ImageView = itemView.findViewById(R.id.iv_statusImage)
        private val statusTitle: TextView = itemView.findViewById(R.id.tv_statusTitle)
        private val statusDescription: TextView = itemView.findViewById(R.id.tv_statusDescription)
        private val statusButton: Button = itemView.findViewById(R.id.btn_statusButton)
        private val viewOutTopLine: View = itemView.findViewById(R.id.view_outTopLine)
        private val viewCircle: View = itemView.findViewById(R.id.view_start_circle)
        private val viewStartLine: View = itemView.findViewById(R.id.view_start_line)
        private val viewEndLine: View = itemView.findViewById(R.id.view_end_line)

        /**
         * This is the vertical padding that the next-step row gets inside its blue border.
         */
        private var twoDpInPixel: Int = AppUtils.dpToPx(2)

        fun bindItem(context: Activity, theStatus: MasterCardRedemptionStatus, position: Int, lastItemPosition: Int){
            // Each branch sets the image, so a recycled row never keeps an icon from an earlier
            // step.
            if (theStatus.icon_url.isNotEmpty()) {
                XImage.with(itemView.context).load(theStatus.icon_url).into(statusImage)
            } else {
                statusImage.setImageResource(R.drawable.img_default)
            }

            if (theStatus.title.isNotEmpty()) {
                statusTitle.text = theStatus.title
                statusTitle.visibility = View.VISIBLE
            } else {
                statusTitle.visibility = View.GONE
            }
            // An empty description sets a single space instead of changing visibility.
            if (theStatus.desc.isNotEmpty()) {
                val spanned = AppUtils.parseHtmlString(theStatus.desc)
                statusDescription.text = spanned
                statusDescription.visibility = View.VISIBLE
            } else {
                statusDescription.text = " "
            }

            // This is assigned in at most one branch: the API 21+ branch or the outlined branch.
            val drawable: Drawable?
            when {
                // Color.parseColor throws on a string it cannot parse. Every colour string used
                // below must therefore be in a form it accepts, such as #RRGGBB.
                theStatus.button != null -> {
                    val theButton = theStatus.button!!
                    statusButton.text = theButton.title
                    statusButton.visibility = View.VISIBLE
                    if (theButton.bg_color.isNotEmpty()) {
                        // Context.getDrawable(int) needs API 21, so older devices take this path.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            statusButton.setBackgroundResource(R.drawable.ripple_scheme_rounded)
                            statusButton.setBackgroundColor(Color.parseColor(theButton.bg_color))
                        } else {
                            drawable = itemView.context.getDrawable(R.drawable.ripple_scheme_rounded)
                            // The ripple shape is tinted with bg_color through a SRC colour
                            // filter.
                            drawable?.colorFilter = PorterDuffColorFilter(
                                Color.parseColor(theButton.bg_color),
                                PorterDuff.Mode.SRC
                            )
                            statusButton.background = drawable
                        }
                    } else {
                        // With no bg_color, the button is drawn as an outline: a transparent fill,
                        // a 2dp stroke in border_color and 6dp corners.
                        drawable = GradientDrawable()
                        drawable.setColor(Color.TRANSPARENT)
                        drawable.setStroke(AppUtils.dpToPx(2), Color.parseColor(theButton.border_color))
                        drawable.cornerRadius = AppUtils.dpToPx(6).toFloat()
                        statusButton.background = drawable
                    }
                    statusButton.setTextColor(Color.parseColor(theButton.text_color))
                    statusButton.visibility = View.VISIBLE
                }
                else -> statusButton.visibility = View.GONE
            }

            // The listener is replaced on every bind. It dereferences button with !!, relying on
            // the button being GONE, and so not clickable, when the step has no button.
            statusButton.setOnClickListener {
                val aRedirect = theStatus.button!!.redirect
                val redirect = XAppRedirection(context, aRedirect)
                redirect.redirect()
            }

            // The next step gets a dark circle, the next-step label, a blue border and 2dp
            // padding. The other branch clears the background and padding so a recycled row drops
            // them.
            if (theStatus.is_next_step){
                viewCircle.setBackgroundResource(R.drawable.solid_round_darkgray_button)
                tvNextstep.visibility = View.VISIBLE
                clStatusItemLayout.setBackgroundResource(R.drawable.ripple_scheme_border_blue)
                clStatusItemLayout.setPadding(0, twoDpInPixel, 0, twoDpInPixel)
            }else{
                // A done step's circle is red, and a pending step's circle is light grey.
                val circleBackground = if(theStatus.is_done)
                    R.drawable.solid_round_red_button else R.drawable.solid_round_lightgray_button
                viewCircle.setBackgroundResource(circleBackground)
                tvNextstep.visibility = View.GONE
                clStatusItemLayout.setBackgroundResource(0)
                clStatusItemLayout.setPadding(0, 0, 0, 0)
            }

            // viewOutTopLine and viewStartLine follow this step's is_done, and viewEndLine follows
            // nextDone. Each uses scheme3 when true and lighter_gray2 otherwise. For steps done,
            // done, pending: row 0's end line is scheme3; row 1's top lines are scheme3 and its
            // end line is grey; row 2's top lines are grey.
            if(position == 0){
                viewOutTopLine.visibility = View.INVISIBLE
                viewStartLine.visibility = View.INVISIBLE
                viewEndLine.visibility = View.VISIBLE
                if (theStatus.nextDone){
                    viewEndLine.setBackgroundResource(R.color.scheme3)
                }else{
                    viewEndLine.setBackgroundResource(R.color.lighter_gray2)
                }
            }else if(position == lastItemPosition){
                viewEndLine.visibility = View.INVISIBLE
                viewOutTopLine.visibility = View.VISIBLE
                viewStartLine.visibility = View.VISIBLE
                if (theStatus.is_done){
                    viewOutTopLine.setBackgroundResource(R.color.scheme3)
                    viewStartLine.setBackgroundResource(R.color.scheme3)
                }else{
                    viewOutTopLine.setBackgroundResource(R.color.lighter_gray2)
                    viewStartLine.setBackgroundResource(R.color.lighter_gray2)
                }
            }else{
                viewOutTopLine.visibility = View.VISIBLE
                viewStartLine.visibility = View.VISIBLE
                viewEndLine.visibility = View.VISIBLE
                if (theStatus.is_done){
                    viewOutTopLine.setBackgroundResource(R.color.scheme3)
                    viewStartLine.setBackgroundResource(R.color.scheme3)
                }else{
                    viewOutTopLine.setBackgroundResource(R.color.lighter_gray2)
                    viewStartLine.setBackgroundResource(R.color.lighter_gray2)
                }
                if (theStatus.nextDone){
                    viewEndLine.setBackgroundResource(R.color.scheme3)
                }else{
                    viewEndLine.setBackgroundResource(R.color.lighter_gray2)
                }
            }
        }

    }
}
