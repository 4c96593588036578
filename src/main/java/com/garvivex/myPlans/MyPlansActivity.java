/*
 * Shows the user's plans in two tabs, active/upcoming and history, filled from one
 * XApi.getUserPlanList call. onCreate binds the views, reads an optional TAB extra into toPosition
 * and starts loadPlans, which a pull on swipeView also triggers. On an OK reply, setupViewPager
 * builds the pager and its two fragments on the first load; on later loads it hands the new lists
 * to the existing fragments. Any other reply, a null reply or an error shows a Toast and finishes
 * the activity.
 */
package com.garvivex.myPlans;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.core.XApi;
import com.garvivex.core.xUtils.CustomFragmentStatePagerAdapter;
import com.garvivex.core.xUtils.TabObject;
import com.garvivex.models.PlanList.PlanListObject;
import com.garvivex.myPlans.Fragments.MyPlan_ActiveUpcomingFragment;
import com.garvivex.myPlans.Fragments.MyPlan_HistoryFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class MyPlansActivity extends BaseActivity {
    private ViewPager viewPager;
    private CustomFragmentStatePagerAdapter adapter;
    private LinearLayout llTabs;
    private TabLayout tabLayout;
    /**
     * Index of the tab to show, where -1 means none was requested. It is set from the TAB extra
     * and then by every page selection.
     */
    private int toPosition = -1;

    public SwipeRefreshLayout swipeView;

    /**
     * Builds the adapter only while adapter is null. Later calls keep the same pager and only
     * replace the fragments' plan lists, so the tabs and listeners are attached once.
     */
    private void setupViewPager(@NonNull ViewPager viewPager, final PlanListObject planList) {
        if (adapter == null) {
            TabLayout tabLayout = findViewById(R.id.tabs);
            CustomFragmentStatePagerAdapter.FragmentLoader fragmentLoader = new CustomFragmentStatePagerAdapter.FragmentLoader() {
                @Override
                public int getSize() {
                    // Two pages, matching cases 0 and 1 of getFragment; any other position returns
                    // null.
                    return 2;
                }

                @Override
                public int[] getOrder() {
                    return new int[0];
                }

                @Override
                public CustomFragmentStatePagerAdapter.FragmentObject getFragment(int position) {
                    switch (position) {
                        case 0: {
                            // These fragments capture the lists from the first response only;
                            // refreshes reach them through the setPlans calls in the else branch.
                            MyPlan_ActiveUpcomingFragment myPlan_activeUpcomingFragment =
                                    MyPlan_ActiveUpcomingFragment.newInstance(planList.getPlans().getActive());
                            return new CustomFragmentStatePagerAdapter.FragmentObject(myPlan_activeUpcomingFragment);
                        }
                        case 1: {
                            MyPlan_HistoryFragment myPlan_historyFragment =
                                    MyPlan_HistoryFragment.newInstance(planList.getPlans().getExpired());
                            return new CustomFragmentStatePagerAdapter.FragmentObject(myPlan_historyFragment);
                        }
                        default:
                            return null;
                    }

                }
            };
            // Tab labels are added at indexes 0 and 1 so they line up with the fragment positions.
            ArrayList<TabObject> itemList = new ArrayList<TabObject>();
            itemList.add(0, new TabObject(this, getString(R.string.tab_plan_activeupcoming), true));
            itemList.add(1, new TabObject(this, getString(R.string.tab_plan_history), true));
            adapter = new CustomFragmentStatePagerAdapter(getSupportFragmentManager(), fragmentLoader);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            adapter.setUpCustomTabLayout(tabLayout, itemList);
            // With only two pages, a limit of 2 keeps both fragments alive while the other tab is
            // shown.
            viewPager.setOffscreenPageLimit(2);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                int scrollState;

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A horizontal drag turns off pull-to-refresh so the gesture is not read as a
                    // refresh. It comes back at SCROLL_STATE_IDLE, and SCROLL_STATE_SETTLING
                    // leaves it as it was.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        swipeView.setEnabled(false);
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        swipeView.setEnabled(true);
                    }
                    scrollState = state;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Records the chosen page and marks it in the custom tab layout.
                    toPosition = position;
                    if (adapter != null) {
                        adapter.setCurrentTab(toPosition);
                    }
                }
            });
            // Applies a requested tab through adapter.getCurrentPosition. For example, a TAB extra
            // of "1" gives toPosition 1, and the pager moves to the position the adapter maps it
            // to. Without a request, tab 0 is marked and the pager stays on its first page.
            if (toPosition > -1) {
                adapter.setCurrentTab(adapter.getCurrentPosition(toPosition));
                viewPager.setCurrentItem(adapter.getCurrentPosition(toPosition));
            } else {
                adapter.setCurrentTab(0);
            }
            llTabs.setVisibility(View.VISIBLE);
        } else {
            // Refresh path: each fragment is updated only if the adapter returns one of the
            // expected type at that position, so a missing page is skipped without error.
            CustomFragmentStatePagerAdapter.FragmentObject fragmentObject = adapter.getFragmentObject(0);
            if (fragmentObject != null && fragmentObject.getFragment() instanceof MyPlan_ActiveUpcomingFragment) {
                MyPlan_ActiveUpcomingFragment fragment = (MyPlan_ActiveUpcomingFragment) fragmentObject.getFragment();
                fragment.setPlans(planList.getPlans().getActive());
            }
            fragmentObject = adapter.getFragmentObject(1);
            if (fragmentObject != null && fragmentObject.getFragment() instanceof MyPlan_HistoryFragment) {
                MyPlan_HistoryFragment fragment = (MyPlan_HistoryFragment) fragmentObject.getFragment();
                fragment.setPlans(planList.getPlans().getExpired());
            }
        }

    }

    public void loadPlans() {
        // Shows the spinner for loads started from onCreate, since a pull has already set it.
        if (swipeView != null && !swipeView.isRefreshing()) {
            swipeView.setRefreshing(true);
        }
        XApi.getUserPlanList(this, userAccount.getUserId(), new XApi.XApiCallback<PlanListObject>() {
            @Override
            public void onCompleted(@Nullable PlanListObject object, XApi xApi) {
                // Only an exact "OK" status updates the pager, and that update is posted with
                // runOnUiThread. Every other outcome stops the spinner, shows a Toast and finishes
                // the activity.
                if (object != null) {
                    if (object.getStatus().equals("OK")) {
                        MyPlansActivity.this.runOnUiThread(() -> {
                            setupViewPager(viewPager, object);
                            if (swipeView != null) {
                                swipeView.setRefreshing(false);
                            }
                        });
                    } else {
                        if (swipeView != null) {
                            swipeView.setRefreshing(false);
                        }
                        Toast.makeText(MyPlansActivity.this, object.getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    if (swipeView != null) {
                        swipeView.setRefreshing(false);
                    }
                    Toast.makeText(MyPlansActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                if (swipeView != null) {
                    swipeView.setRefreshing(false);
                }
                // A failed call also ends the screen, with a service error message.
                Toast.makeText(MyPlansActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);

        setupNavigationToolbar(getString(R.string.tv_view_plans));

        viewPager = findViewById(R.id.viewpager);
        llTabs = findViewById(R.id.llTabs);
        tabLayout = findViewById(R.id.tabs);
        swipeView = findViewById(R.id.swipeContainer);
        swipeView.setOnRefreshListener(this::loadPlans);
        // The TAB extra arrives as a String and must hold a decimal integer, because
        // Integer.parseInt throws NumberFormatException otherwise.
        String tab = getIntentExtras().getString("TAB");
        if (tab != null) {
            toPosition = Integer.parseInt(tab);
        }
        // Skips the first load when the activity is already finishing at this point.
        if (!isFinishing()) {
            loadPlans();
        }

    }

}
