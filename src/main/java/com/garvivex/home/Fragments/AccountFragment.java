/*
 * Builds the account screen: the user's name and contact details, a support ID with a QR code, the
 * data balance, the membership status, and a list of rows that open other screens. onViewCreated
 * looks up the views, and setUpView fills them, sets their visibility and attaches click
 * listeners. setUpView reads the SessionManager and XUserAccount singletons, which onCreate
 * fetches first and setUpView fetches again. setUpView runs from two places: setUserVisibleHint on
 * the first visible pass, and the dashboard-loaded callback that the constructor registers and
 * onDestroy removes. The QR bitmap is generated asynchronously and cached in the ImageView's tag,
 * so later rebuilds reuse it instead of generating it again.
 */
package com.garvivex.home.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garvivex.AboutActivity;
import com.garvivex.ApplyReferralCodeActivity;
import com.garvivex.ChangeLanguageActivity;
import com.garvivex.InFlightActivity;
import com.garvivex.R;
import com.garvivex.ReferFriendsNormalActivity;
import com.garvivex.SetPlanRenewalOptionActivity;
import com.garvivex.SettingsActivity;
import com.garvivex.TransactionsActivity;
import com.garvivex.XManagerActivity;
import com.garvivex.applyPromocode.ApplyPromoCodeActivity;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XUserAccount;
import com.garvivex.core.xPayments.XPayments;
import com.garvivex.core.xUtils.CodeGenerator;
import com.garvivex.dataPlan.GetDataPlanActivity;
import com.garvivex.loyaltyProgram.LoyaltyProgramListingActivity;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.myPlans.MyPlansActivity;
import com.garvivex.support.SelectSupportActivity;

public class AccountFragment extends Fragment {

    public static final int pageNum = 3;
    private SessionManager session;
    private XUserAccount userAccount;
    private Dialog dialog;
    private LinearLayout llSupportId,llReferFriends,llPromotions, llLoyaltyProgram,llApplyReferralCode;
    private LinearLayout llQrCode,llAbout,llBtnSettings,llLogOut,llSwitchSubscription ,llSupport,llLanguage,llGuide, llPlans, llXManager;
    private ImageView ivQrCode;
    private LinearLayout llNormalInfo,llTransactions,llPaymentMethod,llBtnInFlight ;
    private TextView tvUserSupportId,tvName,tvEmail,tvDataBalance,tvValidTillTitle,tvMembershipStatus, tvBtnSwitchSubscription;
    private Button btnGetMembership,btnSupportIdCopy;
    private AlertDialog loadingDialog;
    /**
     * Set only by setUserVisibleHint, so that path builds the view at most once. The dashboard
     * callback neither reads nor sets this flag.
     */
    private boolean hasLoadedOnce = false;
    /**
     * Holds the exact lambda instance passed to addDashboardLoadedCallback, so onDestroy can hand
     * the same reference to removeDashboardLoadedCallback.
     */
    private HomeFragment.DashBoardLoadedCallback dashboardLoadedCallback;

    public AccountFragment() {

        // Every instance registers a dashboard callback when constructed, which onDestroy
        // removes. The callback can arrive off the main thread, so the view is rebuilt via
        // runOnUiThread, and only once the dashboard reports loaded and the fragment is still
        // attached.
        HomeFragment.addDashboardLoadedCallback(dashboardLoadedCallback = (isLoaded, dashboardObject) -> {
            if(getActivity()!=null&&isAttached() && isLoaded) {
                getActivity().runOnUiThread(() -> setUpView());
            }
        });
    }

