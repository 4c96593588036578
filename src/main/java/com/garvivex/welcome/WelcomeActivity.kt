/*
 * Shows the welcome screen: a pager of slides with a dot indicator, a one-off logo animation
 * between two constraint layouts, and a login button. onCreate sets the layout and full-screen
 * mode, then setupView wires the button, starts the content request and schedules the animation.
 * The request callback fills the pager either from the server list or from three built-in slides.
 * When a response object arrives, the callback also copies the popup content and the privacy,
 * terms and login-note values into the session. The login button opens LoginActivity, with a scene
 * transition on platforms that support it.
 */
package com.garvivex.welcome

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.widget.Button
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import com.garvivex.BaseActivity
import com.garvivex.LoginActivity
import com.garvivex.R
import com.garvivex.core.XApi
import com.garvivex.models.GenericPopUpModel
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import java.util.Timer
import java.util.TimerTask

class WelcomeActivity : BaseActivity() {


    /**
     * Assigned by both setupViewPager and setupLocalViewPager, so it holds the adapter of
     * whichever of them ran last.
     */
    var vpAdapter: WelcomeViewpagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before setupView, which looks up views by id in this
        // layout.
        setContentView(R.layout.activity_welcome1)
        setFullScreen()
        setupView()
    }


    private fun setupView() {
        val constraint1 = ConstraintSet()
        constraint1.clone(findViewById<ConstraintLayout>(R.id.root))
        // Clones constraints from a layout resource without inflating it; these constraints are
        // the end state of the logo animation.
        val constraint2 = ConstraintSet()
        constraint2.clone(this, R.layout.activity_welcome2)        // Sets the second layout

        initClicks()
        // The pager is filled only from this request's callback, by one of the two setup paths.
        getWelcomeDataFromApi()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val timer1 = Timer()
            // TimerTask runs on the timer's own thread, so the layout change is posted back with
            // runOnUiThread; the animation starts 100 ms after setup.
            timer1.schedule(object : TimerTask(){
                override fun run() {
                    runOnUiThread {
                        animateLogo(constraint2)
                    }
                }
            }, 100)
        }else {
            // Layout transitions need API 19, so the second layout is applied directly
            constraint2.applyTo(findViewById<ConstraintLayout>(R.id.root))
        }

    }


    /**
     * beginDelayedTransition records the current view state, so it must run before applyTo; the
     * constraint change is then animated rather than applied in one jump.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun animateLogo(constraint2: ConstraintSet) {
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.root))
        constraint2.applyTo(findViewById<ConstraintLayout>(R.id.root))
    }

    private fun getWelcomeDataFromApi() {
        XApi.getWelcomePageContent(this, session.locale, object : XApi.XApiCallback<WelcomePageResponseModel> {
            override fun onCompleted(result: WelcomePageResponseModel?, api: XApi?) {
                // A null result falls back to the built-in slides and leaves the session fields
                // unchanged.
                if (result == null) {
                    setupLocalViewPager()
                    return
                }
                // Any status other than OK also uses the built-in slides, but the session fields
                // below are still written from the same response.
                if (result.status == "OK")
                    setupViewPager(result.data)
                else
                    setupLocalViewPager()
                setPrPopupContentInSession(result.pr_data)
                session.privacyUrl = result.privacy_url
                session.termsUrl = result.terms_url
                session.mobileLoginNote = result.login_note
            }

            override fun onError(e: java.lang.Exception?, api: XApi?) {
                setupLocalViewPager()
            }

        })
    }

    /**
     * A null pr_data is stored as well, replacing any earlier popup content in the session.
     */
    private fun setPrPopupContentInSession(prPopUpContent: WelcomePageContentModel?) {
        session.prIntroContent = prPopUpContent

    }

    /**
     * Builds three fallback slides with localized titles and descriptions; each image has status
     * true and is_gif true, and its url holds a numeric string rather than a web address, so
     * WelcomeContentFragment takes its non-http branch and parses it with toInt.
     */
    private fun setupLocalViewPager() {
        val contentList = arrayListOf<WelcomePageContentModel>()
        contentList.add(WelcomePageContentModel(
            GenericPopUpModel.ImageModel().apply {
                status = true
                setIs_gif(true)
                url = "2131231439"
            },
            getString(R.string.slide_1_title),
            getString(R.string.slide_1_desc)
        ))
        contentList.add(WelcomePageContentModel(
            GenericPopUpModel.ImageModel().apply {
                status = true
                setIs_gif(true)
                url = "2131231437"
            },
            getString(R.string.slide_2_title),
            getString(R.string.slide_2_desc)
        ))
        contentList.add(WelcomePageContentModel(
            GenericPopUpModel.ImageModel().apply {
                status = true
                setIs_gif(true)
                url = "2131231438"
            },
            getString(R.string.slide_3_title),
            getString(R.string.slide_3_desc)
        ))
        // Same wiring as setupViewPager: the indicator is bound to the pager only after the
        // adapter has been set.
        vpAdapter = WelcomeViewpagerAdapter(contentList, supportFragmentManager)
        findViewById<ViewPager>(R.id.wpWelcomeContent).adapter = vpAdapter
        findViewById<WormDotsIndicator>(R.id.dots_indicator).setViewPager(findViewById<ViewPager>(R.id.wpWelcomeContent))
    }


    private fun setupViewPager(contentList: ArrayList<WelcomePageContentModel>) {
        vpAdapter = WelcomeViewpagerAdapter(contentList, supportFragmentManager)
        findViewById<ViewPager>(R.id.wpWelcomeContent).adapter = vpAdapter
        findViewById<WormDotsIndicator>(R.id.dots_indicator).setViewPager(findViewById<ViewPager>(R.id.wpWelcomeContent))

    }

    private fun initClicks() {
        findViewById<Button>(R.id.login_btn).setOnClickListener {
            proceedToLoginActivity()
        }
    }

    private fun proceedToLoginActivity() {
        val intent = Intent(this, LoginActivity::class.java)
        // Scene transitions need API 21; older versions start LoginActivity without options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        } else {
            startActivity(intent)
        }

    }


}
