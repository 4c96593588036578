/*
 * Shows in-flight options parsed from a JSON list held in the session, and opens an info dialog
 * when one is tapped. loadInFlightOptions parses the list and passes a non-empty one to loadList;
 * a null or empty list, or any failure, shows an error toast and finishes the screen. Each dialog
 * has either a single OK button, or a Cancel button plus a second button that opens the option's
 * URL in the web page with an encoded timestamp appended.
 */
package com.garvivex;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.garvivex.adapters.InFlightOptionsAdapter;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XAppRedirection;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.Inflight.InFlightOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class InFlightActivity extends BaseActivity {

    private ListView lvInFlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infight);

        setupNavigationToolbar(getString(R.string.activity_inflight_btnBack));

        lvInFlight = findViewById(R.id.lvInFlight);

        loadInFlightOptions();
    }

    /**
     * Any exception during parsing or list setup leads to the same toast and finish as an empty
     * list, so a malformed string closes the screen instead of crashing it.
     */
    private void loadInFlightOptions() {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<InFlightOption>>() {
            }.getType();

            ArrayList<InFlightOption> allInFlight = gson.fromJson(session.getInFlightOptionList(), type);
            if (allInFlight != null && !allInFlight.isEmpty()) {
                loadList(allInFlight);
            } else {
                Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void loadList(final ArrayList<InFlightOption> inFlightOptionArrayList) {

        InFlightOptionsAdapter.InFlightOptionClickListener clickListener = (option, v) -> {

            GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
            imageModel.setStatus(false);

            GenericButtonModel button1Model = new GenericButtonModel();
            // Whether a second button exists depends only on the button title and not on the URL.
            // An option with a title but no URL gets a second button that only dismisses the
            // dialog.
            boolean btnHasUrl = (option.getBtntitle() != null && !option.getBtntitle().isEmpty());
            // With a second button the first one is labelled Cancel, and without one it is
            // labelled OK; in both cases it uses redirect "0".
            String btn1Title = btnHasUrl ? getString(R.string.txt_cancel) : getString(R.string.txt_ok);
            button1Model.setTitle(btn1Title);
            button1Model.setRedirect("0");

            GenericButtonModel button2Model = null;
            AppUtils.DialogOnclickListener button2Listener = null;
            if (btnHasUrl) {
                button2Model = new GenericButtonModel();
                String btn2Title = option.getBtntitle();
                button2Model.setTitle(btn2Title);
                button2Model.setRedirect("");

                // The dialog is dismissed first, and the web page opens only when the option's URL
                // is non-empty.
                button2Listener = someDialog -> {
                    someDialog.dismiss();
                    XAppRedirection redirection = new XAppRedirection(this, XAppRedirection.Pages.WEB);
                    String url = option.getUrl();
                    if (url != null && !url.isEmpty()) {
                        Date d = Calendar.getInstance().getTime();
                        // Epoch milliseconds divided by 1000 give whole seconds. The value is
                        // narrowed to int before encoding, so seconds above Integer.MAX_VALUE
                        // would wrap.
                        long timeStamp = Math.abs(d.getTime() / 1000);
                        String encodedTimeStamp = AppUtils.encode5t2FTS(String.valueOf((int) timeStamp));
                        // The encoded timestamp is appended straight to the URL with no separator;
                        // the screen's own back-button title is reused for the web page, and true
                        // is passed through unchanged.
                        redirection.setWebUrl(url + encodedTimeStamp, getString(R.string.activity_inflight_btnBack), true);
                        redirection.redirect();
                    }
                };
            }

            // btnHasUrl is passed as the first flag, the same condition that creates button2Model,
            // so the flag and the second button always agree.
            GenericPopUpModel popUpModel = new GenericPopUpModel(btnHasUrl, false, null, imageModel, "", option.getInfo(), button1Model, button2Model);
            // Only the second button gets a custom listener; the first is passed null.
            AppUtils.showGenericInfoDialog(this, popUpModel, null, button2Listener);

        };

        InFlightOptionsAdapter inFlightOptionsAdapter = new InFlightOptionsAdapter(this, inFlightOptionArrayList, clickListener);
        lvInFlight.setAdapter(inFlightOptionsAdapter);
        inFlightOptionsAdapter.notifyDataSetChanged();
    }

}