    @Override
    public void onDestroy() {
        HomeFragment.removeDashboardLoadedCallback(dashboardLoadedCallback);
        super.onDestroy();
    }
    /**
     * True only while the fragment is added, not detached, has both a context and an activity, and
     * that activity is not finishing. Every async callback and dialog path checks this before
     * touching views or the activity.
     */
    private boolean isAttached() {
        return isAdded() && !isDetached() && getContext() != null && getActivity() != null && !getActivity().isFinishing();
    }
    /**
     * Runs after the user confirms in the logout dialog. The loading dialog created in onCreate
     * covers the call to session.logout and is hidden right after it returns.
     */
    private void logout() {
        AppUtils.showLoading(this.loadingDialog);
        if (isAttached()) {
            this.session.logout(getContext());
            AppUtils.hideLoading(this.loadingDialog);
        }
    }

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }
    /**
     * Sends an analytics event with a fixed title and the user's home country from the session. It
     * is called before the loyalty screen opens, so the event records the click even if the launch
     * fails.
     */
    private void sendFirebaseEventLoyaltyProgramClicked() {
        Bundle firebaseParam = new Bundle();
        firebaseParam.putString("title", "Loyalty Program");
        firebaseParam.putString("home_country", this.session.getKeyUserHomeCountry());
        AppUtils.sendFirebaseAnalyticsEvent("loyalty_program_clicked", firebaseParam);
    }
    /**
     * Builds the whole screen from the current session and account state, and is safe to run
     * repeatedly. Each run replaces the click listeners and recomputes visibility. Later steps can
     * override the visibility that earlier steps set for the same row.
     */
    private void setUpView() {
        this.session = SessionManager.getInstance(getActivity());
        this.userAccount = XUserAccount.getInstance(this.session);

        // Compared case-sensitively with "ON", so only that exact value adds the plan title. With
        // subscription "ON" and plan title "Gold", the row reads "<renewal label> - Gold". Any
        // other value shows just the label.
        boolean membershipSubStatusOn = false;
        if (this.session.getKeyMembershipSubscription().equals("ON")) {
            membershipSubStatusOn = true;
        }
        if (membershipSubStatusOn) {
            this.tvBtnSwitchSubscription.setText(String.format("%s - %s", new Object[]{getString(R.string.fragment_account_plan_renewal), this.session.getCurrentPlanTitle()}));
        } else {
            this.tvBtnSwitchSubscription.setText(getString(R.string.fragment_account_plan_renewal));
        }

        // The guide row, which opens SelectSupportActivity, is shown only when replacement support
        // is enabled in the session.
        this.llGuide.setVisibility(this.session.getKeyEnableReplacementSupport() ? View.VISIBLE : View.GONE);

        this.llPlans.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), MyPlansActivity.class));
        });

        this.llReferFriends.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), ReferFriendsNormalActivity.class));
        });

        this.llPromotions.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), ApplyPromoCodeActivity.class));
        });

        this.llLoyaltyProgram.setVisibility(this.session.getKeyEnableLoyaltyProgram() ? View.VISIBLE : View.GONE);
        this.llLoyaltyProgram.setOnClickListener(v -> {
            sendFirebaseEventLoyaltyProgramClicked();
            startActivity(new Intent(v.getContext(), LoyaltyProgramListingActivity.class));
        });
        this.llApplyReferralCode.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), ApplyReferralCodeActivity.class));
        });
        this.llTransactions.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), TransactionsActivity.class));
        });
        // This row is hidden on every run, although the listener below is still attached to it.
        this.llPaymentMethod.setVisibility(View.GONE);
        this.llPaymentMethod.setOnClickListener(v -> {
            // Builds a request for the user's payment methods. Each provider flag is true only
            // when its session value equals the string "1". Wallet permission and the current
            // wallet balance come straight from the session. prepare() then starts the request
            // against the current activity.
            XPayments xPayments = new XPayments(getActivity(), new XPayments.XPaymentData()
                    .setUserId(userAccount.getUserId())
                    .setRequestType(XPayments.XPaymentData.RequestType.PAYMENT_METHODS_REQUEST)
                    .setAllowAliPay(session.getKeyAllowAlipay().equals("1"))
                    .setAllowAdyen(session.getKeyAllowAdyen().equals("1"))
                    .setAllowStripe(session.getKeyAllowStripe().equals("1"))
                    .setAllowWallet(session.getWalletEnabled())
                    .setCurrentWalletBalance(session.getWalletBalance()));
            xPayments.prepare();
        });
        this.llSupport.setOnClickListener(v -> {
            // Opens the session's help-center URL as an in-app web page, with the localized
            // help-center title.
            XAppRedirection redirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.WEB);
            redirection.setWebUrl(session.getHelpCenterURLl(), getString(R.string.fragment_account_help_center), false);
            redirection.redirect();
        });

        this.llGuide.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), SelectSupportActivity.class));
        });

        this.llLanguage.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), ChangeLanguageActivity.class));
        });

        this.llAbout.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), AboutActivity.class));
        });

        this.llBtnSettings.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), SettingsActivity.class));
        });

        // Asks for confirmation before logging out. The cancel button carries redirect "0" and the
        // OK button an empty redirect. confirmListener dismisses the dialog first and then calls
        // logout(), so the loading dialog never appears on top of the confirmation.
        this.llLogOut.setOnClickListener(v-> {
            GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
            imageModel.setStatus(false);

            GenericButtonModel cancel = new GenericButtonModel();
            cancel.setRedirect("0");
            cancel.setTitle(getString(R.string.txt_cancel));

            GenericButtonModel okButton = new  GenericButtonModel();
            okButton.setRedirect("");
            okButton.setTitle(getString(R.string.dialog_logout_confirm_btnOK));

            AppUtils.DialogOnclickListener confirmListener = dialog->{
                dialog.dismiss();
                logout();
            };

            GenericPopUpModel confirmModel = new GenericPopUpModel(false,false,null,imageModel
                    ,getString(R.string.dialog_logout_confirm_title)
                    ,getString(R.string.dialog_logout_confirm_question)
                    ,cancel,okButton);
            AppUtils.showGenericInfoDialog(getActivity(),confirmModel,null,confirmListener);
        });

        // The support-ID section appears only when the ID is neither null nor empty. Tapping
        // either the copy button or the whole row copies that ID to the clipboard.
        if(this.userAccount.getAccountSupportId()!=null && !this.userAccount.getAccountSupportId().isEmpty()) {
            this.tvUserSupportId.setText(String.format("%s : %s", getString(R.string.txt_account_id), this.userAccount.getAccountSupportId()));
            this.btnSupportIdCopy.setOnClickListener((o)->{
                AppUtils.setClipboard(getContext(), this.userAccount.getAccountSupportId());
            });
            this.llSupportId.setOnClickListener((o)->{
                AppUtils.setClipboard(getContext(), this.userAccount.getAccountSupportId());
            });
            this.llSupportId.setVisibility(View.VISIBLE);
            // Reuse the QR code already generated and cached in the view's tag
            if(this.ivQrCode.getTag()!=null && this.ivQrCode.getTag() instanceof Bitmap) {
                this.ivQrCode.setImageBitmap((Bitmap) this.ivQrCode.getTag());
                this.ivQrCode.setOnClickListener((o)->{
                    showQrCode((Bitmap) this.ivQrCode.getTag());
                });
                this.llQrCode.setVisibility(View.VISIBLE);
            } else {
                // The callback may arrive off the main thread. It touches the views through
                // runOnUiThread, and only when a bitmap was produced and the fragment is still
                // attached. Storing the bitmap in the tag lets the branch above reuse it on the
                // next setUpView. If generation returns null, the QR row keeps whatever visibility
                // it already had.
                CodeGenerator codeGenerator = new CodeGenerator(CodeGenerator.CodeFormat.QRCODE, bitmap -> {
                    if(bitmap!=null) {
                        if(isAttached()) {
                            getActivity().runOnUiThread(() -> {
                                this.ivQrCode.setImageBitmap(bitmap);
                                this.ivQrCode.setTag(bitmap);
                                this.ivQrCode.setOnClickListener((o)->{
                                    showQrCode(bitmap);
                                });
                                this.llQrCode.setVisibility(View.VISIBLE);
                            });
                        }
                    }
                });
                codeGenerator.setData(this.userAccount.getAccountSupportId());
                codeGenerator.execute();
            }
        }else{
            this.llSupportId.setVisibility(View.GONE);
            this.llQrCode.setVisibility(View.GONE);
        }
        // The first matching combination wins, and the second text view shows an email or a phone
        // number. With names, email and phone all present, it shows the full name and the email.
        // With no names but an email and a phone, the email goes in the name field and the phone
        // below it. A stored phone "44123_flag" is shown as "+44123". If nothing matches, both
        // text views keep their previous text.
        if(this.userAccount.hasNames() && this.userAccount.hasEmail()) {
            this.tvName.setText(String.format("%s %s",this.userAccount.getUserFirstName(),this.userAccount.getUserLastName()));
            this.tvEmail.setText(this.userAccount.getUserEmail());
        }else if(this.userAccount.hasNames() && this.userAccount.hasPhoneNumber()) {
            this.tvName.setText(String.format("%s %s",this.userAccount.getUserFirstName(),this.userAccount.getUserLastName()));
            this.tvEmail.setText(String.format("+%s",this.userAccount.getUserPhone().replace("_flag","")));
        }else if(this.userAccount.hasEmail() && this.userAccount.hasPhoneNumber()) {
            this.tvName.setText(this.userAccount.getUserEmail());
            this.tvEmail.setText(String.format("+%s",this.userAccount.getUserPhone().replace("_flag","")));
        }else if(this.userAccount.hasNames()) {
            this.tvName.setText(String.format("%s %s",this.userAccount.getUserFirstName(),this.userAccount.getUserLastName()));
        }else if(this.userAccount.hasEmail()) {
            this.tvName.setText(this.userAccount.getUserEmail());
        }else if(this.userAccount.hasPhoneNumber()) {
            this.tvName.setText(String.format("+%s",this.userAccount.getUserPhone().replace("_flag","")));
        }

        // Balance is shown only for non-trial accounts. A non-empty global balance from the
        // session takes priority: amount "5" with unit "GB" shows "5GB". Otherwise the account's
        // own balance and unit are used.
        if(!this.userAccount.isTrailUser()) {
            if(this.session.getGlobalDataBalanceAmount()!=null && !this.session.getGlobalDataBalanceAmount().isEmpty()) {
                this.tvDataBalance.setText(String.format("%s%s",this.session.getGlobalDataBalanceAmount(),this.session.getGlobalDataBalanceUnit()));
            }else {
                this.tvDataBalance.setText(String.format("%s%s",String.valueOf(this.userAccount.getAccountBalance()),this.userAccount.getAccountBalanceUnit()));
            }
        }
        // Without a starter pack, the screen shows the no-starter-pack message and offers the
        // get-membership button, unless an order already exists. Trial accounts with a starter
        // pack hide both status views. Other accounts show the validity text stored under
        // "settingsmembershipvalidity", when it is present, and hide the button.
        if(!this.userAccount.hasStarterPack()) {
            this.tvMembershipStatus.setText(getString(R.string.fragment_home_status_travellingsoon_msg_nostarterpack));
            this.btnGetMembership.setVisibility(View.VISIBLE);
            this.tvValidTillTitle.setVisibility(View.GONE);
            this.btnGetMembership.setOnClickListener((v)-> {
                startActivity(new Intent(v.getContext(), GetDataPlanActivity.class));
            });
            if(this.userAccount.hasOrdered()) {
                this.btnGetMembership.setVisibility(View.GONE);
            }
        }else {
            this.btnGetMembership.setOnClickListener((v)-> {
                startActivity(new Intent(v.getContext(), GetDataPlanActivity.class));
            });
            if(this.userAccount.isTrailUser()) {
                this.tvMembershipStatus.setVisibility(View.GONE);
                this.tvValidTillTitle.setVisibility(View.GONE);
            }else{
                if(this.session.getLoggedInInfo().get("settingsmembershipvalidity")!=null) {
                    this.tvMembershipStatus.setText(this.session.getLoggedInInfo().get("settingsmembershipvalidity"));
                }
                this.tvMembershipStatus.setVisibility(View.VISIBLE);
                this.tvValidTillTitle.setVisibility(View.VISIBLE);
                this.btnGetMembership.setVisibility(View.GONE);
            }
        }

        // The renewal row gets a listener only when the session's subscription list is non-empty;
        // otherwise it is hidden here.
        if(!this.session.getKeyMembershipSubscriptionList().isEmpty() && !this.session.getKeyMembershipSubscriptionList().isEmpty()){
            llSwitchSubscription.setOnClickListener((o)->{
                startActivity(new Intent(o.getContext(), SetPlanRenewalOptionActivity.class));
            });
        }else{
            llSwitchSubscription.setVisibility(View.GONE);
        }

        // The in-flight row is clickable only when the session enables the in-flight option, and
        // is hidden otherwise.
        if(this.session.getInFlightOptionStatus()){
            llBtnInFlight.setOnClickListener((o)-> {
                startActivity(new Intent(o.getContext(), InFlightActivity.class));
            });
        }else{
            llBtnInFlight.setVisibility(View.GONE);
        }
        this.llXManager.setVisibility(View.VISIBLE);
        this.llXManager.setOnClickListener(v->{
            startActivity(new Intent(v.getContext(), XManagerActivity.class));
        });
        // This block runs late, so its visibilities override the ones set above. A trial account
        // loses the referral, transaction, normal-info and renewal rows, and gets the button
        // relabeled as an upgrade to a full plan. A full account gets those rows back except
        // renewal, and the button is hidden.
        if(this.userAccount.isTrailUser()) {
            this.llReferFriends.setVisibility(View.GONE);
            this.llTransactions.setVisibility(View.GONE);
            this.llNormalInfo.setVisibility(View.GONE);
            this.llSwitchSubscription.setVisibility(View.GONE);
            this.btnGetMembership.setVisibility(View.VISIBLE);
            this.btnGetMembership.setText(getString(R.string.fragment_home_validity_trial_upgradetofullplan));
            this.btnGetMembership.setOnClickListener((v)-> {
                startActivity(new Intent(v.getContext(), GetDataPlanActivity.class));
            });
        }else{
            this.llReferFriends.setVisibility(View.VISIBLE);
            this.llPromotions.setVisibility(View.VISIBLE);
            this.llTransactions.setVisibility(View.VISIBLE);
            this.llNormalInfo.setVisibility(View.VISIBLE);
            this.llSwitchSubscription.setVisibility(View.GONE);
            this.btnGetMembership.setVisibility(View.GONE);

        }
        // Runs last, so the referral-promo status decides the refer-friends row for every account
        // type: it is visible only when the status equals "1".
        this.llReferFriends.setVisibility(session.getReferralPromoStatus().equals("1") ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns without doing anything if the fragment is detached. Each call creates a new Dialog
     * and stores it in the field so the close button can dismiss that instance. The window feature
     * must be requested before setContentView, or Android throws. The title uses the user's first
     * and last name, whether or not they are set.
     */
    private void showQrCode(Bitmap bitmap) {
        if(isAttached()) {
            this.dialog = new Dialog(getActivity());
            this.dialog.requestWindowFeature(1);
            this.dialog.setContentView(R.layout.dialog_qrcode);
            TextView tvTitle = (TextView) this.dialog.findViewById(R.id.tvTitle);
            TextView tvDetails = (TextView) this.dialog.findViewById(R.id.tvDetails);
            ImageView qrImage = (ImageView) this.dialog.findViewById(R.id.ivQrCode);
            Button btnClose = (Button) this.dialog.findViewById(R.id.btnClose);
            tvTitle.setText(String.format("%s %s", this.userAccount.getUserFirstName(), this.userAccount.getUserLastName()));
            tvDetails.setText(getString(R.string.msg_account_qrcode));
            qrImage.setImageBitmap(bitmap);
            btnClose.setOnClickListener(v -> {
                this.dialog.dismiss();
            });
            this.dialog.show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fetches the session and account before any view exists. setUserVisibleHint needs a non-null
     * session to proceed, and onViewCreated reads the referral count from it. The loading dialog
     * created here is the one logout() shows and hides.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.session = SessionManager.getInstance(getActivity());
        this.userAccount = XUserAccount.getInstance(this.session);
        this.loadingDialog = AppUtils.createLoading(getActivity());
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only looks up views; setUpView fills them later. The referral count is the one value set
     * here, once per view creation, and setUpView does not refresh it.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.llSupportId = view.findViewById(R.id.llSupportId);
        this.btnSupportIdCopy = view.findViewById(R.id.btnSupportIdCopy);
        this.llQrCode = view.findViewById(R.id.llQrCode);
        this.ivQrCode = view.findViewById(R.id.ivQrCode);
        LinearLayout llMicrochipValidity = view.findViewById(R.id.llMicrochipValidity);
        this.llReferFriends = view.findViewById(R.id.llBtnReferFriends);
        this.llPromotions = view.findViewById(R.id.llBtnPromotions);
        this.llLoyaltyProgram = view.findViewById(R.id.llBtnLoyaltyProgram);
        this.llApplyReferralCode = view.findViewById(R.id.llBtnApplyReferralCode);
        this.llTransactions = view.findViewById(R.id.llBtnTransactions);
        this.llPaymentMethod = view.findViewById(R.id.llBtnPaymentMethod);
        this.llSupport = view.findViewById(R.id.llBtnSupport);
        this.llLanguage = view.findViewById(R.id.llBtnLanguage);
        this.llGuide = view.findViewById(R.id.llBtnGuide);
        this.llBtnInFlight = view.findViewById(R.id.llBtnInFlight);
        this.llAbout = view.findViewById(R.id.llBtnAbout);
        this.llBtnSettings = view.findViewById(R.id.llBtnSettings);
        this.llLogOut = view.findViewById(R.id.llBtnLogOut);
        this.tvBtnSwitchSubscription = view.findViewById(R.id.tvBtnSubscription);
        this.tvName = view.findViewById(R.id.tvUserName);
        this.tvUserSupportId = view.findViewById(R.id.tvUserSupportId);
        this.tvEmail = view.findViewById(R.id.tvUserEmail);
        this.tvDataBalance = view.findViewById(R.id.tvDataBalance);
        this.btnGetMembership = view.findViewById(R.id.btnGetMembership);
        this.tvValidTillTitle = view.findViewById(R.id.tvValidTillTitle);
        this.tvMembershipStatus = view.findViewById(R.id.tvMembershipStatus);
        ((TextView) view.findViewById(R.id.tvReferralCount)).setText(session.getReferralCount());
        this.llNormalInfo = view.findViewById(R.id.llNormalInfo);
        this.llSwitchSubscription = view.findViewById(R.id.llSwitchSubscription);
        this.llPlans = view.findViewById(R.id.llPlans);
        this.llXManager = view.findViewById(R.id.llXManager);
    }
    /**
     * This can be called before the view exists or before onCreate. The isVisible, session and
     * isAttached checks skip those calls without setting the flag, so a later visible call can
     * still build the screen. After the first build, refreshes come only from the dashboard
     * callback.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisible() || hasLoadedOnce || session==null || !isAttached()) {
            return;
        }
        setUpView();

        hasLoadedOnce = true;
    }


}
