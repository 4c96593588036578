/*
 * Handles the outcome of a settings request for the home fragment. It does nothing on completion
 * and shows a brief network-error toast on failure.
 */
package com.garvivex.home.Fragments;

import android.widget.Toast;

import com.garvivex.models.Settings.SettingsOption;
import com.garvivex.R;
import com.garvivex.SettingsActivity;

import java.util.ArrayList;

class SettingsErrorToastCallback implements SettingsActivity.SettingsRequestCallback {

  final HomeFragment fragment;

    SettingsErrorToastCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The option list passed on success is neither read nor stored.
     */
    @Override
    public void complete(ArrayList<SettingsOption> settingsOptions) {

    }

    @Override
    public void error() {
        // getString needs the fragment attached. If the error arrives after detach, nothing is shown.
        if (!fragment.isAdded()) {
            return;
        }
        // The message text is read from a string resource through the fragment, which is attached
        // at this point.
        Toast.makeText(
                fragment.getActivity(),
                fragment.getString(R.string.error_network_connection),
                Toast.LENGTH_SHORT)
                .show();
    }

}
