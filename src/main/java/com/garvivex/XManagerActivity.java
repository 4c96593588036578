/*
 * Shows the user's packs as a tappable list, plus a promotional carousel, and keeps both current.
 * onCreate reads the launch extras and wires the views. It then calls loadContent, which draws the
 * pack list cached in the session and requests the page content, followed by refreshContent, which
 * fetches packs from the server, stores them as JSON in the session and calls loadContent again.
 * Later resumes, subscription changes and the eSIM link callback repeat this refresh or reload. A
 * tap on a pack is routed by its status code to the eSIM manager or the details page, carrying the
 * guide-page and force-user flags read from the intent.
 */
package com.garvivex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.core.XLog;
import com.garvivex.core.xChip.XChip;
import com.garvivex.core.xChip.XESim;
import com.garvivex.dataPlan.Adapters.Adapter_ProductPromotionVp;
import com.garvivex.models.PageGenericContentResponseModel;
import com.garvivex.models.Products.Product;
import com.garvivex.models.XPacks.XPack;
import com.garvivex.models.XPacks.XPacksObject;
import com.google.gson.Gson;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.ArrayList;

public class XManagerActivity extends BaseActivity  {

    private XPack xPack;
    private RecyclerView xPackRecyclerView;
    private XPackAdapter adapter;
    /**
     * Stays false until the first onResume, so that resume does not repeat the refresh onCreate
     * already started.
     */
    private boolean loaded;
    private ViewPager vpPromotionInfo;
    private WormDotsIndicator promotionVpIndicator;
    private Adapter_ProductPromotionVp adapter_productPromotionViewpager;
    private LinearLayout llPromotionInfo;
    private ConstraintLayout clPromotionVp;
    private TextView tvPromotionInfoLabel;
    /**
     * Both flags come from the launch intent and are forwarded unchanged to the details page when
     * a pack is opened.
     */
    private boolean fromGuidePage;
    private SwipeRefreshLayout swipeView;
    private boolean forceUser;
    private ConstraintLayout xManagerNoSimLayout;
    private LinearLayout xManagerContentLayout;
    private Button btnGetDataPlan;

    private final int pageId = 36; // id for X manager
    private boolean autoinstall 						= false;

    /**
     * Used when the page content request fails or returns a non-OK status, so an earlier carousel
     * does not stay on screen.
     */
    private void hidePromotionInfo() {
        llPromotionInfo.setVisibility(View.GONE);
    }

