/*
 * Shows a list of ActiveUpcoming plans as cards in a RecyclerView and sends taps on each card back
 * to a listener given at construction. onCreateViewHolder inflates one card and its holder looks
 * up every child view once. onBindViewHolder then calls bindItems, which fills text, status
 * colour, visibility and click handlers from one plan. bindItems stores that plan so the card-wide
 * onClick can report it later. The extend-validity button does not go through the listener: it
 * turns the plan into a PlanModel, serialises it to JSON with Gson and opens XAppRedirection
 * directly. The list given to the constructor is kept by reference, so setPlans rewrites the
 * caller's own list object.
 */
package com.garvivex.myPlans.Fragments.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.extendPlanValidity.PlanModel;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.Dashboard.UserPlanButton;
import com.garvivex.models.PlanList.ActiveUpcoming;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Each card gets the same layout, so there is one view type and getItemViewType is not overridden.
 */
public class PlansListAdapter extends RecyclerView.Adapter<PlansListAdapter.ActiveUpcomingViewHolder> {

    /**
     * Not final because setPlans assigns it when it is null. The constructor stores the caller's
     * list as it is, with no copy.
     */
    private ArrayList<ActiveUpcoming> plans;
    private final @NonNull ActiveUpcomingClickListener planClickListener;
    /**
     * Used to load images, fetch drawables and strings, and build redirections. Only the
     * extend-validity code checks it for null before use.
     */
    private final Activity context;

    public PlansListAdapter(Activity context, @NonNull ArrayList<ActiveUpcoming> plans, @NonNull ActiveUpcomingClickListener planClickListener) {
        this.context = context;
        this.plans = plans;
        this.planClickListener = planClickListener;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveUpcomingViewHolder holder, int position) {
        // A holder can be reused for a different plan, so bindItems has to set each view's state
        // on every path. Otherwise values from the previous plan would stay on screen.
        holder.bindItems(plans.get(position));
    }

