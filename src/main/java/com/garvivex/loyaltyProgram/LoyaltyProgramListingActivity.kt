/*
 * Screen listing the user's loyalty programs. onCreate sets the layout, wires the adapter with a
 * click handler and requests the list. onResume requests it again, so the list is fetched on every
 * return to the foreground. Each reply either fills the adapter and shows the content pane, or
 * shows the empty pane. A tap turns the program into JSON and opens the detail screen with it.
 */
package com.garvivex.loyaltyProgram

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvivex.BaseActivity
import com.garvivex.R
import com.garvivex.core.XApi
import com.garvivex.loyaltyProgram.detailPage.LoyaltyProgramDetailActivity
import com.google.gson.Gson

class LoyaltyProgramListingActivity : BaseActivity() {

    /**
     * Null until setupAdapter runs from onCreate; displayProgramList uses a safe call, so results
     * arriving before that are not shown in the list.
     */
    private var adapterProgramList: AdapterLoyaltyProgramList? = null


    /**
     * The content and empty panes are switched together so only one is visible; an empty but
     * non-null list still shows the content pane with no rows.
     */
    private fun displayProgramList(programListObject: ArrayList<LoyaltyProgramDetailPageDataModel>) {
        findViewById<ConstraintLayout>(R.id.clPageContent).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clEmptyList).visibility = View.GONE

        adapterProgramList?.setProgramList(programListObject)
    }


    private fun getProgramList() {
        XApi.getLoyaltyProgramListing(this@LoyaltyProgramListingActivity, userAccount.userId,
                object : XApi.XApiCallback<LoyaltyProgramListResponseModel> {
                    override fun onCompleted(result: LoyaltyProgramListResponseModel?, api: XApi?) {
                        // A null result, success set to false and null data all end in the empty
                        // pane, the same as a network error in onError.
                        if (result != null) {
                            if (result.success) {
                                val dataObject = result.data
                                if (dataObject != null) {
                                    displayProgramList(dataObject)
                                } else {
                                    showEmptyProgramList()
                                }
                            } else {
                                showEmptyProgramList()
                            }
                        } else {
                            showEmptyProgramList()
                        }
                    }

                    override fun onError(e: Exception?, api: XApi?) {
                        showEmptyProgramList()
                    }
                })
    }


    private fun handleSelectedProgram(selectedProgram: LoyaltyProgramDetailPageDataModel) {
        val objectBundle = Bundle()
        // The program is passed as a Gson JSON string under this key, so the receiving screen must
        // read the same key and parse it back into this model.
        objectBundle.putString("loyaltyDetailPageObject", Gson().toJson(selectedProgram))
        val nextIntent = Intent(this@LoyaltyProgramListingActivity, LoyaltyProgramDetailActivity::class.java)
        nextIntent.putExtras(objectBundle)
        startActivity(nextIntent)
    }


    private fun setupAdapter() {
        adapterProgramList = AdapterLoyaltyProgramList()
        adapterProgramList?.programClickListener = { program -> handleSelectedProgram(program) }
        adapterProgramList?.let {
            // Marks the RecyclerView's size as not depending on its contents, so changes to the
            // list do not force a new layout of the view itself.
            findViewById<RecyclerView>(R.id.rvLoyaltyProgram).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.rvLoyaltyProgram).layoutManager = LinearLayoutManager(this@LoyaltyProgramListingActivity)
            findViewById<RecyclerView>(R.id.rvLoyaltyProgram).adapter = it
        }
    }


    private fun setupView() {
        setupAdapter()
    }


    private fun showEmptyProgramList() {
        findViewById<ConstraintLayout>(R.id.clPageContent).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clEmptyList).visibility = View.VISIBLE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_program_listing)
        setupNavigationToolbar(getString(R.string.activity_loyalty_program_title))
        setupView()

        getProgramList()
    }


    override fun onResume() {
        super.onResume()

        // On first launch this runs right after the request made in onCreate, so two requests are
        // sent; on later resumes it refreshes the list, for example after the detail screen
        // closes.
        getProgramList()
    }
}
