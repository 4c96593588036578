/*
 * Shows a plan history list, or a no-plans placeholder when there are none, below a promotion
 * carousel whose content comes from a generic page content request. Plans arrive through
 * newInstance or setPlans and are rendered by loadPlanList, which runs from onActivityCreated
 * after onViewCreated has found the views. The promotion section is requested once per view
 * creation. Depending on the response, it is then shown, hidden or left as it is. Tapping a row's
 * info button opens a generic info dialog with that entry's info text.
 */
package com.garvivex.myPlans.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.garvivex.dataPlan.Adapters.Adapter_ProductPromotionVp;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.PageGenericContentResponseModel;
import com.garvivex.models.PlanList.History;
import com.garvivex.models.Products.Product;
import com.garvivex.myPlans.Fragments.Adapters.PlanHistoryListAdapter;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.ArrayList;

public class MyPlan_HistoryFragment extends Fragment {

  private final int pageId = 20; // page id for the generic page content request
  public static final int pageNum = 1;

  private ArrayList<History> plans;

  private TextView tvPromotionInfoLabel;
  private ViewPager vpPromotionInfo;
  private Adapter_ProductPromotionVp adapterProductPromotionViewpager;
  private ConstraintLayout clPromotionVp;
  private LinearLayout llPromotionInfo;
  private WormDotsIndicator promotionVpIndicator;

  private PlanHistoryListAdapter adapter;
  private RecyclerView historyRecycleView;

  private LinearLayout llNoPlansAvailable;

  private SessionManager session;

  private SwipeRefreshLayout activitySwipeView;

  public MyPlan_HistoryFragment() {}

  /**
   * Returns a new instance of this fragment for the given plans.
   *
   * @return a new instance of fragment.
   */
  public static MyPlan_HistoryFragment newInstance(ArrayList<History> plans) {
    MyPlan_HistoryFragment fragment = new MyPlan_HistoryFragment();

    // The plans are kept only in this field, not in the fragment arguments. A fragment built
    // through the empty constructor therefore starts with null plans and shows the placeholder.
    fragment.plans = plans;
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The session supplies the settingsuid that is sent with the page content request.
    session = SessionManager.getInstance(getContext());
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    return inflater.inflate(R.layout.fragment_plan_history, container, false);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Instantiate RecyclerView
    historyRecycleView = view.findViewById(R.id.historyRecycleView);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
    historyRecycleView.setLayoutManager(linearLayoutManager);

    llNoPlansAvailable = view.findViewById(R.id.llNoPlansAvailable);

    llPromotionInfo = view.findViewById(R.id.ll_promotions);
    clPromotionVp = view.findViewById(R.id.cl_promotionVp);
    tvPromotionInfoLabel = view.findViewById(R.id.tv_promotionLabel);
    vpPromotionInfo = view.findViewById(R.id.vp_promotions);
    promotionVpIndicator = view.findViewById(R.id.worm_dots_indicator);

    if (isAttached()) {
      // The swipe refresh layout belongs to the hosting activity, so it is looked up there, and
      // only while the fragment is attached.
      activitySwipeView = getActivity().findViewById(R.id.srl_myPlansSwipeView);
      if (activitySwipeView != null) {
        // Pull-to-refresh is disabled while a finger is on the promotion pager and re-enabled on
        // ACTION_UP. This stops horizontal swipes from being read as refresh gestures. Returning
        // false still lets the pager handle the event.
        vpPromotionInfo.setOnTouchListener((v, event) -> {
          activitySwipeView.setEnabled(false);
          if (event.getAction() == MotionEvent.ACTION_UP) {
            activitySwipeView.setEnabled(true);
          }
          return false;
        });
      }
    }

    loadGenericPageContent(pageId);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This runs after onViewCreated, so the view fields that loadPlanList uses are already set.
    loadPlanList();
  }

  /**
   * Replaces the plans and re-renders. loadPlanList reads the view fields, so this needs the
   * fragment's view to exist.
   */
  public void setPlans(ArrayList<History> plans) {
    this.plans = plans;
    loadPlanList();
  }

