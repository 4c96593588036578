/*
 * Runs a full-screen voice call screen for both outgoing and incoming calls using the Twilio Voice
 * SDK. For an outgoing call, onCreate reads the dial details from the launch extras and checks the
 * microphone permission. It then fetches an access token through XApi and places the call with
 * processCall. For an incoming call, a local broadcast relaunches the activity with a CallInvite,
 * which handleIncomingCallIntent stores and rings for. Both paths use the same listener steps:
 * connecting switches the audio mode and starts the timer, and disconnecting restores audio,
 * resets the views and finishes. The audio, notification, sound and invite references are static,
 * so every instance shares them and each onCreate replaces them.
 */
package com.garvivex;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvivex.core.AppConfig;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SoundPoolManager;
import com.garvivex.core.XApi;
import com.garvivex.core.XUserAccount;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CallState;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.Voice;

import java.util.HashMap;

public class TwilioCallActivity extends BaseActivity {

    private static final String TAG = "TwilioCallActivity";

    /**
     * The two action names are matched by both the local receiver and handleIncomingCallIntent, so
     * a sender must use exactly these strings.
     */
    private static final String ACTION_INCOMING_CALL = "ACTION_INCOMING_CALL";
    private static final String ACTION_FCM_TOKEN = "ACTION_FCM_TOKEN";
    private static final String INCOMING_CALL_INVITE = "INCOMING_CALL_INVITE";
    private static final String INCOMING_CALL_NOTIFICATION_ID = "INCOMING_CALL_NOTIFICATION_ID";
    private static final int MIC_PERMISSION_REQUEST_CODE = 1;

    /**
     * Parameters for the outgoing call; processCall fills the same map on every call, so each key
     * holds the value from the latest dial.
     */
    private final HashMap<String, String> twiMLParams = new HashMap<>();
    private XUserAccount userAccount;

    // Temp Values
    private String country = "";
    private String number = "";
    private String prefix = "";
    private String supportNumber = "";
    private String countryID = "";

    /**
     * Milliseconds: 15000. The same value is sent as the "timeLimit" call parameter ("15000") and
     * used as the wake lock timeout in setCallUI.
     */
    private final int timeLimit = 15 * 1000;
    /**
     * True only when handleIncomingCallIntent saw a pending invite. It picks which button panel
     * resetUI shows and stops the token callbacks from dialling out.
     */
    private boolean isIncoming = false;

    private TextView tvPhoneNumber, tvCountryCode, tvStatus;
    private Chronometer chronometer;
    private LinearLayout incoming, outgoing;
    private Call activeCall;
    /**
     * Holds the audio mode seen just before a call connects, so setAudioFocus(false) can put it
     * back. It starts as MODE_INVALID until the first connect.
     */
    private static int savedAudioMode = AudioManager.MODE_INVALID;

    private PowerManager.WakeLock mWakeLock;

    private static VoiceBroadcastReceiver voiceBroadcastReceiver;
    /**
     * Guards registerReceiver so the repeated calls from onCreate and onResume add the receiver
     * only once.
     */
    private static boolean isReceiverRegistered = false;

    AudioFocusRequest focusRequest;
    /*
     * Call invite of the pending incoming call
     */
    private static CallInvite activeCallInvite;

    private static AudioManager audioManager;

    private static NotificationManager notificationManager;

    /*
     * Id for the current call notification
     */
    private static int activeCallNotificationId;

