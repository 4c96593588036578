/*
 * Loads the FAQ for the current user and locale when the screen is created and shows it as a
 * tappable list, or an empty-state panel when nothing usable arrives. The XApi callback passes a
 * response to setupFaqList only when its status is "OK" and its data is present, and setupFaqList
 * then also requires the inner status flag. The adapter is created once, with a click handler that
 * opens the question full-screen, and later loads refill it in place. Each path sets one of the
 * content and empty panels visible and the other gone.
 */
package com.garvivex.faq

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvivex.BaseActivity
import com.garvivex.R
import com.garvivex.core.AppUtils
import com.garvivex.core.XApi
import com.garvivex.models.FullpagePopupObject

class FaqActivity : BaseActivity() {

    private var adapterFaqList: AdapterFaqList? =  null

    private fun getFaqList() {
        XApi.getFaqList(this, userAccount.userId, session.locale, object : XApi.XApiCallback<FaqListResponseModel>{
            override fun onCompleted(result: FaqListResponseModel?, api: XApi?) {
                // A missing response, or any status other than the exact string "OK", counts as no
                // FAQ.
                if (result == null || (result.status != "OK")) {
                    showEmptyFaqList()
                } else {
                    val faqListObject = result.data
                    if (faqListObject !=  null) {
                        setupFaqList(faqListObject = faqListObject)
                    } else {
                        showEmptyFaqList()
                    }
                }

            }

            // Any request error falls back to the same empty panel as a bad response.
            override fun onError(e: Exception?, api: XApi?) {
                showEmptyFaqList()
            }
        })
    }

    private fun setupFaqList(faqListObject: FaqListModel) {
        if (!faqListObject.status) {
            showEmptyFaqList()
        } else {
            findViewById<ConstraintLayout>(R.id.clEmptyList).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clPageContent).visibility = View.VISIBLE
            // On the first load the adapter keeps a reference to this faq list, and its listener
            // is set here before the RecyclerView creates any rows.
            if (adapterFaqList == null) {
                adapterFaqList = AdapterFaqList(faqList = faqListObject.faq)

                adapterFaqList?.setFaqClickListner(object: FaqClickListner {
                    override fun onClickQuestion(view: View?, question: FaqObject) {
                        // Builds the full-screen popup from the question's image, title and
                        // description.
                        val object1 = FullpagePopupObject(
                                question.img,
                                question.title,
                                question.description,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                true,
                                ""
                        )
                        AppUtils.showFullScreenInAppNotification(this@FaqActivity, object1, null)
                    }

                })
            } else {
                adapterFaqList?.setFaqList(faqList = faqListObject.faq)
            }
            // The layout manager and adapter are attached again on every successful load,
            // including refills.
            if (adapterFaqList != null) {
                findViewById<RecyclerView>(R.id.rvFaqList).setHasFixedSize(false)
                findViewById<RecyclerView>(R.id.rvFaqList).layoutManager =  LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.rvFaqList).adapter =  adapterFaqList
            }
        }
    }

    private fun setupView() {
        getFaqList()
    }

    private fun showEmptyFaqList() {
        findViewById<ConstraintLayout>(R.id.clPageContent).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clEmptyList).visibility = View.VISIBLE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        setupNavigationToolbar(getString(R.string.activity_about_faq))
        setupView()
    }
}
