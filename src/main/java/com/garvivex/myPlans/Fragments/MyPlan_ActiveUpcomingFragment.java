/*
 * Shows the user's active and upcoming plans, or a no-plans layout when the list is null or empty,
 * above a promotional pager filled from a page-content request. onCreate prepares the session and
 * loading dialog, onViewCreated binds the views and requests promotions, and onActivityCreated
 * fills the list. Plan rows report clicks through a listener: info opens a popup, action buttons
 * redirect or confirm and then call startOrCancelPlan, and share clicks show a history dialog, a
 * message, or the share activity. A successful status change, or a share screen returning
 * RESULT_OK, asks the hosting MyPlansActivity to reload its plans.
 */
package com.garvivex.myPlans.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.dataPlan.Adapters.Adapter_ProductPromotionVp;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.Dashboard.UserPlanButton;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.PageGenericContentResponseModel;
import com.garvivex.models.PlanList.ActiveUpcoming;
import com.garvivex.models.PlanList.ActiveUpcoming.FlexiShare;
import com.garvivex.models.PlanList.PlanListObject;
import com.garvivex.models.Products.Product;
import com.garvivex.myPlans.Adapters.ShareHistoryAdapter;
import com.garvivex.myPlans.Fragments.Adapters.PlansListAdapter;
import com.garvivex.myPlans.MyPlansActivity;
import com.garvivex.myPlans.MyPlansShareActivity;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyPlan_ActiveUpcomingFragment extends Fragment {

    public static final int pageNum = 0;
    /**
     * Page id sent to getPageGenericContent to ask for this screen's promotional content.
     */
    private final int pageId = 19;
    /**
     * Request code for the share activity; onActivityResult reacts only to results carrying this
     * code.
     */
    private static final int SHARE_PLAN_REQUEST = 111;
    /**
     * Held by reference as passed to newInstance or setPlans; loadPlanList reads it to choose
     * between the list and the no-plans layout.
     */
    private ArrayList<ActiveUpcoming> plans;
    private PlansListAdapter adapter;
    private RecyclerView plansRecyclerView;
    private SessionManager session;
    private AlertDialog loadingDialog;
    /**
     * Swipe-to-refresh view from the host activity's layout, not this fragment's; the promotion
     * pager's touch listener toggles it.
     */
    private SwipeRefreshLayout activitySwipeView;

    //no plans
    private LinearLayout llNoPlansAvailable;

    //promotions
    private LinearLayout llPromotionInfo;
    private ConstraintLayout clPromotionVp;
    private TextView tvPromotionInfoLabel;
    private ViewPager vpPromotionInfo;
    private Adapter_ProductPromotionVp adapterProductPromotionViewpager;
    private WormDotsIndicator promotionVpIndicator;

    public MyPlan_ActiveUpcomingFragment() {
    }

    /**
     * The list is stored straight in the field rather than in an arguments bundle, so the caller's
     * ArrayList is shared with the adapter.
     */
    public static MyPlan_ActiveUpcomingFragment newInstance(ArrayList<ActiveUpcoming> plans) {
        MyPlan_ActiveUpcomingFragment fragment = new MyPlan_ActiveUpcomingFragment();
        fragment.plans = plans;
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPlanList();
    }

    /**
     * A null or empty list shows the no-plans layout. Otherwise, while the fragment is added, it
     * reuses the existing adapter with the new list or builds one wired to the click listener
     * below. The visibility switch at the end runs even when the fragment is not added. It touches
     * views bound in onViewCreated, so it must not run before that.
     */
    private void loadPlanList() {
        if (this.plans == null || plans.isEmpty()) {
            initializeNoPlans();
        } else {
            if (isAdded() && getActivity() != null) {
                if (this.adapter != null) {
                    this.adapter.setPlans(this.plans);
                    this.adapter.notifyDataSetChanged();
                    // After the view is recreated, the retained adapter is not yet attached to the
                    // new RecyclerView, so it is set again here.
                    if (plansRecyclerView.getAdapter() != this.adapter) {
                        plansRecyclerView.setAdapter(this.adapter);
                    }
                } else {
                    this.adapter = new PlansListAdapter(getActivity(),
                            this.plans,
                            new PlansListAdapter.ActiveUpcomingClickListener() {
                                @Override
                                public void onClickNotification(@NonNull View view, @NonNull ActiveUpcoming btn) {
                                }

                                @Override
                                public void onInfoClickNotification(@NonNull View view, @NonNull ActiveUpcoming activeUpcoming) {
                                    // The popup appears only when the plan has non-empty info
                                    // text. It has one OK button with redirect "0" and no
                                    // listeners.
                                    if (activeUpcoming.getInfo() != null && !activeUpcoming.getInfo().isEmpty()) {
                                        GenericPopUpModel.ImageModel planImage = new GenericPopUpModel.ImageModel();
                                        planImage.setStatus(false);
                                        GenericButtonModel actionBtn = new GenericButtonModel();
                                        actionBtn.setRedirect("0");
                                        actionBtn.setTitle(getString(R.string.txt_ok));
                                        GenericPopUpModel planInfoPopUp = new GenericPopUpModel(false, false, null, planImage, "", activeUpcoming.getInfo(), actionBtn, null);
                                        AppUtils.showGenericInfoDialog(getActivity(),
                                                planInfoPopUp,
                                                null,
                                                null);
                                    }
                                }

                                @Override
                                public void onPlanActionButtonsClickListener(@NonNull View view, @NonNull UserPlanButton btn, int planId, boolean isUpcomingPlan, long maxStartDate) {
                                    if (isAttached()) {
                                        // A non-empty redirect takes priority and is handed to
                                        // XAppRedirection. Info is used only when the redirect is
                                        // empty, and a button with both empty does nothing.
                                        if (!btn.getRedirect().isEmpty()) {
                                            XAppRedirection appRedirection = new XAppRedirection(getActivity(), btn.getRedirect());
                                            appRedirection.redirect();
                                        } else if (!btn.getInfo().isEmpty()) {
                                            // Action "1" on an upcoming plan offers two choices.
                                            // Start calls updatePlanStatus with an empty start
                                            // date, and Schedule opens a date picker bounded by
                                            // maxStartDate.
                                            if (btn.getAction().equals("1") && isUpcomingPlan) {
                                                String Info = btn.getInfo();
                                                GenericPopUpModel.ImageModel planImage = new GenericPopUpModel.ImageModel();
                                                planImage.setStatus(false);

                                                GenericButtonModel yesBtn = new GenericButtonModel();
                                                yesBtn.setRedirect("");
                                                yesBtn.setTitle(getString(R.string.txt_schedule_plan_btn_start));

                                                GenericButtonModel noBtn = new GenericButtonModel();
                                                noBtn.setRedirect("");
                                                noBtn.setTitle(getString(R.string.txt_schedule_plan_btn_schedule));

                                                // Each listener dismisses the dialog before starting
                                                // the request or the picker, so the popup is gone
                                                // before the loading dialog or picker appears.
                                                AppUtils.DialogOnclickListener startBtnClick = dialog -> {
                                                    dialog.dismiss();
                                                    updatePlanStatus(planId, btn.getAction(), "");
                                                };
                                                AppUtils.DialogOnclickListener scheduleBtnClick = dialog -> {
                                                    dialog.dismiss();
                                                    displayScheduleDatePicker(planId, btn.getAction(), maxStartDate);
                                                };

                                                GenericPopUpModel planInfoPopUp = new GenericPopUpModel(false, false, null, planImage, "", Info, yesBtn, noBtn);
                                                AppUtils.showGenericInfoDialog(getActivity(),
                                                        planInfoPopUp,
                                                        startBtnClick, scheduleBtnClick);

                                            } else {

                                                GenericPopUpModel.ImageModel planImage = new GenericPopUpModel.ImageModel();
                                                planImage.setStatus(false);

                                                GenericButtonModel noBtn = new GenericButtonModel();
                                                noBtn.setRedirect("0");
                                                noBtn.setTitle(getString(R.string.txt_cancel));

                                                GenericButtonModel yesBtn = new GenericButtonModel();
                                                yesBtn.setRedirect("");
                                                yesBtn.setTitle(getString(R.string.txt_proceed));

                                                AppUtils.DialogOnclickListener yesBtnClick = dialog -> {
                                                    dialog.dismiss();
                                                    updatePlanStatus(planId, btn.getAction(), "");
                                                };

                                                // Cancel fills the first button slot and Proceed the
                                                // second. yesBtnClick is passed as the second
                                                // listener so that it matches Proceed, while Cancel
                                                // gets no listener.
                                                GenericPopUpModel planInfoPopUp = new GenericPopUpModel(false, false, null, planImage, "", btn.getInfo(), noBtn, yesBtn);
                                                AppUtils.showGenericInfoDialog(getActivity(),
                                                        planInfoPopUp,
                                                        null,
                                                        yesBtnClick);

                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onShareClickNotification(@NonNull View view, @NonNull ActiveUpcoming btn) {
                                    // Nothing happens unless the plan has a flexi share with a
                                    // non-null history list.
                                    if (btn.getFlexi_share() != null && btn.getFlexi_share().getHistory() != null) {
                                        if (!btn.getFlexi_share().getHistory().isEmpty()) {
                                            // Existing history opens the history dialog, which may
                                            // itself lead on to the share page.
                                            showShareDialog(btn);
                                        } else {
                                            // With an empty history, share_value "0" shows the
                                            // flexi share message if one exists. Any other
                                            // share_value goes straight to the share page.
                                            if (btn.getFlexi_share().getShare_value().equals("0")) {
                                                if (btn.getFlexi_share().getMsg() != null) {
                                                    GenericPopUpModel.ImageModel planImage = new GenericPopUpModel.ImageModel();
                                                    planImage.setStatus(false);
                                                    GenericButtonModel actionBtn = new GenericButtonModel();
                                                    actionBtn.setRedirect("0");
                                                    actionBtn.setTitle(getString(R.string.txt_ok));
                                                    GenericPopUpModel planInfoPopUp = new GenericPopUpModel(false,
                                                            false,
                                                            null,
                                                            planImage,
                                                            "",
                                                            btn.getFlexi_share().getMsg(),
                                                            actionBtn,
                                                            null
                                                    );
                                                    AppUtils.showGenericInfoDialog(getActivity(),
                                                            planInfoPopUp,
                                                            null,
                                                            null);
                                                }
                                            } else {
                                                toSharePage(btn.getFlexi_share());
                                            }
                                        }
                                    }
                                }
                            });
                    plansRecyclerView.setAdapter(this.adapter);
                }
            }

            //enable recyclerview, disable no plans layout
            llNoPlansAvailable.setVisibility(View.GONE);
            plansRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_plan_actveupcoming, container, false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.plansRecyclerView = view.findViewById(R.id.plansRecyclerView);
        // A vertical LinearLayoutManager must be set before the adapter can lay out any rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        this.plansRecyclerView.setLayoutManager((linearLayoutManager));
        this.llNoPlansAvailable = view.findViewById(R.id.llNoPlansAvailable);

        //promotions
        this.llPromotionInfo = view.findViewById(R.id.ll_promotions);
        this.clPromotionVp = view.findViewById(R.id.cl_promotionVp);
        this.tvPromotionInfoLabel = view.findViewById(R.id.tv_promotionLabel);
        this.vpPromotionInfo = view.findViewById(R.id.vp_promotions);
        this.promotionVpIndicator = view.findViewById(R.id.promotionVpIndicator);

        // While a finger is on the promotion pager, the activity's pull-to-refresh is disabled so
        // that horizontal swipes reach the pager. It is enabled again on ACTION_UP. Returning
        // false leaves the event for the pager to handle.
        if (isAttached()) {
            activitySwipeView = getActivity().findViewById(R.id.swipeView);

            if (activitySwipeView != null) {
                vpPromotionInfo.setOnTouchListener((v, event) -> {
                    activitySwipeView.setEnabled(false);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        activitySwipeView.setEnabled(true);
                    }
                    return false;
                });
            }
        }

        //load promotional data
        loadGenericPageContent(pageId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onViewCreated, because loadGenericPageContent and
        // updatePlanStatus both read the session token and updatePlanStatus shows this dialog.
        session = SessionManager.getInstance(getContext());
        loadingDialog = AppUtils.createLoading(getContext());
    }

    /**
     * Replaces the list and redraws it at once. It needs the views from onViewCreated to exist
     * already.
     */
    public void setPlans(ArrayList<ActiveUpcoming> plans) {
        this.plans = plans;
        loadPlanList();
    }

    /**
     * The request uses the stored settingsuid token. A null response changes nothing, a non-OK
     * status or missing data hides the promotion block, and so does a network error.
     */
    private void loadGenericPageContent(int pageId) {
        if (isAttached()) {
            XApi.getPageGenericContent(getActivity()
                    , session.getLoggedInInfo().get("settingsuid")
                    , String.valueOf(pageId), new XApi.XApiCallback<PageGenericContentResponseModel>() {
                        @Override
                        public void onCompleted(@Nullable PageGenericContentResponseModel data, XApi context) {
                            if (data != null) {
                                if (data.getStatus().equals("OK") && data.getData() != null) {
                                    setPromotionalInfo(data.getData().getPromotional_info());
                                } else {
                                    hidePromotionInfo();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e, XApi context) {
                            hidePromotionInfo();
                        }
                    });
        }
    }

    /**
     * The fragment is added and not detached, has both a context and an activity, and the activity
     * is not finishing. Callbacks and click handlers check this before touching the activity or
     * showing UI.
     */
    private boolean isAttached() {
        return (isAdded() && !isDetached() && getContext() != null && getActivity() != null && !getActivity().isFinishing());
    }

    /**
     * A null object or a false status hides the whole block. An empty label hides only the label
     * text. The pager adapter is created once and then only fed new promotions. The dot indicator
     * shows only for more than one promotion: three items make it visible, one item hides it.
     */
    private void setPromotionalInfo(Product.PromotionalObject data) {
        if (data != null && data.isStatus()) {
            //set promotional info if any
            if (TextUtils.isEmpty(data.getLabel())) {
                this.tvPromotionInfoLabel.setVisibility(View.GONE);
            } else {
                this.tvPromotionInfoLabel.setText(data.getLabel());
                this.tvPromotionInfoLabel.setVisibility(View.VISIBLE);
            }
            //create new adapter if one has never been initialized - otherwise just update its promotions
            if (this.adapterProductPromotionViewpager == null) {
                adapterProductPromotionViewpager = new Adapter_ProductPromotionVp((vpPromotionInfo.getContext()), data.getData());
            } else {
                this.adapterProductPromotionViewpager.setProductPromotions(data.getData());
            }
            //set the adapter and display the indicator if there is more than one promotion
            this.vpPromotionInfo.setAdapter(this.adapterProductPromotionViewpager);
            // The indicator is bound to the pager after the adapter is set so that it can read the
            // page count.
            this.promotionVpIndicator.setViewPager(this.vpPromotionInfo);
            this.promotionVpIndicator.setVisibility(data.getData().size() > 1 ? View.VISIBLE : View.GONE);
            this.llPromotionInfo.setVisibility(View.VISIBLE);
        } else {
            hidePromotionInfo();
        }
    }

    private void hidePromotionInfo() {
        this.llPromotionInfo.setVisibility(View.GONE);
    }

    private void initializeNoPlans() {
        this.llNoPlansAvailable.setVisibility(View.VISIBLE);
        this.plansRecyclerView.setVisibility(View.GONE);
    }

    /**
     * The picker opens on today's date. The minimum is now minus one second so that today stays
     * selectable. maxCancelTimeStamp is in seconds and is multiplied by 1000 for the picker's
     * millisecond limit, so 1700000000 becomes 1700000000000.
     */
    private void displayScheduleDatePicker(int itemUid, String action, long maxCancelTimeStamp) {
        if (isAttached()) {
            final Calendar c = Calendar.getInstance();

            final int year = c.get(Calendar.YEAR);
            final int month = c.get(Calendar.MONTH);
            final int day = c.get(Calendar.DAY_OF_MONTH);

            final Date now = Calendar.getInstance().getTime();
            final Calendar cSet = Calendar.getInstance();

            DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                    (datePicker, y, m, d) -> {
                        // Only year, month, day, hour of day and minute are set, so the chosen day
                        // is at midnight with the current seconds kept. Picking today gives a
                        // midnight earlier than now, which is replaced by now and formats to the
                        // same day. Picking tomorrow keeps its midnight.
                        cSet.set(y, m, d, 0, 0);
                        //if the chosen date is in the past, set it to today
                        if (cSet.getTime().getTime() < now.getTime()) {
                            cSet.setTime(now);
                        }
                        // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device
                        // language.
                        updatePlanStatus(itemUid, action, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cSet.getTime()));
                    }, year, month, day);
            dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dpd.getDatePicker().setMaxDate(maxCancelTimeStamp * 1000);

            dpd.show();
        }
    }

    /**
     * Sends the plan id, action and start date, where an empty string means no scheduled date. The
     * loading dialog is hidden in both callbacks. An OK status toasts any message and asks the
     * host to reload. Any other status toasts only its message, and a null response shows a
     * generic error.
     */
    private void updatePlanStatus(int itemUid, String action, String startDate) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            AppUtils.showLoading(loadingDialog);
            String token = session.getLoggedInInfo().get("settingsuid");
            XApi.startOrCancelPlan(getActivity(),
                    token, String.valueOf(itemUid), action, startDate,
                    new XApi.XApiCallback<PlanListObject>() {
                        @Override
                        public void onCompleted(PlanListObject data, XApi context) {
                            AppUtils.hideLoading(loadingDialog);
                            //check and set the response
                            if (data != null && isAttached()) {
                                if (data.getStatus().equals("OK")) {
                                    if (data.getMsg() != null) {
                                        Toast.makeText(getActivity(), data.getMsg(), Toast.LENGTH_LONG).show();
                                    }
                                    // The host activity is cast to MyPlansActivity, so this
                                    // fragment must be hosted by that activity.
                                    MyPlansActivity myplansActivity = (MyPlansActivity) getActivity();
                                    if (myplansActivity != null) {
                                        myplansActivity.loadPlans();
                                    }
                                } else {
                                    if (data.getMsg() != null) {
                                        Toast.makeText(getActivity(), data.getMsg(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else if (isAttached()) {
                                Toast.makeText(getActivity(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Exception e, XApi context) {
                            AppUtils.hideLoading(loadingDialog);
                            if (isAttached()) {
                                Toast.makeText(getActivity(), getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Builds a title-less, cancelable dialog listing the flexi share history. Taps on history rows
     * do nothing.
     */
    private void showShareDialog(@NonNull ActiveUpcoming record) {
        if (isAttached()) {
            Dialog dialog = new Dialog(getContext());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_share_history);

            ListView lvShareHistory = dialog.findViewById(R.id.lvShareHistory);
            ShareHistoryAdapter shareHistoryAdapter = new ShareHistoryAdapter(getActivity(),
                    record.getFlexi_share().getHistory(),
                    new ShareHistoryAdapter.HistoryClickListener() {
                        @Override
                        public void onClick(View view, ArrayList<FlexiShare.History> options, FlexiShare.History record) {

                        }
                    });
            lvShareHistory.setAdapter(shareHistoryAdapter);


            Button btnOK = dialog.findViewById(R.id.btnOK);
            // When share_value is "0" the OK button is hidden. Otherwise it dismisses the dialog
            // and opens the share page with the same flexi share record.
            if (record.getFlexi_share().getShare_value().equals("0")) {
                btnOK.setVisibility(View.GONE);
            } else {
                btnOK.setVisibility(View.VISIBLE);
                btnOK.setOnClickListener(v -> {
                    dialog.dismiss();
                    toSharePage(record.getFlexi_share());
                });
            }


            ImageView ivCloseDialog = dialog.findViewById(R.id.ivBtnClose);
            ivCloseDialog.setOnClickListener(v -> dialog.dismiss());

            // Showing is posted through runOnUiThread, and the isAttached check above ensures that
            // getActivity is not null here.
            getActivity().runOnUiThread(dialog::show);
        }
    }

    /**
     * The FlexiShare record travels as the "shareInfo" extra, so it must be Serializable or
     * Parcelable. Starting from the fragment sends the result back to this fragment's
     * onActivityResult.
     */
    private void toSharePage(FlexiShare flexiShareRecord) {
        if (isAttached()) {
            Intent shareIntent = new Intent(getActivity(), MyPlansShareActivity.class);
            shareIntent.putExtra("shareInfo", flexiShareRecord);
            startActivityForResult(shareIntent, SHARE_PLAN_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the share request triggers a reload, which casts the host to
        // MyPlansActivity just as updatePlanStatus does.
        if (requestCode == SHARE_PLAN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if(isAttached()){
                    MyPlansActivity myplansActivity = (MyPlansActivity) getActivity();
                    myplansActivity.loadPlans();
                }
            }
        }
    }
}
