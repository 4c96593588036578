/*
 * Shows the user's progress in a referral challenge and lets them claim the earned reward. Each
 * resume and each swipe-to-refresh calls getCampaignStats. Its callback stores ucid, dataEarned
 * and msg, updates the count bar through changeReferralCount, picks a result state through
 * changeState and, while the campaign status is "1", starts a countdown that fetches stats again
 * when it ends. The claim button sends ucid to the claim endpoint, so it relies on an earlier
 * successful stats fetch. The copy and share buttons pass on a referral link built from the
 * session's referral code.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvivex.core.AppConfig;
import com.garvivex.core.AppUtils;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.ClaimDataObject;
import com.garvivex.models.Refer24Object;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import dmax.dialog.SpotsDialog;

import java.util.Locale;

public class ReferFriends24Activity extends BaseActivity {

    private TextView tvTimeRemaining, tvTitle, tvDescription, tvBtnTitle, tvClaimCountdownTitle, tvNumOfFriends, tvTip;
    private LinearLayout llBtnClaim, llBtnClaimCountdown;
    private SwipeRefreshLayout swipeContainer;
    private ImageView ivRefCount;

    /**
     * Static, so it is shared by every instance of this activity. Starting a new timer cancels the
     * old one, and onDestroy cancels the timer and clears this field.
     */
    private static CountDownTimer cdt;
    /**
     * Holds the most recently built progress dialog. Each request also keeps its own copy in
     * requestLoading, so its callback dismisses the right dialog.
     */
    private AlertDialog loading;


    /**
     * Campaign id from the last successful stats response, which claimData sends. It is static and
     * starts as null.
     */
    private static String ucid;
    /**
     * Terms text from the stats response, shown by the question menu item. It stays null until a
     * fetch succeeds.
     */
    private String msg;
    /**
     * Reward label from the stats response, for example "0MB". The countdown captions use it.
     */
    private String dataEarned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friends_24_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.x_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.activity_refer_friends_24_btnBack));
        }
        toolbar.setNavigationOnClickListener((View view) -> onBackPressed());


        tvTimeRemaining = findViewById(R.id.tvTimeRemaining);
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);
        llBtnClaim = findViewById(R.id.llBtnClaim);
        llBtnClaimCountdown = findViewById(R.id.llBtnClaimCountdown);
        tvBtnTitle = findViewById(R.id.tvBtnTitle);
        tvClaimCountdownTitle = findViewById(R.id.tvClaimCountdownTitle);
        ImageView ivBtnCheck = findViewById(R.id.ivBtnCheck);
        tvNumOfFriends = findViewById(R.id.tvNumOfFriends);
        tvTip = findViewById(R.id.tvTip);
        ivRefCount = findViewById(R.id.ivRefCount);


        // From Share Referral Link
        final String referralLink = (AppConfig.getLinkReferralBaseUrl() + (String) session.getLoggedInInfo().get("settingsmyreferralcode"));
        // The clipboard service may be null, so the copy handler checks it before writing.
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ((TextView) findViewById(R.id.tvReferralLink)).setText(referralLink.replaceAll("http://", ""));

        // Claiming uses ucid, which only a successful stats response sets.
        llBtnClaim.setOnClickListener((View v) -> claimData());

        LinearLayout llBtnCopy = findViewById(R.id.llBtnCopy);
        llBtnCopy.setOnClickListener((View view) -> {
            ClipData clip = ClipData.newPlainText("Examplenet Referral Link", referralLink);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(view.getContext(), getString(R.string.txt_copied), Toast.LENGTH_SHORT).show();
        });

        LinearLayout llbtnShareLink = findViewById(R.id.llbtnShareLink);
        llbtnShareLink.setOnClickListener((View view) -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the session's referral message, a space, and then the full link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, session.getKeyReferralMsg() + " " + referralLink);
            sendIntent.setType("text/plain");

            startActivity(sendIntent);
        });

        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(this::getCampaignStats);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
    }

    /**
     * Inflates the menu that holds the question item, which onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_24_hr_referal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Shows the campaign terms stored in msg. Before any successful fetch, the dialog gets
            // a null message.
            case R.id.action_question:
                AppUtils.showGenericInfoDialog(ReferFriends24Activity.this, new GenericPopUpModel(false, false, null, null, "Challenge Terms", msg, null, null),
                        null, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the count and picks a progress-bar image: counts 1 to 4 get a matching bar. A count of
     * 5 or more uses the full bar, hides the description and shows the claim countdown. A count of
     * zero or below leaves the image unchanged, and a string that is not a number throws
     * NumberFormatException. Example: "7" falls to default, 7 >= 5, so bar 5 is shown.
     */
    private void changeReferralCount(String numOfRef) {
        int noOfRef = Integer.parseInt(numOfRef);
        tvNumOfFriends.setText(numOfRef);
        switch (noOfRef) {
            case 1:
                ivRefCount.setImageResource(R.drawable.refer_friend_status_bar_1);
                break;
            case 2:
                ivRefCount.setImageResource(R.drawable.refer_friend_status_bar_2);
                break;
            case 3:
                ivRefCount.setImageResource(R.drawable.refer_friend_status_bar_3);
                break;
            case 4:
                ivRefCount.setImageResource(R.drawable.refer_friend_status_bar_4);
                break;
            default:
                if (noOfRef >= 5) {
                    ivRefCount.setImageResource(R.drawable.refer_friend_status_bar_5);
                    tvDescription.setVisibility(View.GONE);
                    llBtnClaimCountdown.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Switches the screen to a finished-challenge result. State 1 means unsuccessful and gives the
     * claim button a red border; state 2 means success and uses green styling. Both hide the
     * description and the countdown and show the tip and the claim button. Any other value changes
     * nothing.
     */
    public void changeState(int state) {
        if (state == 1) {
            tvTitle.setText("Challenge Unsuccessful");
            tvDescription.setVisibility(View.GONE);
            tvTip.setVisibility(View.VISIBLE);
            llBtnClaim.setVisibility(View.VISIBLE);
            llBtnClaimCountdown.setVisibility(View.GONE);
            llBtnClaim.setBackgroundResource(R.drawable.ripple_scheme_border_red);
        } else if (state == 2) { // Success
            tvTitle.setText("Challenge Success");
            tvDescription.setVisibility(View.GONE);
            tvTip.setVisibility(View.VISIBLE);
            llBtnClaim.setVisibility(View.VISIBLE);
            llBtnClaimCountdown.setVisibility(View.GONE);
            llBtnClaim.setBackgroundResource(R.drawable.solid_square_green_button);
            tvNumOfFriends.setTextColor(getResources().getColor(R.color.scheme4));
            tvBtnTitle.setTextColor(getResources().getColor(R.color.white));

            tvTitle.setTextColor(getResources().getColor(R.color.scheme4));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the stats each time the screen comes to the foreground, which includes right
        // after onCreate.
        getCampaignStats();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared timer so that its ticks, and its onFinish refetch, no longer run after
        // this activity is destroyed.
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }
        super.onDestroy();
    }

    /**
     * Takes the time left in milliseconds. A value of zero or below shows placeholder text and
     * fetches stats at once instead of counting. Otherwise it replaces any running timer with one
     * that ticks each second, updates both captions and fetches stats again when it ends.
     */
    public void startCountDown(long timeWhenStopped) {

        if (timeWhenStopped <= 0) {
            tvTimeRemaining.setText("-- : -- : --");
            tvClaimCountdownTitle.setText(String.format("Claim %s in --:--:--", dataEarned));
            getCampaignStats();
        } else {

            // Cancels the old timer first so only one timer drives the labels, since each stats
            // refresh can start a new one.
            if (cdt != null) {
                cdt.cancel();
            }

            cdt = new CountDownTimer(timeWhenStopped, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Holds whole seconds left. Example: 3725000 ms gives 3725 s, which is 1 hour,
                    // (3725 % 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as 01:02:05.
                    long milliSecond = millisUntilFinished / 1000;
                    long hours = (milliSecond / 3600);
                    long minutes = (milliSecond % 3600) / 60;
                    long secs = (milliSecond % 60);

                    // Locale.US keeps the digits in ASCII whatever the device locale. Hours have
                    // no 24-hour cap, so 90000 s shows as 25:00:00.
                    tvTimeRemaining.setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs));
                    tvClaimCountdownTitle.setText(String.format(Locale.US, "Claim %s in %02d:%02d:%02d", dataEarned, hours, minutes, secs));
                }

                @Override
                public void onFinish() {
                    tvTimeRemaining.setText("-- : -- : --");
                    tvClaimCountdownTitle.setText(String.format("Claim %s in --:--:--", dataEarned));
                    // Fetches again when time runs out, so the screen shows the server's latest
                    // status; if the campaign is still "1", this starts another countdown.
                    getCampaignStats();
                }
            };

            cdt.start();

        }


    }

    /**
     * Returns stringStart minus stringEnd. Example: an end of 100 and a start of 250 give 150.
     */
    public long calculateTimeDifference(long stringEnd, long stringStart) {
        return (stringStart - stringEnd);
    }

    /**
     * Fetches campaign stats for the session's user id and campaign id, with basic auth and a
     * 60-second timeout. It shows a blocking progress dialog and the swipe spinner while waiting,
     * then applies the response in the callback.
     */
    private void getCampaignStats() {
        loading = new SpotsDialog.Builder().setContext(this).setTheme(R.style.CustomSpotDialog).build();
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        // Kept so the callback dismisses this request's dialog even if a later request reassigns
        // loading.
        final AlertDialog requestLoading = loading;
        // Does not show the dialog once the activity is finishing.
        if (!isFinishing()) {
            loading.show();
        }
        swipeContainer.setRefreshing(true);

        String settingsUID = (String) session.getLoggedInInfo().get("settingsuid");
        String campaignID = session.getKeyCampaignId();
        final ReferFriends24Activity activity = ReferFriends24Activity.this;
        // The config string is a format pattern whose two placeholders take the user id and the
        // campaign id, in that order.
        Uri.Builder builder = Uri.parse(String.format(AppConfig.getApiCampaignStats(), settingsUID, campaignID)).buildUpon();
        Ion.with(this.getApplicationContext())
                .load(builder.toString()).setTimeout(60 * 1000).basicAuthentication(AppConfig.getApiUsername(), AppConfig.getApiPassword())
                .asJsonObject().setCallback((Exception e, JsonObject result) -> {
            /* CALL COMPLETED SUCCESSFULLY OR WITH EXCEPTION */
            if (requestLoading.isShowing()) {
                // Dismisses the dialog first, whatever the outcome.
                requestLoading.dismiss();
            }
            if (e == null) {
                Refer24Object refer24ObjQuery = new Gson().fromJson(result, new TypeToken<Refer24Object>() {
                }.getType());
                Log.d("Refer stats", result.toString());
                // Any status other than OK shows a message and closes the screen. A network or
                // request error instead keeps the screen open and shows a short toast.
                if (refer24ObjQuery.getStatus().equals("OK")) {
                    ucid = refer24ObjQuery.getUcid();
                    dataEarned = refer24ObjQuery.getDataEarned();
                    msg = refer24ObjQuery.getMsg();
                    activity.changeReferralCount(refer24ObjQuery.getReferralCount());

                    // Failed Challenge when < 5 && status == 0 (if == 1 wait for campaign to end)
                    if (Integer.parseInt(refer24ObjQuery.getReferralCount()) >= 5 && !refer24ObjQuery.getCampaignStatus().equals("1")) {
                        // With campaign status "1", neither state applies and the screen keeps its
                        // in-progress look. Example: 6 referrals with status "0" give state 2; 3
                        // referrals with status "0" give state 1.
                        activity.changeState(2);
                    } else if (Integer.parseInt(refer24ObjQuery.getReferralCount()) < 5 && !refer24ObjQuery.getCampaignStatus().equals("1")) {
                        activity.changeState(1);
                    }

                    if (refer24ObjQuery.getCampaignStatus().equals("1")) {
                        // Start countdown to end of campaign
                        long campaignSecondLeft = Long.parseLong(refer24ObjQuery.getSecondleft()) * 1000;
                        // secondleft is in seconds and is scaled to milliseconds, so "90" becomes
                        // 90000 before the timer starts.
                        startCountDown(campaignSecondLeft);
                    }

                    // Change Text
                    if (refer24ObjQuery.getDataEarned().equals("0MB") && !refer24ObjQuery.getCampaignStatus().equals("1")) {
                        // A campaign that is not "1" and earned "0MB" hides the claim button and
                        // shows an explanation in the accent color. Every other case labels the
                        // button with the earned amount.
                        activity.llBtnClaim.setVisibility(View.GONE);

                        activity.tvDescription.setVisibility(View.VISIBLE);
                        activity.tvDescription.setText("You did not earn any free data because you have failed to refer at least 1 friend.");


                        activity.tvDescription.setTextColor(getResources().getColor(R.color.colorAccent));

                        activity.tvTitle.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        activity.tvBtnTitle.setText(String.format("Claim %s Free Item", refer24ObjQuery.getDataEarned()));
                    }

                } else {
                    Toast.makeText(this.getApplicationContext(), "Currently can't retrieve challenge info.", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                System.err.println("---- Error verifying login token: " + e.toString());
                Toast.makeText(getApplicationContext(), "Can't retrieve challenge information. Please try again later.", Toast.LENGTH_SHORT).show();
            }
            // Stops the spinner on every path, including errors. After a non-OK status, the
            // activity is already finishing.
            activity.swipeContainer.setRefreshing(false);
        });
    }

    /**
     * Sends the claim for the stored ucid. On success it toasts the server's message and closes
     * the screen. A non-OK status toasts the message and keeps the screen open, and a request
     * error shows a generic toast.
     */
    private void claimData() {
        loading = new SpotsDialog.Builder().setContext(this).setTheme(R.style.CustomSpotDialog).build();
        final AlertDialog requestLoading = loading;
        loading.show();
        String settingsUID = (String) session.getLoggedInInfo().get("settingsuid");
        final ReferFriends24Activity activity = ReferFriends24Activity.this;
        // The placeholders take the user id, then ucid.
        Uri.Builder builder = Uri.parse(String.format(AppConfig.getApiClaimData(), settingsUID, ucid)).buildUpon();
        Ion.with(this.getApplicationContext())
                .load(builder.toString()).basicAuthentication(AppConfig.getApiUsername(), AppConfig.getApiPassword())
                .asJsonObject().setCallback((Exception e, JsonObject result) -> {
            /* CALL COMPLETED SUCCESSFULLY OR WITH EXCEPTION */
            if (requestLoading.isShowing()) {
                requestLoading.dismiss();
            }
            if (e == null) {
                ClaimDataObject claimObjQuery = new Gson().fromJson(result, new TypeToken<ClaimDataObject>() {
                }.getType());

                if (claimObjQuery.getStatus().equals("OK")) {
                    Toast.makeText(getApplicationContext(), claimObjQuery.getMsg(), Toast.LENGTH_LONG).show();

                    activity.finish();
                } else {
                    Toast.makeText(getApplicationContext(), claimObjQuery.getMsg(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Currently can't claim data. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
