/*
 * Lists the user's notifications and opens the details of a tapped one. populateNotification
 * requests the list through XApi, refills the notifications list in place and calls
 * updateDataInView. updateDataInView, on the UI thread, switches between the empty-state layout
 * and the RecyclerView. The list is loaded in onCreate, on each pull to refresh and in each
 * onResume. onResume also clears NDetailsIntent so that another item can be opened.
 */
package com.garvivex;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvivex.adapters.NotificationAdapter;
import com.garvivex.core.XApi;
import com.garvivex.models.Notification.Notification;
import com.garvivex.models.Notification.NotificationsObject;

import java.util.ArrayList;

@SuppressWarnings({"FieldCanBeLocal", "ResultOfMethodCallIgnored"})
public class NotificationsActivity extends BaseActivity {

    // Static, so it is shared by all instances. When it is true at onResume, the activity finishes
    // and resets it instead of reloading.
    private static boolean shouldFinishThis = false;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeView;

    private ArrayList<Notification> notifications;
    private NotificationAdapter notifyAdapter;
    // Non-null from a tap until the next onResume, so a second tap in that window does not start
    // another details screen.
    private Intent NDetailsIntent = null;


    private void deleteAllNotifications()
    {
        // Deleting all notifications is not implemented.
    }

    private void populateNotification()
    {
        // The refresh spinner is turned on when the request starts and turned off on each callback
        // path.
        swipeView.setRefreshing(true);

        XApi.getNotificationList(this, userAccount.getUserId(), new XApi.XApiCallback<NotificationsObject>() {
            @Override
            public void onCompleted(@Nullable NotificationsObject result, XApi api) {
                swipeView.setRefreshing(false);
                if (result != null)
                {
                    // Only an "ok" status replaces the contents; another status keeps the previous
                    // items but still refreshes the view. The list is cleared and refilled rather
                    // than reassigned, so the field keeps the instance given to the adapter's
                    // constructor.
                    if (result.getStatus().equals("ok")) {
                        if (!notifications.isEmpty()) {
                            notifications.clear();
                        }
                        notifications.addAll(result.getNotification_list());
                    }
                    updateDataInView();
                }
                else
                {
                    // A null result leaves the list and views untouched and only shows a toast.
                    Toast.makeText(NotificationsActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception error, XApi api) {
                swipeView.setRefreshing(false);
                // On a request error the view shows whatever the list already held, or the empty
                // state if nothing was loaded yet.
                updateDataInView();
            }
        });
    }


    private void updateDataInView()
    {
        runOnUiThread(() -> {
            LinearLayout no_noti = findViewById(R.id.no_notificationBg);
            // A non-empty list shows the RecyclerView and notifies the adapter. An empty list
            // shows the placeholder layout instead.
            if (!notifications.isEmpty()) {
                no_noti.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                notifyAdapter.notifyDataSetChanged();
            } else {
                no_noti.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

            if (swipeView.isRefreshing())
                swipeView.setRefreshing(false);
        });
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setupNavigationToolbar(getString(R.string.activity_notifications_btnBack));

        //Initialize Refresh swipeView
        swipeView = findViewById(R.id.refreshNotification);
        swipeView.setOnRefreshListener(this::populateNotification);

        notifications = new ArrayList<>();
        mRecyclerView = findViewById(R.id.notificationRecyclerView);
        // Auto-measure lets the RecyclerView size itself from its children when its layout
        // dimensions are wrap_content.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        mRecyclerView.setLayoutManager(mLayoutManager);

        NDetailsIntent = null;

        NotificationAdapter.NotificationClickListener listener = (messageId, view) -> {
            //Open the notification details once until the activity resumes again
            if(NDetailsIntent == null)
            {
                NDetailsIntent = new Intent(this, NotificationDetailActivity.class);
                NDetailsIntent.putExtra("message_id", messageId);

                // The scale-up animation starts from the tapped row's bounds, so the details
                // screen grows out of that row.
                ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                startActivity(NDetailsIntent, options.toBundle());
            }
        };

        //Setup Adapter
        notifyAdapter = new NotificationAdapter(notifications, listener);
        mRecyclerView.setAdapter(notifyAdapter);

        //Get and populate list of notifications
        populateNotification();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete) {
            // The delete item is consumed here by returning true after deleteAllNotifications.
            deleteAllNotifications();
            return true;
        }

        // If we got here, the user's action was not recognized.
        // Invoke the superclass to handle it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the guard here re-enables opening details after returning from
        // NotificationDetailActivity.
        NDetailsIntent = null;
        if(shouldFinishThis) {
            finish();
            shouldFinishThis = false;
        }
        else {
            // onResume also runs right after onCreate, so a first launch issues this request as
            // well as the one from onCreate.
            populateNotification();
        }
    }
}