    /**
     * A null object or a false status hides the whole promotion block. Otherwise the label is
     * shown only when non-empty, and the pager adapter is created once and then reused with the
     * new data on later loads.
     */
    private void setPromotionalInfo(Product.PromotionalObject promotionalInfo) {
        if (promotionalInfo == null || !promotionalInfo.isStatus()) {
            llPromotionInfo.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(promotionalInfo.getLabel())) {
                tvPromotionInfoLabel.setVisibility(View.GONE);
            } else {
                tvPromotionInfoLabel.setText(promotionalInfo.getLabel());
                tvPromotionInfoLabel.setVisibility(View.VISIBLE);
            }

            if (adapter_productPromotionViewpager == null) {
                adapter_productPromotionViewpager = new Adapter_ProductPromotionVp(this, promotionalInfo.getData());
            } else {
                adapter_productPromotionViewpager.setProductPromotions(promotionalInfo.getData());
            }
            // The adapter is set again and the indicator re-attached on every call, so the dots
            // follow the current page count.
            vpPromotionInfo.setAdapter(adapter_productPromotionViewpager);
            promotionVpIndicator.setViewPager(vpPromotionInfo);
            // The dots appear only when there is more than one promotion: one item hides them,
            // three items show them.
            promotionVpIndicator.setVisibility(promotionalInfo.getData().size() > 1 ? View.VISIBLE : View.GONE);
            llPromotionInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each pack to a row and passes taps back to the listener given by the activity, which
     * decides where the pack opens.
     */
    public static class XPackAdapter extends RecyclerView.Adapter<XPackAdapter.XPackViewHolder> {

        private ArrayList<XPack> xPackList;
        private final XPackOnClickListener xPackOpt;
        private final Activity context;

        interface XPackOnClickListener {
            void onClickNotification(XPack pack, View v);
        }

        /**
         * Private, so only the enclosing activity builds it, in setupAdapter.
         */
        private XPackAdapter(@NonNull Activity context, @NonNull ArrayList<XPack> xPackList, @NonNull XPackOnClickListener xPackOpt) {
            this.context = context;
            this.xPackList = xPackList;
            this.xPackOpt = xPackOpt;
        }

        /**
         * A list equal to the current one causes no redraw. The equals check also stops the same
         * instance from being cleared and then refilled from itself, which would empty it. A
         * changed list is copied in place and the whole list is redrawn.
         */
        void updatePacks(ArrayList<XPack> packs) {
            if (xPackList == null) {
                this.xPackList = packs;
            } else if (!xPackList.equals(packs)) {
                xPackList.clear();
                xPackList.addAll(packs);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return xPackList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull XPackAdapter.XPackViewHolder holder, int position) {
            holder.bindItems(xPackList.get(position));
        }

        @Override
        @NonNull
        public XPackAdapter.XPackViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View itemsView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_x_pack, viewGroup, false);
            return new XPackViewHolder(itemsView);
        }

        /**
         * Not static, so rows can reach the adapter's activity for resources and its tap listener.
         */
        @SuppressLint("ResourceAsColor")
        public class XPackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final ImageView ivPackIcon;

            private final TextView tvPackTitle;
            private final TextView tvPackType;
            private final TextView tvPackStatus;
            private final TextView tvPackInfo;
            private final View v;
            /**
             * The pack last bound to this row; onClick hands it to the listener, so it must be set
             * on every path through bindItems.
             */
            private XPack xPack;

            private XPackViewHolder(View itemView) {
                super(itemView);

                ivPackIcon = itemView.findViewById(R.id.ivPackIcon);
                tvPackTitle = itemView.findViewById(R.id.tvPackTitle);
                tvPackType = itemView.findViewById(R.id.tvPackType);
                tvPackStatus = itemView.findViewById(R.id.tvPackStatus);
                tvPackInfo = itemView.findViewById(R.id.tvPackInfo);
                v = itemView;

            }

            /**
             * Rows are recycled, so each branch sets visibility, text and background explicitly.
             * Otherwise the icon, info text or colours of a previous pack would leak into this
             * row.
             */
            @SuppressLint("SetTextI18n")
            private void bindItems(XPack xPack) {

                if (xPack.getImg() != null && !xPack.getImg().isEmpty()) {
                    ivPackIcon.setVisibility(View.VISIBLE);
                    XImage.with(context)
                            .load(xPack.getImg())
                            .intoWithStorage(ivPackIcon, false);
                } else {
                    ivPackIcon.setVisibility(View.GONE);
                }
                tvPackTitle.setText(xPack.getSku());
                tvPackType.setText(xPack.getDescription());
                tvPackStatus.setText(xPack.getStatus());
                if (xPack.getInfo() != null && !xPack.getInfo().isEmpty()) {
                    tvPackInfo.setVisibility(View.VISIBLE);
                    // The info text is shown as parsed HTML rather than raw markup.
                    tvPackInfo.setText(AppUtils.parseHtmlString(xPack.getInfo()));
                } else {
                    tvPackInfo.setVisibility(View.GONE);
                }

                // Codes 1, 3, 4 and 5 get their own badge and row colours. Code 0, code 2 and any
                // other value fall to the yellow badge on a white row.
                switch (xPack.getStatus_code()) {
                    case 1:
                        tvPackStatus.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.solid_rounded_corner_green_button, null));
                        v.findViewById(R.id.llContentView).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.scheme4_Light, null));
                        break;
                    case 3:
                        tvPackStatus.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.solid_rounded_corner_dark_green_button, null));
                        v.findViewById(R.id.llContentView).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
                        break;
                    case 4:
                        tvPackStatus.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.solid_rounded_corner_red_button, null));
                        v.findViewById(R.id.llContentView).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
                        break;
                    // Status 5 rows are gray and get their click listener removed, then return
                    // early, so these packs cannot be tapped. The pack is still stored before
                    // returning.
                    case 5:
                        tvPackStatus.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.solid_rounded_corner_gray_button, null));
                        v.findViewById(R.id.llContentView).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.background_gray, null));
                        v.setOnClickListener(null);
                        this.xPack = xPack;
                        return;
                    case 0:
                    default:
                        tvPackStatus.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.solid_rounded_corner_yellow_button, null));
                        v.findViewById(R.id.llContentView).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
                }
                // Every status other than 5 makes the whole row tappable.
                v.setOnClickListener(this);

                this.xPack = xPack;
            }

            @Override
            public void onClick(View view) {
                xPackOpt.onClickNotification(xPack, view);
            }
        }


        /**
         * Parcelable so it can travel as the "listener" extra to the eSIM manager; successLink
         * lets that screen ask this activity to refresh.
         */
        public interface EsimStatusUpdate extends Parcelable {

            void successLink();
        }
    }

    /**
     * The views must be looked up before loadContent runs, because it switches the no-SIM and
     * content layouts. Cached packs are drawn first, and the network refresh follows.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_x_manager);
        setupNavigationToolbar(getString(R.string.txt_manage_my_sims));
        this.fromGuidePage = false;
        if(getIntent() != null){
            fromGuidePage = getIntent().getBooleanExtra("fromGuidePage", false);
            forceUser = getIntent().getBooleanExtra("forceUser", false);
            this.autoinstall = getIntent().getBooleanExtra("autoinstall", false);
            xPack = (XPack) getIntent().getSerializableExtra("pack");
        }
        XLog.d("autoinstall", (this.autoinstall ? "true" : "false"), true);
        swipeView = findViewById(R.id.swipe_refresh_container);
        swipeView.setOnRefreshListener(() -> {
            refreshContent();
        });

        xPackRecyclerView = findViewById(R.id.xPackRecyclerView);
        // Auto-measure is forced on so the list sizes itself to its items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        xPackRecyclerView.setLayoutManager(layoutManager);

        llPromotionInfo = findViewById(R.id.ll_promotions);
        clPromotionVp = findViewById(R.id.cl_promotionVp);
        tvPromotionInfoLabel = findViewById(R.id.tv_promotionLabel);
        vpPromotionInfo = findViewById(R.id.vp_promotions);
        promotionVpIndicator = findViewById(R.id.promotionVpIndicator);

        // Touching the carousel disables pull-to-refresh so horizontal swipes are not taken as a
        // refresh; lifting the finger re-enables it. Returning false lets the pager still handle
        // the touch.
        vpPromotionInfo.setOnTouchListener((v, event) -> {
            swipeView.setEnabled(false);
            if (event.getAction() == MotionEvent.ACTION_UP)
                swipeView.setEnabled(true);
            return false;
        });

        xManagerNoSimLayout = findViewById(R.id.cl_no_sim_available);
        xManagerContentLayout = findViewById(R.id.ll_x_manager_content);
        btnGetDataPlan = findViewById(R.id.btnGetDataPlan);
        // Opens the data plan page through the app's redirection helper.
        btnGetDataPlan.setOnClickListener(v -> {
            XAppRedirection redirection = new XAppRedirection(this, XAppRedirection.Pages.GET_DATA_PLAN);
            redirection.redirect();
        });
        loadContent();
        refreshContent();

        // The subscription listener needs API 22 or later. The callback checks that the activity
        // is still alive before touching views, and only redraws from the session cache; it does
        // not refetch the packs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            XChip.subscribeToSubscriptionChanges(this, new SubscriptionManager.OnSubscriptionsChangedListener() {
                @Override
                public void onSubscriptionsChanged() {
                    super.onSubscriptionsChanged();
                    if (!isFinishing() && !isDestroyed()) {
                        loadContent();
                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loaded)
            refreshContent();
        loaded = true;
    }

    /**
     * Each call also re-requests the promotion content. A null or empty cached list shows the
     * no-SIM layout; otherwise the list is shown and the existing adapter is reused.
     */
    private void loadContent() {
        loadGenericPageContent(pageId);
        final ArrayList<XPack> packContent = session.getXPacksContent();
        if (packContent != null && !packContent.isEmpty()) {
            setupAdapter(packContent);
            xManagerNoSimLayout.setVisibility(View.GONE);
            xManagerContentLayout.setVisibility(View.VISIBLE);
        } else {
            xManagerContentLayout.setVisibility(View.GONE);
            xManagerNoSimLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page id is sent as a string. A null model leaves the carousel as it was; a non-OK status
     * or missing data hides it.
     */
    private void loadGenericPageContent(int pageId) {
        XApi.getPageGenericContent(this, userAccount.getUserId(), String.valueOf(pageId), new XApi.XApiCallback<PageGenericContentResponseModel>() {
            @Override
            public void onCompleted(@Nullable PageGenericContentResponseModel model, XApi whichApi) {
                if (model != null) {
                    if (model.getStatus().equals("OK") && model.getData() != null) {

                        setPromotionalInfo(model.getData().getPromotional_info());

                    } else {
                        hidePromotionInfo();
                    }
                }
            }

            @Override
            public void onError(Exception error, XApi whichApi) {
                hidePromotionInfo();
            }
        });
    }

    /**
     * The first call creates the adapter and attaches it to the list; later calls only pass the
     * new list to updatePacks.
     */
    private void setupAdapter(ArrayList<XPack> packContent) {
        if (adapter == null) {
            adapter = new XPackAdapter(this, packContent, (pack, v) -> {
                XAppRedirection redirection = null;
                // Routing by status: code 2 goes to the eSIM manager only on API 28 or later when
                // eSIM is enabled, the session allows auto eSIM and the pack has auto installation
                // set to 1. Otherwise code 2 goes to details; for example, code 2 on API 27 opens
                // details. Codes 3 and 4 open details, and codes 0, 5 and others do nothing.
                switch (pack.getStatus_code()) {
                    case 2:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                                XESim.getInstance(this).isEnabled() && session.getEnableAutoEsim() &&
                                pack.getEnable_auto_installation() == 1) {
                            redirection = new XAppRedirection(this, XAppRedirection.Pages.ESIM_MANAGER);
                            redirection.addExtra("from", "X Manager");
                            redirection.addExtra("forceDownload", true);
                            redirection.addExtra("forceUser", false);
                            redirection.addExtra("pack", pack);
                            // When the eSIM screen reports a successful link, the packs are
                            // fetched again.
                            redirection.addExtra("listener", new XPackAdapter.EsimStatusUpdate() {
                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel dest, int flags) {

                                }

                                @Override
                                public void successLink() {
                                    refreshContent();
                                }
                            });
                            redirection.redirect();
                            // Returning here skips the shared extras below, so the eSIM manager
                            // gets forceUser false and not the intent's flag.
                            return;
                        } else {
                            redirection = new XAppRedirection(this, XAppRedirection.Pages.X_MANAGER_DETAILS);
                        }
                        break;
                    case 3:
                    case 4:

                        redirection = new XAppRedirection(this, XAppRedirection.Pages.X_MANAGER_DETAILS);
                        break;
                    case 5:
                        break;
                    case 0:
                    default:
                        break;
                }
                // Only the details page reaches this point; it gets the guide-page and force-user
                // flags plus the tapped pack.
                if (redirection != null) {
                    redirection.addExtra("fromGuidePage", fromGuidePage);
                    redirection.addExtra("forceUser", forceUser);
                    redirection.addExtra("pack", pack);
                    redirection.redirect();
                }

            });
            xPackRecyclerView.setAdapter(adapter);
        } else {
            adapter.updatePacks(packContent);

        }
    }

    /**
     * The spinner is turned on here and turned off in both callbacks. Only an OK response with a
     * non-null pack list updates the cache and redraws; a null result or other status leaves the
     * cached list and screen as they were.
     */
    private void refreshContent() {
        swipeView.setRefreshing(true);
        XApi.getUserPacks(this, userAccount.getUserId(), new XApi.XApiCallback<XPacksObject>() {
            @Override
            public void onCompleted(@Nullable XPacksObject res, XApi whichApi) {
                swipeView.setRefreshing(false);
                if (res != null) {
                    if (res.getStatus().equals("OK") && res.getStarter_packs() != null) {
                        if (res.getStarter_packs().isEmpty()) {
                            // An empty pack list is stored as an empty string rather than as JSON,
                            // before the redraw.
                            session.setXPacksContent("");
                            loadContent();
                        } else {

                            session.setXPacksContent(new Gson().toJson(res.getStarter_packs()));
                            loadContent();
                        }

                    }
                }
            }

            @Override
            public void onError(Exception error, XApi whichApi) {
                swipeView.setRefreshing(false);
            }
        });
    }
}