    private static SoundPoolManager soundPoolManager;
    private boolean speakerPhone = false;
    private boolean dialPad = false;
    private boolean firstTimeDial = false;

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app's process
     * reach the receiver.
     */
    public static void registerReceiver(Context context) {
        if (!isReceiverRegistered) {
            voiceBroadcastReceiver = new VoiceBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_INCOMING_CALL);
            intentFilter.addAction(ACTION_FCM_TOKEN);
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    voiceBroadcastReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    /**
     * Clears the flag only when a receiver object exists, so a later registerReceiver can add a
     * fresh one.
     */
    public static void unregisterReceiver(Context context) {
        if (isReceiverRegistered) {
            if (voiceBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(voiceBroadcastReceiver);
                isReceiverRegistered = false;
            }
        }
    }

    /**
     * Static nested class, so it holds no reference to any activity instance and can outlive one.
     */
    private static class VoiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only incoming-call broadcasts that carry extras are forwarded. FCM token broadcasts
            // are received here but not acted on.
            if (action != null && action.equals(ACTION_INCOMING_CALL)) {
                if (intent.getExtras() != null) {
                    Intent callActivity = new Intent(context, TwilioCallActivity.class);
                    callActivity.putExtras(intent.getExtras());
                    // NEW_TASK is added because the receiving context need not be an activity, and
                    // starting an activity from a non-activity context requires it.
                    callActivity.setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callActivity);
                }
            }
        }

    }

    /**
     * Back presses do nothing, so the screen closes only through the reject or hang-up buttons, a
     * failed token fetch, or a call listener calling finish.
     */
    @Override
    public void onBackPressed() {
        // disable backpress
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_connect);
        // Lets the call screen appear over the lock screen, wake the display and keep it on while
        // the window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        userAccount = XUserAccount.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The sound manager must be assigned before handleIncomingCallIntent runs below, because
        // that method plays or stops the ringtone through it.
        soundPoolManager = SoundPoolManager.getInstance(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm != null) {
            // Dim-screen wake lock; ON_AFTER_RELEASE keeps the screen on briefly after release. It
            // is acquired only once a call connects.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                    PowerManager.ON_AFTER_RELEASE, "XAppCall:");
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            country = bundle.getString("country") != null ? bundle.getString("country") : "";
            prefix = bundle.getString("prefix") != null ? bundle.getString("prefix") : "";
            // Ensures the prefix starts with "+". Example: "44" becomes "+44". An empty prefix
            // becomes "+".
            prefix = prefix != null && !prefix.contains("+") ? String.format("+%s", prefix) : prefix;
            number = bundle.getString("number") != null ? bundle.getString("number") : "";
            // Strips the prefix from a number that already contains it. Example: prefix "+44" and
            // number "+447700" gives "7700", so the screen and the "to" parameter do not double
            // it.
            number = number != null && prefix.contains("+") && number.contains(prefix) ? number.replace(prefix, "") : number;
            supportNumber = bundle.getString("supportNumber") != null ? bundle.getString("supportNumber") : AppConfig.getDefaultSupportNumber();
            // Bundle.getString returns null for a missing key, so countryID can be null and is
            // then sent as a null "countryID" parameter.
            countryID = bundle.getString("id");
        } else {
            supportNumber = AppConfig.getDefaultSupportNumber();
        }
        // For an incoming call this also replaces number with the caller from the invite,
        // overriding any number read from the extras.
        isIncoming = handleIncomingCallIntent(getIntent());

        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);
        tvCountryCode = findViewById(R.id.tvCountryCode);
        tvStatus = findViewById(R.id.tvStatus);
        chronometer = findViewById(R.id.chronometer);
        outgoing = findViewById(R.id.llOutgoingCall);
        incoming = findViewById(R.id.llIncomingCall);

        registerReceiver(this);
        // audio
        if (audioManager != null) audioManager.setSpeakerphoneOn(false);

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // ui
        setupActiveOutgoingCallUI();
        setUpIncomingCallUI();
        // Must run after the view lookups above because it writes to those views. It picks the
        // incoming or outgoing panel from isIncoming.
        resetUI();

        // The token is fetched only once the microphone is granted. Otherwise
        // onRequestPermissionsResult continues the same flow after the user answers the prompt.
        if (!checkPermissionForMicrophone()) {
            requestPermissionForMicrophone();
        } else {
            // The token is fetched for incoming calls too, but both callbacks do nothing when
            // isIncoming is true, because answering goes through the invite instead.
            retrieveTwilioAccessToken(userAccount.getUserId(), new AccessTokenCallback() {
                @Override
                void completed(String accessToken) {
                    if (!isIncoming) {
                        processCall(accessToken);
                    }
                }

                @Override
                void onFailure() {
                    if (!isIncoming) {
                        Toast.makeText(TwilioCallActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Menu speaker toggle. It reads the live speakerphone state, so it stays consistent with the
     * on-screen speaker button that changes the same setting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.speaker_menu_item) {
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                item.setIcon(R.drawable.ic_phonelink_ring_white_24dp);
            } else {
                audioManager.setSpeakerphoneOn(true);
                item.setIcon(R.drawable.ic_volume_up_white_24dp);
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new invite arriving while this screen exists re-evaluates the call direction, and
        // resetUI redraws the panels and number for it.
        isIncoming = handleIncomingCallIntent(intent);
        resetUI();
    }

    @Override
    public void onDestroy() {
        soundPoolManager.release();
        releaseWake();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, since a single permission is requested. A denial does
        // nothing further and the screen stays open.
        if (requestCode == MIC_PERMISSION_REQUEST_CODE && permissions.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // For an incoming call, a grant here only fetches a token; answering still needs
                // another tap on the answer button.
                retrieveTwilioAccessToken(userAccount.getUserId(), new AccessTokenCallback() {
                    @Override
                    void completed(String accessToken) {
                        if (!isIncoming) {
                            processCall(accessToken);
                        }
                    }

                    @Override
                    void onFailure() {
                        if (!isIncoming) {
                            Toast.makeText(TwilioCallActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        // The wake lock is dropped whenever the screen leaves the foreground, even during a call.
        releaseWake();
        super.onPause();
    }

    /**
     * Returns true only for ACTION_INCOMING_CALL with an invite in the PENDING state. Example: a
     * canceled invite returns false and stops the ringtone. The stored invite is replaced in
     * either case, even with null.
     */
    private boolean handleIncomingCallIntent(Intent intent) {
        boolean validIntent = false;
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(ACTION_INCOMING_CALL)) {
                CallInvite invite = intent.getParcelableExtra(INCOMING_CALL_INVITE);
                activeCallInvite = invite;
                if ((invite != null) && (invite.getState() == CallInvite.State.PENDING)) {
                    validIntent = true;
                    soundPoolManager.playRinging();
                    activeCallNotificationId = intent.getIntExtra(INCOMING_CALL_NOTIFICATION_ID, 0);
                    number = activeCallInvite.getFrom();
                } else {
                    soundPoolManager.stopRinging();
                }
            } else if (action.equals(ACTION_FCM_TOKEN)) {
                //noinspection Convert2Lambda
                retrieveTwilioAccessToken(userAccount.getUserId(), new AccessTokenCallback() {
                    @Override
                    void completed(String accessToken) {
                        registerForCallInvites(TwilioCallActivity.this, accessToken);
                    }
                });
            }
        }
        return validIntent;
    }

    private void processCall(String accessToken) {
        // A null token places no call and leaves the screen open.
        if (accessToken != null) {
            // The caller ID is the user's phone with any "_flag" text removed. When the user has
            // no phone number, the support number is used instead.
            String from = (userAccount.getUserPhone() != null && !userAccount.getUserPhone().isEmpty()) ? userAccount.getUserPhone().replace("_flag", "") : supportNumber;
            String userID = userAccount.getUserId();

            // "to" and "telNum" carry the same value, as do "from" and "callerID". Example: prefix
            // "+44" and number "7700" gives "+447700".
            twiMLParams.put("to", prefix + number);
            twiMLParams.put("from", from);
            twiMLParams.put("telNum", prefix + number);
            twiMLParams.put("timeLimit", String.valueOf(timeLimit));
            twiMLParams.put("callerID", from);
            twiMLParams.put("userID", userID);
            twiMLParams.put("countryID", countryID);

            activeCall = Voice.call(this, accessToken, twiMLParams, new Call.Listener() {
                @Override
                public void onConnectFailure(Call call, CallException error) {
                    // While the call is still connecting it is left alone. In any other state it
                    // is disconnected. The disconnect path then runs directly so the screen still
                    // resets and closes.
                    if (call != null) {
                        if (call.getState() != CallState.CONNECTING)
                            call.disconnect();
                    }
                    onDisconnected(call, error);
                }

                @Override
                public void onConnected(Call call) {
                    // Audio mode is switched before the timer starts. setAudioFocus pauses the
                    // calling thread for 500 ms, so the UI update comes after that pause.
                    setAudioFocus(true);
                    setCallUI();
                }

                @Override
                public void onDisconnected(Call call, CallException exception) {
                    setAudioFocus(false);
                    resetUI();
                    finish();
                }
            });
        }
    }

    private boolean checkPermissionForMicrophone() {
        int resultMic = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return resultMic == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionForMicrophone() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(this, getString(R.string.error_mic_permission), Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MIC_PERMISSION_REQUEST_CODE);
    }

    /**
     * Only switches the audio mode and the speaker; no audio focus request is made. On release it
     * turns the speakerphone on and restores the saved mode. If no connect happened first, the
     * saved mode is the initial MODE_INVALID.
     */
    private void setAudioFocus(boolean setFocus) {
        if (audioManager != null) {
            if (setFocus) {
                savedAudioMode = audioManager.getMode();
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(savedAudioMode);
                audioManager.setSpeakerphoneOn(true);
            }
            try {
                // Waits 500 ms on the calling thread after each mode change.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    private void setCallUI() {
        tvStatus.setVisibility(View.INVISIBLE);
        chronometer.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the timer count from zero at the
        // moment of connection.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        outgoing.setVisibility(View.VISIBLE);
        incoming.setVisibility(View.GONE);
        if (mWakeLock != null)
            mWakeLock.acquire(timeLimit);
    }

    private void releaseWake(){
        try {
            // release on a lock that is not held throws, so the held check comes first. This
            // method is called from onPause, onDestroy and resetUI, often when nothing is held.
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void resetUI() {
        // Exactly one of the two button panels is visible, chosen by isIncoming.
        outgoing.setVisibility(!isIncoming ? View.VISIBLE : View.GONE);
        incoming.setVisibility(isIncoming ? View.VISIBLE : View.GONE);
        // Shows the prefix and number with a space. Example: "+44 7700". This overwrites any
        // keypad digits typed during the call.
        tvPhoneNumber.setText(String.format("%s %s", prefix, number));
        tvCountryCode.setText(country);
        chronometer.setVisibility(View.INVISIBLE);
        chronometer.stop();
        releaseWake();
    }

    /**
     * Unwraps the returned token with AppUtils.decode5t2FTS before handing it on. A null token or
     * an error both go to onFailure, and a null callback makes both outcomes silent.
     */
    private void retrieveTwilioAccessToken(String userID, AccessTokenCallback tokenCallback) {
        XApi.retrieveTwilioAccessToken(this, userID, new XApi.XApiCallback<String>() {
            @Override
            public void onCompleted(@Nullable String accessToken, XApi api) {
                if (accessToken != null && tokenCallback != null) {
                    tokenCallback.completed(AppUtils.decode5t2FTS(accessToken));
                } else if (accessToken == null && tokenCallback != null) {
                    tokenCallback.onFailure();
                }
            }

            @Override
            public void onError(Exception exception, XApi api) {
                if (tokenCallback != null) {
                    tokenCallback.onFailure();
                }
            }
        });
    }

    private void setupActiveOutgoingCallUI() {
        // Plays the hang-up sound and resets the views before disconnecting. The closing itself
        // happens in disconnect or in the call listener.
        findViewById(R.id.ivBtnDisconnect).setOnClickListener(view -> {
            soundPoolManager.playDisconnect();
            resetUI();
            disconnect();
        });
        final ImageView toggleSpeaker = findViewById(R.id.ivToggleOutput);
        final ImageView dialpadToggle = findViewById(R.id.ivDialpadToggle);
        final GridLayout gridLayout = findViewById(R.id.glDialPad);
        dialpadToggle.setOnClickListener(view1 -> {
            dialPad = !dialPad;
            if (dialPad) {
                gridLayout.setVisibility(View.VISIBLE);
                dialpadToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dialpad_selected));
            } else {
                // INVISIBLE rather than GONE, so the hidden keypad still keeps its layout space.
                gridLayout.setVisibility(View.INVISIBLE);
                dialpadToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dialpad));
            }
        });
        toggleSpeaker.setOnClickListener(v -> {
            // Derives the new state from the audio manager rather than the field, so it also
            // reflects changes made through the menu item.
            speakerPhone = !audioManager.isSpeakerphoneOn();
            audioManager.setSpeakerphoneOn(speakerPhone);
            toggleSpeaker.setImageDrawable(ContextCompat.getDrawable(this,
                    speakerPhone ? R.drawable.ic_speaker_selected : R.drawable.ic_speaker));
        });
        final Button dial0 = findViewById(R.id.btnDial0);
        final Button dial1 = findViewById(R.id.btnDial1);
        final Button dial2 = findViewById(R.id.btnDial2);
        final Button dial3 = findViewById(R.id.btnDial3);
        final Button dial4 = findViewById(R.id.btnDial4);
        final Button dial5 = findViewById(R.id.btnDial5);
        final Button dial6 = findViewById(R.id.btnDial6);
        final Button dial7 = findViewById(R.id.btnDial7);
        final Button dial8 = findViewById(R.id.btnDial8);
        final Button dial9 = findViewById(R.id.btnDial9);
        final Button dialAsterisk = findViewById(R.id.btnDialAsterisk);
        final Button dialHash = findViewById(R.id.btnDialHash);
        dial0.setOnClickListener(view2 -> punchDigit("0"));
        dial1.setOnClickListener(view2 -> punchDigit("1"));
        dial2.setOnClickListener(view2 -> punchDigit("2"));
        dial3.setOnClickListener(view2 -> punchDigit("3"));
        dial4.setOnClickListener(view2 -> punchDigit("4"));
        dial5.setOnClickListener(view2 -> punchDigit("5"));
        dial6.setOnClickListener(view2 -> punchDigit("6"));
        dial7.setOnClickListener(view2 -> punchDigit("7"));
        dial8.setOnClickListener(view2 -> punchDigit("8"));
        dial9.setOnClickListener(view2 -> punchDigit("9"));
        dialAsterisk.setOnClickListener(view2 -> punchDigit("*"));
        dialHash.setOnClickListener(view2 -> punchDigit("#"));
        // Flashes the status text for 5000 ms per cycle, repeated 10 times.
        YoYo.with(Techniques.Flash).duration(5000).repeat(10).playOn(tvStatus);
    }

    /**
     * Ignored until a call object exists. The first press clears the displayed number, and later
     * presses append. Example: "+44 7700" then 1 then 2 shows "12". The flag is never cleared, so
     * clearing happens once per activity.
     */
    private void punchDigit(String digit) {
        if (activeCall != null) {
            if (!firstTimeDial) {
                tvPhoneNumber.setText("");
                firstTimeDial = true;
            }
            activeCall.sendDigits(digit);
            tvPhoneNumber.setText(String.format("%s%s", tvPhoneNumber.getText().toString(), digit));
        }
    }

    private void setUpIncomingCallUI() {
        findViewById(R.id.ivBtnReject).setOnClickListener(view -> {
            soundPoolManager.stopRinging();
            // Without a stored invite, only the ringtone is stopped and the screen closes.
            if (activeCallInvite != null) {
                activeCallInvite.reject(this);
                notificationManager.cancel(activeCallNotificationId);
            }
            finish();
        });
        findViewById(R.id.ivBtnAnswer).setOnClickListener(view -> {
            // Without the microphone permission, the tap only requests it. Answering needs another
            // tap after the grant.
            if (!checkPermissionForMicrophone()) {
                requestPermissionForMicrophone();
            } else {
                soundPoolManager.stopRinging();

                answer(this,new Call.Listener() {
                    @Override
                    public void onConnectFailure(Call call, CallException error) {
                        // Same handling as the outgoing listener: a call that is not still
                        // connecting is disconnected, then the disconnect steps run directly.
                        if (call != null) {
                            if (call.getState() != CallState.CONNECTING)
                                call.disconnect();
                        }
                        onDisconnected(call, error);
                    }

                    @Override
                    public void onConnected(Call call) {
                        setAudioFocus(true);
                        setCallUI();
                    }

                    @Override
                    public void onDisconnected(Call call, CallException exception) {
                        setAudioFocus(false);
                        resetUI();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Needs a stored invite from handleIncomingCallIntent. Accepting it yields the call used by
     * the keypad and hang-up button, and the ringing notification is then removed.
     */
    private void answer(Context context, Call.Listener listener) {
        activeCall = activeCallInvite.accept(context, listener);
        notificationManager.cancel(activeCallNotificationId);
    }

    private void disconnect() {
        // A live call is only told to disconnect; its listener's onDisconnected then restores
        // audio and finishes. With no call, or one already ended, this method does both itself.
        if (activeCall != null && activeCall.getState() != CallState.DISCONNECTED) {
            activeCall.disconnect();
            activeCall = null;
        } else {
            setAudioFocus(false);
            finish();
        }
    }

    /*
     * Register the FCM token with Twilio to receive incoming call invites
     */
    private void registerForCallInvites(Context context, String accessToken) {
        // The push token comes from the session object. Registration is skipped unless both tokens
        // are present.
        String fcmToken = session.getPushNotiToken();
        if (fcmToken != null && accessToken != null) {
            // Both listener callbacks are empty, so the outcome of registration is not acted on
            // here.
            Voice.register(context, accessToken, Voice.RegistrationChannel.FCM, fcmToken, new RegistrationListener() {
                @Override
                public void onRegistered(String accessToken, String fcmToken) {
                }

                @Override
                public void onError(RegistrationException error, String accessToken, String message) {
                }
            });
        }
    }

    /**
     * Both methods default to doing nothing, so a caller overrides only the outcomes it cares
     * about. An override left out makes that outcome silent.
     */
    private abstract static class AccessTokenCallback {

        void completed(String accessToken) {

        }

        void onFailure() {

        }

    }
}
