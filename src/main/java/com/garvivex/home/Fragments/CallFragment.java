/*
 * Runs the call screen: a tab strip of radio buttons drives a pager of child call pages, and a
 * bottom-sheet dialer builds a number and starts a call. onCreate loads the session and account,
 * onViewCreated wires the pager, tabs and sheet, and setUpDialer binds the keypad and labels. When
 * the coverage data is loaded, the country list is read from the local database and a country is
 * picked from the network country. Picking a country fetches its call rate. The call button asks
 * the server whether the user may call before opening the call screen, and the dashboard-loaded
 * callback checks the caller ID to show or hide the caller ID button.
 */
package com.garvivex.home.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.CallVerifyCode;
import com.garvivex.CallVerifyMobile;
import com.garvivex.R;
import com.garvivex.TwilioCallActivity;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SelectCountryWithSearch;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XApi;
import com.garvivex.core.XUserAccount;
import com.garvivex.core.db.CountriesDBHelper;
import com.garvivex.home.Fragments.Adapters.CoverageAdapter;
import com.garvivex.home.Fragments.CallFragments.CallPagerAdapter;
import com.garvivex.models.CheckCallerIDObject;
import com.garvivex.models.CountryModel;
import com.garvivex.models.Dashboard.DashboardObject;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.GetRateObject;
import com.garvivex.models.SimpleApiObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class CallFragment extends Fragment {

    private static final String TAG = "CallFragment";
    /**
     * Static, so all instances share it; setUserVisibleHint writes it, and rate errors show a
     * toast only while it is true.
     */
    private static boolean visible;
    /**
     * Static flag that mirrors whether the dialer sheet is expanded; showDialer and hideDialer are
     * the only methods that set it to true or false after setup, and the sheet callback reads it
     * to avoid calling them again for a state it already knows.
     */
    public static boolean dialerShowing;
    /**
     * Used as the pager's offscreen page limit.
     */
    public static final int pageNum = 3;
    private SessionManager session;
    private XUserAccount userAccount;
    /**
     * At most one repeat-delete timer is kept; it is cancelled when a new long press starts, when
     * the finger lifts, or when the number becomes empty.
     */
    private CountDownTimer longPressCountdown;
    private TextView tvPrefix, tvCountryName, tvCountryChangeLabel, tvRate;
    private TextView tvPhoneNumber;
    private LinearLayout llCountryNameLayout, llRate, llSheetBack;
    private CountryModel selectedCountry;
    /**
     * Null until populateCountryList gets a non-empty list; processSelectedCountry loops over it
     * without a null check, so a country can only be chosen after this is set.
     */
    private ArrayList<CountryModel> countryListVoice;
    private BottomSheetBehavior behavior;
    private FloatingActionButton dialerFab;
    private SelectCountryWithSearch selectCountryWithSearch;
    private Button btnAddCallerID;
    /**
     * Kept in a field so onDestroy can unregister the same lambda that the constructor registered.
     */
    private HomeFragment.DashBoardLoadedCallback dashboardLoadedCallback;
    /**
     * True only with a context, the fragment added and not detached, and a host activity that is
     * not finishing; callbacks that arrive late use it before touching views or resources.
     */
    private boolean isAttached() {
        return getContext() != null && isAdded() && !isDetached() && getContext() != null &&
                getActivity() != null && !getActivity().isFinishing();
    }

    public CallFragment() {
        // Every instance registers these callbacks when it is constructed; onDestroy removes the
        // dashboard one. The session check skips them until onCreate has run, and isAttached
        // guards all context and view access.
        HomeFragment.addDashboardLoadedCallback(dashboardLoadedCallback = (loaded, dashboardObject) -> {
            if(isAttached()) {
                if(session == null) return;
                if(loaded) {
                    // Reloads the session and account before checkCallerID, which reads the user
                    // id and phone from the account.
                    session = SessionManager.getInstance(getContext());
                    userAccount = XUserAccount.getInstance(session);
                    checkCallerID();
                }
            }
        });

        CoverageFragment.setCoverageLoadedCallback(loaded -> {
            if(getActivity() != null && isAttached()) {
                if(session == null) return;
                // populateCountryList changes views, so it is posted to the UI thread.
                getActivity().runOnUiThread(this::populateCountryList);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the static dashboard list no longer holds this
        // fragment.
        HomeFragment.removeDashboardLoadedCallback(dashboardLoadedCallback);
        super.onDestroy();
    }

    public static CallFragment newInstance() {
        CallFragment fragment = new CallFragment();
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before the attached check, so it is correct even when the view does
        // not exist yet.
        visible = isVisibleToUser;
        // behavior is only set in onViewCreated; when the page leaves the screen with the dialer
        // open, the sheet is closed.
        if(isAdded() && getContext() != null && behavior != null) {
            if(!isVisibleToUser && dialerShowing) {
                hideDialer();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = SessionManager.getInstance(getContext());
        userAccount = XUserAccount.getInstance(session);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RadioGroup radioGroup = view.findViewById(R.id.rgCall);
        final ViewPager pager = view.findViewById(R.id.pager);

        // The lambda lets a child page send a number to the dialer through
        // showDialerSetContactInfo; the radio group's child count is passed to the adapter as
        // well.
        CallPagerAdapter adapter = new com.garvivex.home.Fragments.CallFragments.CallPagerAdapter(
                getChildFragmentManager(),
                (number, v) -> showDialerSetContactInfo(number),
                radioGroup.getChildCount()
        );

        pager.setAdapter(adapter);
        // Restyles every tab (checked one gets a dark gray background with white text, the rest
        // the reverse) and then shows the page at the tab's index, so tab position and page
        // position must match.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton currentRadioButton = (AppCompatRadioButton) group.findViewById(checkedId);

            if(currentRadioButton != null){
                int index = group.indexOfChild(currentRadioButton);

                for (int i = 0; i < group.getChildCount(); i++) {
                    if(i == index) {
                        currentRadioButton.setBackgroundColor(getContext().getResources().getColor(R.color.darker_gray));
                        currentRadioButton.setTextColor(getContext().getResources().getColor(R.color.white));
                    } else {
                        RadioButton radioButton = (AppCompatRadioButton) group.getChildAt(i);
                        if(radioButton != null) {
                            radioButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                            radioButton.setTextColor(getContext().getResources().getColor(R.color.darker_gray));
                        }
                    }
                }
                pager.setCurrentItem(index);
            }
        });

        // With a limit of 3, up to three pages on each side of the current one stay alive.
        pager.setOffscreenPageLimit(CallFragment.pageNum);

        /** Fades pages out as they slide away from the center */
        pager.setPageTransformer(true, (page, position) -> {

            // Alpha falls off 1.8 times as fast as the offset: position 0.25 gives 0.55 and
            // position 0.5 gives 0.1, so a page is almost gone before it leaves the screen.
            if (position <= -1.0F || position >= 1.0F) {
                page.setAlpha(0.0F);
            } else if (position == 0.0F) {
                page.setAlpha(1.0F);
            } else {
                // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                page.setAlpha(1.0F - Math.abs(position) *1.8f);
                page.setFadingEdgeLength(10);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Checking the tab runs the radio group listener, which restyles the tabs and sets
                // the pager to the page it already shows; the keyboard is then hidden so it does
                // not stay open from the previous page.
                radioGroup.check(radioGroup.getChildAt(i).getId());
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null!=imm){
                    imm.hideSoftInputFromWindow(radioGroup.getWindowToken(),0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Starts on the first page; checking the first tab runs the listener so that tab gets the
        // selected style.
        pager.setCurrentItem(0);
        radioGroup.check(radioGroup.getChildAt(0).getId());

        //dialer
        CardView cardView = view.findViewById(R.id.dialerBottomSheet);
        // With peek height 0 and hideable set, the collapsed sheet takes up no visible height.
        behavior = BottomSheetBehavior.from(cardView);
        behavior.setPeekHeight(0);
        behavior.setHideable(true);
        // A new view starts with the sheet collapsed, so the shared flag is reset to match.
        dialerShowing = false;

        llSheetBack = view.findViewById(R.id.sheetBack);
        llSheetBack.setOnClickListener(view1 -> {
            // Tapping the dim backdrop closes the open dialer.
            if(behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED && dialerShowing) {
                hideDialer();
            }
        });

        dialerFab = view.findViewById(R.id.dialerFab);
        // The button toggles the sheet, using the shared flag as the current state.
        dialerFab.setOnClickListener(view12 -> {
            if(dialerShowing) {
                hideDialer();
            } else {
                showDialer();
            }
        });

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Keeps the flag in step when the user drags the sheet; the flag checks stop
                // showDialer and hideDialer, which set the state again, from being run twice for
                // one state.
                if(newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if(dialerShowing) {
                        hideDialer();
                    }
                } else {
                    if(!dialerShowing) {
                        showDialer();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        setUpDialer(view);
    }

    /**
     * Reads the voice call countries from the local database and builds the country picker on the
     * UI thread. An empty result or a failure leaves the current picker and selection as they
     * were.
     */
    private void populateCountryList() {
        if(isAttached()) {
            try {
                CountriesDBHelper.getAllCountriesVoiceCallList(getContext(), new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                    @Override
                    public void complete(@NonNull ArrayList<CountryModel> countries) {
                        if(!countries.isEmpty() && isAttached()) {
                            countryListVoice = countries;
                            getActivity().runOnUiThread(() -> {
                                if(isAttached()) {
                                    CoverageAdapter.CountryOnClickListener listener = (v, dialog, country) -> {
                                        processSelectedCountry(country);
                                        if(dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    };

                                    selectCountryWithSearch = new SelectCountryWithSearch(getActivity(), countries, null, listener);
                                    // Each tap opens the search dialog with the list held at that
                                    // moment.
                                    llCountryNameLayout.setOnClickListener(view2 -> selectCountryWithSearch.showDialog(countryListVoice));

                                    // The default country comes from the network country; with no
                                    // match the selection is cleared and the hint is shown.
                                    CountryModel localCountry = getLocaleCountry();
                                    if(localCountry != null) {
                                        processSelectedCountry(localCountry);
                                    } else {
                                        // no match: clear the selection and display the default hint
                                        selectedCountry = null;
                                        tvCountryName.setText(getString(R.string.fragment_dial_selectcountry));
                                        tvPrefix.setText("+");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void failed() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first country in list order whose name contains, or equals ignoring case, the
     * network country string, and marks it selected; processSelectedCountry later sets the flags
     * of the other countries.
     */
    private CountryModel getLocaleCountry() {
        if(isAttached()) {
            String currentCountry = AppUtils.getCurrentNetworkCountry(getActivity());
            for(CountryModel country : countryListVoice) {
                if(country.getName().contains(currentCountry) || country.getName().equalsIgnoreCase(currentCountry)) {
                    country.setSelected(true);
                    return country;
                }
            }
        }
        return null;
    }

    /**
     * Marks only the country with a matching id as selected, shows its name and prefix (prefix 44
     * is shown as "+44") with the change label, then fetches its rate. The rate row becomes
     * visible only on success; an error shows "-".
     */
    private void processSelectedCountry(CountryModel country) {
        for(CountryModel model : countryListVoice) {
            model.setSelected(model.getId().equals(country.getId()));
        }

        selectedCountry = country;
        tvCountryName.setText(country.getName());
        tvPrefix.setText(String.format("+%s", String.valueOf(country.getPrefix())));

        String text = String.format("(%s)", getString(R.string.activity_get_starter_pack_summary_address_edit));
        tvCountryChangeLabel.setText(text);
        tvCountryChangeLabel.setVisibility(View.VISIBLE);

        loadCountryRate(selectedCountry.getId(), new RateCompleteCallback() {
            @Override
            public void complete(GetRateObject result) {
                llRate.setVisibility(View.VISIBLE);
                tvRate.setText(result.getCallrate());
            }

            @Override
            public void error(String message, boolean displayError) {
                tvRate.setText("-");
                // A toast appears only if the call page is on screen, the fragment is attached,
                // and the error asks to be shown.
                if(visible && isAttached() && displayError) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Result of a rate lookup: complete gets the server object, error gets a message and whether
     * to show it.
     */
    public interface RateCompleteCallback {
        void complete(GetRateObject result);
        void error(String message, boolean displayError);
    }

    /**
     * Status "OK" goes to complete; any other status passes the server message to error; a null
     * response or an exception passes a generic string. getString needs an attached fragment, so
     * those two paths check isAttached first.
     */
    private void loadCountryRate(String selectedCountry, RateCompleteCallback rateCallback) {
        if(isAttached()) {
            XApi.loadCountryRate(getActivity(), selectedCountry, userAccount.getUserId(), new XApi.XApiCallback<GetRateObject>() {
                @Override
                public void onCompleted(GetRateObject response, XApi api) {
                    if(response != null) {
                        if(response.getStatus().equals("OK")) {
                            if(rateCallback != null) {
                                rateCallback.complete(response);
                            }
                        } else {
                            if(rateCallback != null) {
                                rateCallback.error(response.getMsg(), true);
                            }
                        }
                    } else {
                        if(rateCallback != null && isAttached()) {
                            rateCallback.error(getString(R.string.fragment_dial_error_unable_to_retrieve), true);
                        }
                    }
                }

                @Override
                public void onError(Exception ex, XApi api) {
                    if(rateCallback != null && isAttached()) {
                        rateCallback.error(getString(R.string.fragment_dial_error_unable_to_retrieve), true);
                    }
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setUpDialer(View view) {

        tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber);
        tvPrefix = view.findViewById(R.id.tvPrefix);
        ImageView ivDelete = view.findViewById(R.id.ivDelete);
        ImageButton ibCall = view.findViewById(R.id.ibCall);

        llCountryNameLayout = view.findViewById(R.id.llCountryNameLayout);
        tvCountryName = view.findViewById(R.id.tvCountryName);
        tvCountryChangeLabel = view.findViewById(R.id.tvCountryChangeLabel);

        tvRate = view.findViewById(R.id.tvRate);
        llRate = view.findViewById(R.id.llRate);

        llRate.setVisibility(View.INVISIBLE);
        // Tapping the prefix opens the country picker as if the country row were tapped.
        tvPrefix.setOnClickListener(v -> llCountryNameLayout.performClick());

        ivDelete.setOnLongClickListener(view12 -> {
            if(tvPhoneNumber != null) {
                if(longPressCountdown != null) {
                    longPressCountdown.cancel();
                }

                int length = tvPhoneNumber.getText().toString().length();

                if(length > 0) {
                    // Runs for 100 ms per digit and ticks every 50 ms, which is about two ticks
                    // per digit: 8 digits run 800 ms. The extra ticks are harmless because
                    // deleteDigit stops the timer once the text is empty.
                    longPressCountdown = new CountDownTimer(50 * length * 2, 50) {

                        public void onTick(long millisUntilFinished) {
                            deleteDigit();
                        }

                        public void onFinish() {
                            if(longPressCountdown != null) {
                                longPressCountdown.cancel();
                            }
                        }

                    }.start();
                } else {
                    if(longPressCountdown != null) {
                        longPressCountdown.cancel();
                    }
                }
            }
            // Returning false leaves the long press unconsumed.
            return false;
        });

        ivDelete.setOnTouchListener((v, event) -> {
            // Lifting the finger stops the repeat deletion; returning false lets the view's normal
            // click and long-click handling run.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if(longPressCountdown != null) {
                    longPressCountdown.cancel();
                }
            }

            return false;
        });

        ivDelete.setOnClickListener(v -> deleteDigit());

        ibCall.setOnClickListener(v -> {
            // Without a selected country, the call button opens the country picker instead of
            // calling.
            if(selectedCountry != null) {
                checkIfCanCall();
            } else {
                llCountryNameLayout.performClick();
            }
        });

        Button btnDialOne = view.findViewById(R.id.btnDialOne);
        Button btnDialTwo = view.findViewById(R.id.btnDialTwo);
        Button btnDialThree = view.findViewById(R.id.btnDialThree);
        Button btnDialFour = view.findViewById(R.id.btnDialFour);
        Button btnDialFive = view.findViewById(R.id.btnDialFive);
        Button btnDialSix = view.findViewById(R.id.btnDialSix);
        Button btnDialSeven = view.findViewById(R.id.btnDialSeven);
        Button btnDialEight = view.findViewById(R.id.btnDialEight);
        Button btnDialNine = view.findViewById(R.id.btnDialNine);
        Button btnDialZero = view.findViewById(R.id.btnDialZero);
        Button btnDialAsterisk = view.findViewById(R.id.btnDialAsterisk);
        Button btnDialHash = view.findViewById(R.id.btnDialHash);

        // Each key appends its character to the end of the number.
        btnDialOne.setOnClickListener(v -> appendNumber("1"));
        btnDialTwo.setOnClickListener(v -> appendNumber("2"));
        btnDialThree.setOnClickListener(v -> appendNumber("3"));
        btnDialFour.setOnClickListener(v -> appendNumber("4"));
        btnDialFive.setOnClickListener(v -> appendNumber("5"));
        btnDialSix.setOnClickListener(v -> appendNumber("6"));
        btnDialSeven.setOnClickListener(v -> appendNumber("7"));
        btnDialEight.setOnClickListener(v -> appendNumber("8"));
        btnDialNine.setOnClickListener(v -> appendNumber("9"));
        btnDialZero.setOnClickListener(v -> appendNumber("0"));
        btnDialAsterisk.setOnClickListener(v -> appendNumber("*"));
        btnDialHash.setOnClickListener(v -> appendNumber("#"));

        btnAddCallerID = view.findViewById(R.id.btnAddCallerID);
        btnAddCallerID.setVisibility(View.INVISIBLE);
        // Shows a caller ID popup with "later" and "proceed" buttons. Proceed opens the mobile
        // number verification screen if the account has no phone number yet, or the code
        // verification screen if it does.
        btnAddCallerID.setOnClickListener(v -> {
            if(isAttached()) {
                GenericPopUpModel.ImageModel verifyImage = new GenericPopUpModel.ImageModel();
                verifyImage.setStatus(false);

                GenericButtonModel btnLater = new GenericButtonModel();
                btnLater.setRedirect("0");
                btnLater.setTitle(getString(R.string.dialog_verify_confirm_btnLater));

                GenericButtonModel btnProceed = new GenericButtonModel();
                btnProceed.setRedirect("");
                btnProceed.setTitle(getString(R.string.txt_proceed));

                AppUtils.DialogOnclickListener onclickListener = dialog -> {
                    boolean approved = userAccount.hasPhoneNumber();
                    dialog.dismiss();
                    Intent intent = !approved ? new Intent(getActivity(), CallVerifyMobile.class) : new Intent(getActivity(), CallVerifyCode.class);
                    startActivity(intent);
                };

                GenericPopUpModel object = new GenericPopUpModel(false, false, null,
                        verifyImage, getString(R.string.fragment_dial_btnAddCallerID), getString(R.string.dialog_verify_confirm_desc),
                        btnLater, btnProceed);

                AppUtils.showGenericInfoDialog(getActivity(), object, null, onclickListener);
            }
        });
    }

    /**
     * Asks the server whether this user may call the selected country. On "OK" it calls with the
     * number as displayed when the reply arrives; any other status shows a dialog with the server
     * message. A request error or a null result does nothing.
     */
    private void checkIfCanCall() {
        XApi.checkIfCanCall(getActivity(), userAccount.getUserId(), selectedCountry.getId(), new XApi.XApiCallback<SimpleApiObject>() {
            @Override
            public void onCompleted(@Nullable SimpleApiObject result, XApi api) {
                if(result != null && isAttached()) {
                    if(result.getStatus().equals("OK")) {
                        callNumber(selectedCountry, tvPhoneNumber.getText().toString());
                    } else {
                        GenericPopUpModel.ImageModel errorImage = new GenericPopUpModel.ImageModel();
                        errorImage.setStatus(false);

                        GenericButtonModel btnConfirm = new GenericButtonModel();
                        btnConfirm.setRedirect("0");
                        btnConfirm.setTitle(getActivity().getString(R.string.txt_ok));

                        GenericPopUpModel object = new GenericPopUpModel(true, false, null,
                                errorImage, getString(R.string.msg_try_again), result.getMsg(), btnConfirm, null);

                        AppUtils.showGenericInfoDialog(getActivity(), object, null, null);
                    }
                }
            }

            @Override
            public void onError(Exception ex, XApi api) {

            }
        });
    }

    /**
     * Refuses to start without a country or with a blank number, showing a long toast instead.
     * Otherwise it opens the call screen with the number, the country prefix, name and id, and the
     * support number from the session.
     */
    private void callNumber(CountryModel country, String number) {
        if(country == null) {
            Toast.makeText(getContext(), getString(R.string.fragment_dial_error_select_country), Toast.LENGTH_LONG).show();
            return;
        }

        if(number == null || number.trim().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.error_pattern_mobile), Toast.LENGTH_LONG).show();
            return;
        }


        Intent intent = new Intent(getContext(), TwilioCallActivity.class);
        intent.putExtra("number", number);
        intent.putExtra("prefix", country.getPrefix());
        intent.putExtra("country", country.getName());
        intent.putExtra("id", country.getId());
        intent.putExtra("supportNumber", session.getKeySupportNumber());
        startActivity(intent);
    }

    /**
     * Adds the digit to whatever text is shown now; nothing limits the length.
     */
    private void appendNumber(String number) {
        String str = tvPhoneNumber.getText().toString();
        tvPhoneNumber.setText(String.format("%s%s", str, number));
    }

    /**
     * Removes the last character, so "123" becomes "12". On empty text it stops the long-press
     * timer, which ends the repeat deletion.
     */
    private void deleteDigit() {
        if(!tvPhoneNumber.getText().toString().isEmpty() && tvPhoneNumber.getText().toString().length() != 0) {
            tvPhoneNumber.setText(tvPhoneNumber.getText().toString()
                    .substring(0, tvPhoneNumber.getText().toString().length()-1));
        } else {
            if(longPressCountdown != null) {
                longPressCountdown.cancel();
            }
        }
    }

    /**
     * Does nothing until the country list has loaded; otherwise it clears every selected flag and
     * the selection and shows the hint and a bare "+".
     */
    private void clearTheSelectCountry(){
        if(countryListVoice!=null){
            for(CountryModel model : countryListVoice) {
                model.setSelected(false);
            }

            selectedCountry = null;
            tvCountryName.setText(R.string.fragment_dial_selectcountry);
            tvPrefix.setText("+");
        }
    }
    /**
     * The flag is set right after the expand request, so the sheet callback sees it as showing and
     * does not call this again; the button shrinks to nothing over 200 ms.
     */
    private void showDialer() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialerShowing = true;
        llSheetBack.setVisibility(View.VISIBLE);

        if(dialerFab != null) {
            dialerFab.animate().scaleY(0).scaleX(0).setDuration(200);
        }
    }
    /**
     * Loads a number from a child page into the dialer. This needs a loaded country list and a
     * non-empty number. With a leading '+', the country with the longest prefix whose "+prefix"
     * occurs in the number wins: for "+447700900123" with prefixes "4" and "44", "44" is chosen
     * and "7700900123" is shown. Without a match only the plus is dropped; without a plus the
     * number is used as is. The dialer is opened in every case that passes the first checks.
     */
    private void showDialerSetContactInfo(String contactNumber) {
        if(isAttached() && !TextUtils.isEmpty(contactNumber)) {
            if(countryListVoice != null && countryListVoice.size() > 0) {
                if(contactNumber.charAt(0) == '+') {
                    // If the first character is a plus, assume it's an +<country-code><phone-number> UID
                    // Find the longest matching country code
                    CountryModel matchingCountry = null;
                    for (CountryModel country : countryListVoice) {
                        if (contactNumber.contains("+" + country.getPrefix()) &&
                                (matchingCountry == null || country.getPrefix().length() > matchingCountry.getPrefix().length())) {
                            matchingCountry = country;
                        }
                    }

                    if(matchingCountry != null) {
                        // Skips the '+' and the prefix digits, then selects the country, which
                        // also fetches its rate.
                        tvPhoneNumber.setText(contactNumber.substring(matchingCountry.getPrefix().length() + 1));
                        processSelectedCountry(matchingCountry);
                    } else {
                        clearTheSelectCountry();
                        tvPhoneNumber.setText(contactNumber.substring(1));
                    }
                } else {
                    clearTheSelectCountry();
                    tvPhoneNumber.setText(contactNumber);
                }
                showDialer();
            }
        }
    }

    /**
     * Public so the page can be closed from outside; it also runs when the page stops being
     * visible. It collapses the sheet, hides the backdrop and grows the button back over 200 ms.
     */
    public void hideDialer() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        dialerShowing = false;
        llSheetBack.setVisibility(View.GONE);

        if(dialerFab != null) {
            dialerFab.animate().scaleY(1).scaleX(1).setDuration(200);
        }
    }

    /**
     * Checks the user's caller ID with the server, sending the stored phone with every '+'
     * removed. "OK" hides the caller ID button and saves the returned phone. "Failed" shows the
     * button and saves the phone with a "_flag" suffix, unless the phone is empty. A null result
     * or an error hides the rate and clears the country selection. Any other status changes
     * nothing.
     */
    private void checkCallerID() {
        XApi.checkCallerID(getActivity(), userAccount.getUserId(), userAccount.getUserPhone().replace("+", ""), new XApi.XApiCallback<CheckCallerIDObject>() {
            @Override
            public void onCompleted(@Nullable CheckCallerIDObject result, XApi api) {
                if(result != null) {
                    if(result.getStatus().equals("OK")) {
                        //verified button hide
                        btnAddCallerID.setVisibility(View.INVISIBLE);
                        session.setPhoneNumber(result.getPhone());

                    } else if(result.getStatus().equals("Failed")) {
                        //Failed button show
                        btnAddCallerID.setVisibility(View.VISIBLE);
                        if(result.getPhone().isEmpty()) return;
                        session.setPhoneNumber(result.getPhone() + "_flag");
                    }
                } else {
                    llRate.setVisibility(View.INVISIBLE);
                    clearTheSelectCountry();
                }
            }

            @Override
            public void onError(Exception ex, XApi api) {
                llRate.setVisibility(View.INVISIBLE);
                clearTheSelectCountry();
            }
        });
    }
}
