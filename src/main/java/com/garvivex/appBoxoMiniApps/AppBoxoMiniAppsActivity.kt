/*
 * Shows partner mini-apps in a two-column grid with pull-to-refresh. onCreate sets the layout and
 * toolbar, and then setupView wires the refresh listener, builds the adapter and makes the first
 * request. Each later swipe calls refreshContent, which turns the spinner on and repeats the
 * request. Both outcomes turn the spinner off, then either fill the adapter and show the content
 * panel or show the empty panel. Tapping a card opens its browser URL through XAppRedirection's
 * web page.
 */
package com.garvivex.appBoxoMiniApps

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garvivex.BaseActivity
import com.garvivex.R
import com.garvivex.core.XApi
import com.garvivex.core.XAppRedirection

class AppBoxoMiniAppsActivity : BaseActivity() {
    var adapterPartnerMiniApps: AdapterPartnerMiniApps? = null

    private fun getMiniAppList() {
        XApi.getPartnerMiniAppsList(this, userAccount.userId, session.locale,
            object : XApi.XApiCallback<PartnerMiniAppsResponseModel> {
                override fun onCompleted(result: PartnerMiniAppsResponseModel?, api: XApi?) {
                    // The spinner is cleared in both callbacks, so a failed refresh does not leave
                    // it running.
                    if (findViewById<SwipeRefreshLayout>(R.id.swipeView).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.swipeView).isRefreshing = false
                    }

                    // Only a status of exactly "OK" with a non-null data list counts as success. A
                    // null result, any other status or missing data shows the empty panel.
                    if (result != null && result.status == "OK" && result.data != null) setPartnerMiniAppsList(
                        result.data
                    )
                    else showEmptyMiniAppsList()
                }

                override fun onError(e: Exception?, api: XApi?) {
                    if (findViewById<SwipeRefreshLayout>(R.id.swipeView).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.swipeView).isRefreshing = false
                    }

                    showEmptyMiniAppsList()
                }

            })
    }

    private fun handleOnOptionClick(miniAppObj: PartnerMiniAppObj) {
        // Items without a browser object do nothing when tapped.
        with(miniAppObj.browser) {
            if (this != null) {
                XAppRedirection(this@AppBoxoMiniAppsActivity, XAppRedirection.Pages.WEB)
                XAppRedirection(
                    this@AppBoxoMiniAppsActivity,
                    XAppRedirection.Pages.WEB
                ).apply {
                    // this@with is the BrowserObj, so its url and inapp flag are passed along with
                    // the item's title.
                    setWebUrl(this@with.url, miniAppObj.title, this@with.inapp)
                    redirect()
                }
            }
        }
    }

    private fun refreshContent() {
        findViewById<SwipeRefreshLayout>(R.id.swipeView).isRefreshing = true
        getMiniAppList()
    }

    private fun setPartnerMiniAppsList(partnerMiniAppsList: ArrayList<PartnerMiniAppObj>) {
        findViewById<ConstraintLayout>(R.id.clEmptyList).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.clPageContent).visibility =
            View.VISIBLE

        adapterPartnerMiniApps?.setCategoryTitleList(partnerMiniAppsList)
        adapterPartnerMiniApps?.notifyDataSetChanged()

        // An empty list still reaches the adapter first, and then the empty panel replaces the
        // content panel that was just shown.
        if (partnerMiniAppsList.isEmpty()) showEmptyMiniAppsList()
    }

    private fun setupAdapter() {
        adapterPartnerMiniApps = AdapterPartnerMiniApps()
        adapterPartnerMiniApps?.setClickListener {
            handleOnOptionClick(it)
        }

        adapterPartnerMiniApps?.apply {
            findViewById<RecyclerView>(R.id.rvPartnerMiniApps).setHasFixedSize(false)
            // With isAutoMeasureEnabled returning true, the grid measures itself from its
            // children.
            findViewById<RecyclerView>(R.id.rvPartnerMiniApps).layoutManager =
                object : GridLayoutManager(this@AppBoxoMiniAppsActivity, 2) {
                    override fun isAutoMeasureEnabled(): Boolean {
                        return true
                    }
                }
            findViewById<RecyclerView>(R.id.rvPartnerMiniApps).adapter = this@apply
        }
    }

    private fun setupView() {
        findViewById<SwipeRefreshLayout>(R.id.swipeView).setOnRefreshListener {
            refreshContent()
        }
        // The adapter must exist before the first request, because the callback updates it through
        // a nullable reference and would otherwise skip the update silently.
        setupAdapter()

        getMiniAppList()
    }

    private fun showEmptyMiniAppsList() {
        findViewById<ConstraintLayout>(R.id.clPageContent).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.clEmptyList).visibility =
            View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_boxo_mini_apps)
        setupNavigationToolbar(getString(R.string.activity_flexiroam_partners_title))
        setupView()
    }
}
