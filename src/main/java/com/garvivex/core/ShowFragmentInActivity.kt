/*
 * Hosts one fragment whose class is passed in the launching intent, with the toolbar title also
 * taken from the intent. If the class cannot be read or instantiated, it shows an error toast and
 * closes. Pressing back while this activity is the task root goes to the home page, and logged-out
 * users first see the exit dialog.
 */
package com.garvivex.core

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.garvivex.BaseActivity
import com.garvivex.R

class ShowFragmentInActivity : BaseActivity() {
    private val CONTENT_VIEW_ID = 10101010
    private lateinit var pageTitle: String

    /**
     * The fragment is added without a back-stack entry, so back never pops it and is handled by
     * onBackPressed.
     */
    private fun addFragment(containerViewId: Int, fragment: Fragment, fragmentTag: String?) {
        supportFragmentManager.beginTransaction()
            .add(containerViewId, fragment, fragmentTag)
        .disallowAddToBackStack()
            .commit()
    }

    override fun onBackPressed() {
        // check if there are any pages left in backStack
        val isTaskRoot: Boolean = isTaskRoot
        // Only at the task root does back redirect to home instead of finishing; otherwise the
        // default back handling runs.
        if (isTaskRoot) {
            // check if user is not logged in yet
            // show module exit close dialog
            if (!session.isLoggedIn) {
                AppUtils.showExitModuleDialog(
                    this,
                    pageTitle
                ) {
                    var redirection: XAppRedirection = XAppRedirection(this, XAppRedirection.Pages.HOME)
                    redirection.redirect()
                }
            }
            else {
                // open home screen
                var redirection: XAppRedirection = XAppRedirection(this, XAppRedirection.Pages.HOME)
                redirection.redirect()
            }
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_fragment)

        // A missing extra gives the text "null" rather than a null, so pageTitle is always set
        // before onBackPressed reads it.
        pageTitle = intent.extras?.getString("pageTitle").toString()
        setupNavigationToolbar(pageTitle)

        try {
            val intentClass = intent.extras?.getSerializable("class") as Class<*>?
            val fragmentTag = intent.extras?.getString("fragmentTag")
            if (intentClass != null) {
                // This needs a public no-argument constructor; a failure here or a failed cast to
                // Fragment falls into the catch below.
                val obj = intentClass.newInstance()
                addFragment(R.id.fl_fragment_container, obj as Fragment, fragmentTag)
            } else {
                Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