    @NonNull
    @Override
    public ActiveUpcomingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself. Passing parent
        // still lets the layout params in the XML take effect.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_plan_activeupcoming, parent, false);
        return new ActiveUpcomingViewHolder(view);
    }

    /**
     * If the field is null, the passed list is adopted as it is. Otherwise it is cleared and
     * refilled only when ArrayList.equals, which compares the elements in order, finds a
     * difference. Passing the same list object, or one with equal contents, changes nothing, so
     * clear() can never empty the list it is about to copy from. A null argument with a non-null
     * field reaches addAll(null), which throws NullPointerException after the list has already
     * been cleared.
     */
    public void setPlans(ArrayList<ActiveUpcoming> plans) {
        if (this.plans == null) {
            this.plans = plans;
        } else if (!this.plans.equals(plans)) {
            this.plans.clear();
            this.plans.addAll(plans);
        }
    }

    /**
     * One callback for each tappable area. The holder passes the plan it last bound, or the tapped
     * action button.
     */
    public interface ActiveUpcomingClickListener {
        void onClickNotification(@NonNull View v, @NonNull ActiveUpcoming item);

        /**
         * planId, allowUpdateDate and maxDate come from the bound plan's plan_id,
         * allow_to_schedule and max_selection_date.
         */
        void onPlanActionButtonsClickListener(@NonNull View v, @NonNull UserPlanButton button, int planId, boolean allowUpdateDate, long maxDate);

        void onShareClickNotification(@NonNull View v, @NonNull ActiveUpcoming item);

        void onInfoClickNotification(@NonNull View v, @NonNull ActiveUpcoming item);
    }

    /**
     * Not static, because binding reads the outer adapter's context and planClickListener.
     */
    public class ActiveUpcomingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvStatus;
        private final LinearLayout llPlanActiveUpcomingInfo;
        private final LinearLayout llPlanMsgInfo;
        private final TextView tvShareBadge;
        private final TextView tvPlanTitle;
        private final TextView tvPlanDetail;
        private final TextView tvPlanTimeZone;
        private final TextView tvStartDate;
        private final TextView tvStartTime;
        private final TextView tvEndDate;
        private final TextView tvEndTime;
        private final TextView tvPlanMsgInfo;
        private final Button btShare;
        private final Button btInfo;
        private final LinearLayout llActionButtonsContainer;
        private final Button btPlanAction1;
        private final Button btPlanAction2;
        private final CoordinatorLayout clShare;
        private final Button btnExtendPlanValidity;

        private final ImageView ivImg;
        /**
         * The plan from the latest bindItems call, read by onClick. It is null until the first
         * bind.
         */
        private ActiveUpcoming plan;


        private ActiveUpcomingViewHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.ivImg);
            llPlanActiveUpcomingInfo = itemView.findViewById(R.id.llPlanActiveUpcomingInfo);
            llPlanMsgInfo = itemView.findViewById(R.id.llPlanMsgInfo);
            tvShareBadge = itemView.findViewById(R.id.tvShareBadge);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvPlanTitle = itemView.findViewById(R.id.tvPlanTitle);
            tvPlanDetail = itemView.findViewById(R.id.tvPlanDetail);
            tvPlanTimeZone = itemView.findViewById(R.id.tvPlanTimeZone);
            tvStartDate = itemView.findViewById(R.id.tvStartDate);
            tvStartTime = itemView.findViewById(R.id.tvStartTime);
            tvEndDate = itemView.findViewById(R.id.tvEndDate);
            tvEndTime = itemView.findViewById(R.id.tvEndTime);
            tvPlanMsgInfo = itemView.findViewById(R.id.tvPlanMsgInfo);
            btShare = itemView.findViewById(R.id.btShare);
            btInfo = itemView.findViewById(R.id.btInfo);
            llActionButtonsContainer = itemView.findViewById(R.id.llActionButtonsContainer);
            btPlanAction1 = itemView.findViewById(R.id.btPlanAction1);
            btPlanAction2 = itemView.findViewById(R.id.btPlanAction2);
            clShare = itemView.findViewById(R.id.clShare);
            btnExtendPlanValidity = itemView.findViewById(R.id.btnExtendPlanValidity);

            // A tap anywhere on the card that no child button handles arrives in onClick.
            itemView.setOnClickListener(this);
        }

        private void bindItems(ActiveUpcoming plan){
            // Stored first so that after recycling, a card tap reports this plan and not the
            // previous one.
            this.plan = plan;

            // With no image URL, the image view is cleared.
            if(plan.getImg() != null && !plan.getImg().isEmpty()) {
                XImage.with(context).load(plan.getImg()).into(ivImg);
            } else {
                ivImg.setImageDrawable(null);
            }

            tvStatus.setText(plan.getStatus());
            tvPlanTitle.setText(plan.getTitle());
            tvPlanDetail.setText(plan.getDescription());
            tvPlanTimeZone.setText(plan.getTimezone());
            tvStartDate.setText(plan.getStart_date());
            tvStartTime.setText(plan.getStart_time());
            tvEndDate.setText(plan.getEnd_date());
            tvEndTime.setText(plan.getEnd_time());

            // Status 3 and 0 hide the info block, with scheme3 and grey status backgrounds. Status
            // 2 and 1 show it, with scheme2 and scheme4. Any other value only hides the block.
            switch (plan.getStatus_value()){
                case 3:
                    llPlanActiveUpcomingInfo.setVisibility(View.GONE);
                    tvStatus.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.scheme3));
                    break;
                case 2:
                    llPlanActiveUpcomingInfo.setVisibility(View.VISIBLE);
                    tvStatus.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.scheme2));
                    break;
                case 1:
                    llPlanActiveUpcomingInfo.setVisibility(View.VISIBLE);
                    tvStatus.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.scheme4));
                    break;
                case 0:
                    llPlanActiveUpcomingInfo.setVisibility(View.GONE);
                    tvStatus.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.darker_gray));
                    break;
                default:
                    llPlanActiveUpcomingInfo.setVisibility(View.GONE);
                    break;
            }

            // The info button appears only when info text is present. Its handler captures this
            // plan.
            if(plan.getInfo() != null && !plan.getInfo().isEmpty()){
                btInfo.setVisibility(View.VISIBLE);
                btInfo.setOnClickListener(view -> {
                    planClickListener.onInfoClickNotification(view, plan);
                });
            }else {
                btInfo.setVisibility(View.GONE);
            }


            // Sharing is offered only when the flexi_share status is exactly the string "1". With
            // three history entries, for example, the badge reads "3" and the active share icon is
            // used.
            if(plan.getFlexi_share() != null &&
                    plan.getFlexi_share().getStatus() != null &&
                    plan.getFlexi_share().getStatus().equals("1")){

                if(plan.getFlexi_share().getHistory() != null && !plan.getFlexi_share().getHistory().isEmpty()){
                    tvShareBadge.setText(String.valueOf(plan.getFlexi_share().getHistory().size()));
                    tvShareBadge.setVisibility(View.VISIBLE);
                    btShare.setBackground(context.getResources().getDrawable(R.drawable.ic_share_active));
                }else {
                    tvShareBadge.setVisibility(View.GONE);
                    btShare.setBackground(context.getResources().getDrawable(R.drawable.ic_share));
                }
                clShare.setVisibility(View.VISIBLE);
                // The container and the button both forward to the share callback, so a tap on
                // either part reaches it.
                clShare.setOnClickListener(view -> {
                    planClickListener.onShareClickNotification(view, plan);
                });
                btShare.setOnClickListener(view -> {
                    planClickListener.onShareClickNotification(view, plan);
                });
            }else {
                clShare.setVisibility(View.GONE);
            }

            // The message row appears only when upcoming_str is non-empty. Otherwise it is hidden
            // so a recycled card does not show the old message.
            if(plan.getUpcoming_str() != null && !plan.getUpcoming_str().isEmpty()){
                llPlanMsgInfo.setVisibility(View.VISIBLE);
                tvPlanMsgInfo.setText(plan.getUpcoming_str());
            }else {
                llPlanMsgInfo.setVisibility(View.GONE);
            }

            // Both buttons are hidden first. A card reused from a plan with two buttons then does
            // not keep the second one when the new plan has one. Only indexes 0 and 1 of the list
            // are shown. Color.parseColor throws IllegalArgumentException for colour strings it
            // cannot parse.
            if(plan.getAction_button() != null && plan.getAction_button().getStatus()){
                btPlanAction1.setVisibility(View.GONE);
                btPlanAction2.setVisibility(View.GONE);

                if(plan.getAction_button().getButton() != null && !plan.getAction_button().getButton().isEmpty()){

                    final UserPlanButton btn1 = plan.getAction_button().getButton().get(0);
                    btPlanAction1.setVisibility(View.VISIBLE);
                    btPlanAction1.setText(btn1.getTitle());
                    btPlanAction1.setBackgroundColor(Color.parseColor(btn1.getColor()));
                    btPlanAction1.setOnClickListener(view -> {
                        planClickListener.onPlanActionButtonsClickListener(view, btn1,
                                plan.getPlan_id(), plan.getAllow_to_schedule(), plan.getMax_selection_date());
                    });

                    if(plan.getAction_button().getButton().size() > 1){
                        final UserPlanButton btn2 = plan.getAction_button().getButton().get(1);
                        btPlanAction2.setVisibility(View.VISIBLE);
                        btPlanAction2.setText(btn2.getTitle());
                        btPlanAction2.setBackgroundColor(Color.parseColor(btn2.getColor()));
                        btPlanAction2.setOnClickListener(view -> {
                            planClickListener.onPlanActionButtonsClickListener(view, btn2,
                                    plan.getPlan_id(), plan.getAllow_to_schedule(), plan.getMax_selection_date());
                        });
                    }

                }

                // The container is shown only if at least one button became visible. For example,
                // a true status with an empty button list leaves it hidden.
                llActionButtonsContainer.setVisibility(btPlanAction1.getVisibility() == View.VISIBLE || btPlanAction2.getVisibility() == View.VISIBLE? View.VISIBLE : View.GONE);

            }else {
                llActionButtonsContainer.setVisibility(View.GONE);
            }

            // The button's title and text colour always come from the model. Its background
            // depends on whether bg_color is empty.
            if(plan.getExtend_validity() != null && plan.getExtend_validity().getStatus()){

                GenericButtonModel extendValidity = plan.getExtend_validity().getButton();

                btnExtendPlanValidity.setText(extendValidity.getTitle());

                // A non-empty bg_color gives a filled button. On Lollipop and later, the rounded
                // ripple drawable is filtered with that colour in SRC mode.
                if(!extendValidity.getBg_color().isEmpty()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(context != null) {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ripple_scheme_rounded  );
                            if(drawable != null) {
                                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(extendValidity.getBg_color()), PorterDuff.Mode.SRC));
                            }
                            btnExtendPlanValidity.setBackground(drawable);
                        }
                    } else {
                        // Before Lollipop, the resource is set first and then setBackgroundColor
                        // is applied with the parsed colour.
                        btnExtendPlanValidity.setBackgroundResource(R.drawable.ripple_scheme_rounded);
                        btnExtendPlanValidity.setBackgroundColor(Color.parseColor(extendValidity.getBg_color()));
                    }
                }else {

                    // An empty bg_color gives an outlined button: transparent fill, a 2 dp stroke
                    // in border_color and 6 dp corners, converted to pixels by AppUtils.dpToPx.
                    GradientDrawable shape_dahlia = new GradientDrawable();
                    shape_dahlia.setColor(Color.TRANSPARENT);
                    shape_dahlia.setStroke(AppUtils.dpToPx(2), Color.parseColor(extendValidity.getBorder_color()));
                    shape_dahlia.setCornerRadius(AppUtils.dpToPx(6));
                    btnExtendPlanValidity.setBackground(shape_dahlia);

                }

                btnExtendPlanValidity.setTextColor(Color.parseColor(extendValidity.getText_color()));

                btnExtendPlanValidity.setOnClickListener(view -> {
                    // A redirect value that is null, empty or "0" makes the tap do nothing.
                    if(extendValidity.getRedirect() != null && !extendValidity.getRedirect().isEmpty() && !extendValidity.getRedirect().equals("0")){

                        if(context != null){
                            String tz = plan.getTimezone();
                            // The localized prefix is joined with " %s %s", so an end date E and
                            // timezone T become "<prefix> E T". Any % in the string resource would
                            // also be read as a format specifier.
                            String validTil = String.format(context.getString(R.string.fragment_home_status_validity_validtil) + " %s %s", plan.getEnd_date(), tz);
                            // The PlanModel carries the plan's id, title, image, status value and
                            // text, description, timezone and the validity line. It reaches the
                            // target only as JSON under the "userPlanJson" extra.
                            PlanModel planModel = new PlanModel(plan.getPlan_id(), plan.getTitle(), plan.getImg(),
                                    plan.getStatus_value(), plan.getStatus() , plan.getDescription() , plan.getTimezone() , validTil);

                            Gson gson = new Gson();
                            String json = gson.toJson(planModel);

                            // Redirect
                            XAppRedirection xRediration = new XAppRedirection(context, extendValidity.getRedirect());
                            xRediration.addExtra("userPlanJson", json);
                            xRediration.redirect();

                        }

                    }
                });

                // Made visible only after its text, colours and handler are set.
                btnExtendPlanValidity.setVisibility(View.VISIBLE);

            }else {
                btnExtendPlanValidity.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Reports the plan from the latest bind. A tap before any bind would pass null.
            planClickListener.onClickNotification(v, plan);

        }
    }

}
