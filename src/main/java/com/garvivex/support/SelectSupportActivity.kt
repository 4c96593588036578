/*
 * Builds the support menu as SupportOptionModel entries, keeps those whose session flag is
 * enabled, and shows them in a single-column RecyclerView. Tapping an entry hands its redirect
 * value to XAppRedirection. WEB pages also get the entry's URL and title with refresh disabled,
 * and WHATSAPP pages get the support number with separators stripped. The number starts as the
 * AppConfig default and is replaced in onCreate by a non-empty session value before the menu is
 * built.
 */
package com.garvivex.support

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvivex.BaseActivity
import com.garvivex.R
import com.garvivex.core.AppConfig
import com.garvivex.core.XAppRedirection

class SelectSupportActivity : BaseActivity() {

    /**
     * Read by the click listener at tap time, so it holds whatever value onCreate leaves in it.
     */
    private var supportNumber = AppConfig.getDefaultSupportNumber()

    private fun setupView() {

        //Replacements menu
        val optionReplacementRequest = SupportOptionModel(
            null,
            getString(R.string.activity_support_request_replacement_title),
            getString(R.string.activity_support_request_replacement_desc),
            "38",
            null
        )
        // The two entries without icons form the replacement sub-menu, passed as the last argument
        // of optionReplacements.
        val optionReplacementActivate = SupportOptionModel(
            null,
            getString(R.string.activity_support_activate_replacement_title),
            getString(R.string.activity_support_activate_replacement_desc),
            "39",
            null
        )
        val replacementArray = ArrayList<SupportOptionModel>()
        replacementArray.add(optionReplacementRequest)
        replacementArray.add(optionReplacementActivate)

        //Main menu
        val optionSelfSupport = SupportOptionModel(
            R.drawable.ic_self_support,
            getString(R.string.txt_self_support_chat_title),
            getString(R.string.txt_self_support_chat_desc),
            session.getSelfSupportUrl(),
            null
        )
        val optionEmailSupport = SupportOptionModel(
            R.drawable.ic_email_support,
            getString(R.string.txt_email_support_title),
            "",
            "10",
            null
        )
        val optionWhatsApp = SupportOptionModel(
            R.drawable.ic_whatsapp,
            getString(R.string.txt_whatsApp_support_title),
            "",
            "18",
            null
        )
        val optionLineSupport = SupportOptionModel(
            R.drawable.ic_line_support,
            getString(R.string.txt_line_support_title),
            "",
            AppConfig.getLineSupportUrl(),
            null
        )
        val optionReplacements = SupportOptionModel(
            R.drawable.ic_replacement,
            getString(R.string.txt_replacements_support_title),
            getString(R.string.txt_replacements_support_desc),
            "10",
            replacementArray
        )
        // The order of the adds below sets the display order; with every flag off, the list stays
        // empty and no options appear.
        val mainMenuPrimary = ArrayList<SupportOptionModel>()

        if (session.getKeyEnableSelfSupport()) mainMenuPrimary.add(optionSelfSupport)
        if (session.getKeyEnableWASupport()) mainMenuPrimary.add(optionWhatsApp)
        if (session.getKeyEnableLNSupport()) mainMenuPrimary.add(optionLineSupport)
        if (session.getKeyEnableReplacementSupport()) mainMenuPrimary.add(optionReplacements)

        val clickListener = object: SupportOptionClickListener {
            override fun onClickOption(view: View?, supportOptionModel: SupportOptionModel) {
                val intent = XAppRedirection(
                    this@SelectSupportActivity,
                    supportOptionModel.redirect
                )
                // The same redirect string serves as the web URL here, with the option title
                // passed as the page title.
                if (intent.redirectPage == XAppRedirection.Pages.WEB) {
                    intent.setWebUrl(
                        supportOptionModel.redirect,
                        supportOptionModel.title,
                        false
                    )
                    intent.setDisableRefreshInAppBrowser(true)
                }else if (intent.redirectPage == XAppRedirection.Pages.WHATSAPP) {
                    // stripSeparators keeps only dialable characters, e.g. "+1 555-0100" becomes
                    // "+15550100".
                    val phoneNumberClean = PhoneNumberUtils.stripSeparators(supportNumber)
                    intent.setSupportNumber(phoneNumberClean)
                }
                // Called only after the page-specific setters above have configured the
                // redirection.
                intent.redirect()
            }
        }
        val adapter = SelectSupportAdapter(this, mainMenuPrimary, clickListener)

        // A grid with one span lays items out as a vertical list; auto-measure lets the
        // RecyclerView size itself to its content.
        val layoutManager = object: GridLayoutManager(this, 1) {
            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }

        findViewById<RecyclerView>(R.id.rvSupportOptions).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvSupportOptions).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.rvSupportOptions).setAdapter(adapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_suppot)
        setupNavigationToolbar(getString(R.string.txt_replacements_support_title))

        // The session number wins only when it is non-null and non-empty; otherwise the AppConfig
        // default stays.
        supportNumber = if (session.getKeySupportNumber() != null && session.getKeySupportNumber()!!.isNotEmpty()) {
            session.getKeySupportNumber()!!
        } else {
            supportNumber
        }

        setupView()
    }
}
