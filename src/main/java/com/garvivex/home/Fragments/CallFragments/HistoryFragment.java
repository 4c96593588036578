/*
 * Fetches the signed-in user's call history through XApi and shows it in a list, with a text for
 * an empty history and a refresh bar after a failed or errored response. A fetch starts in
 * onViewCreated, on pull-to-refresh, and on onResume while setUserVisibleHint has marked the page
 * visible. The first non-empty result creates CallHistoryAdapter with the listener from
 * newInstance, and later results replace its list. The root view and user account are set in
 * onCreateView, before any fetch.
 */
package com.garvivex.home.Fragments.CallFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvivex.R;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XApi;
import com.garvivex.core.XUserAccount;
import com.garvivex.models.CallHistory.CallHistoryObject;
import com.garvivex.models.CallHistory.HistoryList;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    private View v;
    private XUserAccount userAccount;
    private CallHistoryAdapter callHistoryAdapter;
    private RecyclerView rv_callHistory;
    private TextView tvNoHistory;
    private ContactClickListener contactClickListener;
    private LinearLayout llRefreshBar;
    private SwipeRefreshLayout swipeView;
    /**
     * Last value passed to setUserVisibleHint; onResume fetches only while it is true.
     */
    private boolean visible;

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the spinner first; onCompleted and onError both turn it off.
     */
    private void getCallHistoryDataFromAPI() {
        swipeView.setRefreshing(true);
        if (getActivity() != null) {
            XApi.getCallHistoryList(getActivity(), userAccount.getUserId(), new XApi.XApiCallback<CallHistoryObject>() {
                @Override
                public void onCompleted(@Nullable CallHistoryObject callHistoryObject, XApi xApi) {
                    swipeView.setRefreshing(false);

                    if (callHistoryObject != null) {
                        // Only the "OK" and "ERROR" statuses are handled; any other status leaves
                        // the views unchanged.
                        if (callHistoryObject.getStatus().equals("OK")) {
                            // Checked again because the response can arrive after the fragment has
                            // been removed.
                            if (isAdded() && getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    // A non-empty list fills the view and hides both the empty
                                    // text and the refresh bar; an empty list shows the text and
                                    // hides the list, leaving the refresh bar as it was.
                                    if (callHistoryObject.getHistoryList().size() > 0) {
                                        populateHistoryList(callHistoryObject.getHistoryList());
                                        tvNoHistory.setVisibility(View.GONE);
                                        rv_callHistory.setVisibility(View.VISIBLE);
                                        llRefreshBar.setVisibility(View.GONE);
                                    } else {
                                        tvNoHistory.setVisibility(View.VISIBLE);
                                        rv_callHistory.setVisibility(View.GONE);
                                    }
                                });
                            }

                        } else if (callHistoryObject.getStatus().equals("ERROR")) {
                            llRefreshBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A null response counts as a failure and shows the refresh bar.
                        llRefreshBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Exception e, XApi xApi) {
                    swipeView.setRefreshing(false);
                }
            });
        }
    }

    public static HistoryFragment newInstance(ContactClickListener contactClickListener) {
        HistoryFragment historyFragment = new HistoryFragment();
        historyFragment.registerOnClickListener(contactClickListener);
        return historyFragment;
    }

    /**
     * The first result creates the adapter; later results go to setHistoryList so the same adapter
     * stays attached.
     */
    private void populateHistoryList(ArrayList<HistoryList> model) {
        if (isAdded()) {
            if (callHistoryAdapter == null) {
                callHistoryAdapter = new CallHistoryAdapter(v.getContext(), model, contactClickListener);
                rv_callHistory.setAdapter(callHistoryAdapter);
            } else {
                callHistoryAdapter.setHistoryList(model);
            }
        }
    }

    private void registerOnClickListener(ContactClickListener contactClickListener) {
        this.contactClickListener = contactClickListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SessionManager session;
        // Kept in v so it can serve as the adapter's context and as onResume's check that a view
        // exists.
        v = inflater.inflate(R.layout.fragment_history, container, false);
        session = SessionManager.getInstance(v.getContext());
        userAccount = XUserAccount.getInstance(session);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All four conditions must hold: view inflated, fragment added and shown, and page marked
        // visible.
        if (v != null && isAdded() && isVisible() && visible) {
            getCallHistoryDataFromAPI();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_callHistory = view.findViewById(R.id.rv_callHistory);
        rv_callHistory.setLayoutManager(layoutManager);

        tvNoHistory = view.findViewById(R.id.tvNoHistory);
        llRefreshBar = view.findViewById(R.id.llRefreshBar);

        swipeView = view.findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(() -> getCallHistoryDataFromAPI());
        swipeView.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);

        rv_callHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Top edge of the first visible child, or 0 when the list is empty.
                // Pull-to-refresh is enabled only when this is at or below the list top; a top of
                // -40 after scrolling down disables it, so the gesture scrolls the list instead.
                int topRowVerticalPosition = (recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeView.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // Initial load, which does not depend on the visibility flag.
        getCallHistoryDataFromAPI();
    }

    /**
     * Only records visibility; no fetch happens here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
    }
}