  private void loadPlanList() {
    // Null and empty lists are treated the same way: the placeholder is shown and the list is
    // hidden.
    if (plans == null || plans.isEmpty()) {
      // Display no plans available text
      llNoPlansAvailable.setVisibility(View.VISIBLE);
      historyRecycleView.setVisibility(View.GONE);

    } else {

      if (isAdded() && getActivity() != null) {
        // A reused adapter copies the new plans into its own list. The explicit notify is needed
        // because adapter.setPlans does not notify. The adapter is reattached when the
        // RecyclerView holds a different one, such as a freshly recreated RecyclerView that has
        // none.
        if (adapter != null) {
          adapter.setPlans(plans);
          adapter.notifyDataSetChanged();
          if (historyRecycleView.getAdapter() != adapter) {
            historyRecycleView.setAdapter(adapter);
          }

        } else {

          // The first adapter receives this fragment's current list object itself. Row taps do
          // nothing; only the info button has an effect.
          adapter =
              new PlanHistoryListAdapter(plans, new PlanHistoryListAdapter.HistoryClickListener() {
                @Override
                public void onClickNotification(@NonNull View view, @NonNull History history) {}

                @Override
                public void onInfoClickNotification(@NonNull View view, @NonNull History history) {
                  if (history.getInfo() != null && !history.getInfo().isEmpty()) {
                    // Builds a popup with its image status set to false, the entry's info text and
                    // a single OK button whose redirect is "0".
                    GenericPopUpModel.ImageModel image = new GenericPopUpModel.ImageModel();
                    image.setStatus(false);

                    GenericButtonModel ok = new GenericButtonModel();
                    ok.setRedirect("0");
                    ok.setTitle(getString(R.string.txt_ok));

                    GenericPopUpModel popUpModel =
                        new GenericPopUpModel(
                            false, false, null, image, "", history.getInfo(), ok, null);

                    AppUtils.showGenericInfoDialog(getActivity(), popUpModel, null, null);
                  }
                }
              });

          historyRecycleView.setAdapter(adapter);
        }
      }

      // Visibility switches here even when the fragment is not added; in that case the adapter is
      // left untouched.
      llNoPlansAvailable.setVisibility(View.GONE);
      historyRecycleView.setVisibility(View.VISIBLE);
    }
  }

  private void hidePromotionInfo() {
    llPromotionInfo.setVisibility(View.GONE);
  }

  private boolean isAttached() {
    return isAdded() && !isDetached() && getContext() != null && getActivity() != null
        && !getActivity().isFinishing();
  }

  private void setPromotionalInfo(@Nullable Product.PromotionalObject promotionalObject) {
    // A missing or inactive promotion object hides the whole section.
    if (promotionalObject == null || !promotionalObject.isStatus()) {
      llPromotionInfo.setVisibility(View.GONE);
      return;
    }

    if (TextUtils.isEmpty(promotionalObject.getLabel())) {
      tvPromotionInfoLabel.setVisibility(View.GONE);
    } else {
      tvPromotionInfoLabel.setText(promotionalObject.getLabel());
      tvPromotionInfoLabel.setVisibility(View.VISIBLE);
    }

    // The pager adapter is created once and updated with the new data on later calls.
    if (adapterProductPromotionViewpager == null) {
      adapterProductPromotionViewpager =
          new Adapter_ProductPromotionVp(vpPromotionInfo.getContext(), promotionalObject.getData());
    } else {
      adapterProductPromotionViewpager.setProductPromotions(promotionalObject.getData());
    }

    vpPromotionInfo.setAdapter(adapterProductPromotionViewpager);
    promotionVpIndicator.setViewPager(vpPromotionInfo);
    // The dots appear only when there is something to page through: one item gives GONE, three
    // give VISIBLE.
    promotionVpIndicator.setVisibility(
        promotionalObject.getData().size() > 1 ? View.VISIBLE : View.GONE
    );

    llPromotionInfo.setVisibility(View.VISIBLE);
  }

  private void loadGenericPageContent(int pageId) {
    // Sends the session's settingsuid together with the page id as a string, for example "20".
    if (isAttached() && getActivity() != null) {
      XApi.getPageGenericContent(
          getActivity(),
          (String) session.getLoggedInInfo().get("settingsuid"),
          String.valueOf(pageId),
          new XApi.XApiCallback<PageGenericContentResponseModel>() {
            @Override
            public void onCompleted(@Nullable PageGenericContentResponseModel result, XApi api) {
              // A null result leaves the promotion section unchanged. A non-OK status or missing
              // data hides it, and so does any request error.
              if (result != null) {
                if (
                    result.getStatus().equals("OK")
                        && result.getData() != null
                ) {
                  setPromotionalInfo(result.getData().getPromotional_info());
                } else {
                  hidePromotionInfo();
                }
              }
            }

            @Override
            public void onError(Exception error, XApi api) {
              hidePromotionInfo();
            }
          }
      );
    }
  }

}
