/*
 * Callback through which the call lists report a tapped row's phone number and view.
 */
package com.garvivex.home.Fragments.CallFragments;

import android.view.View;

public interface ContactClickListener {
    void onContactClick(final String number, View view);
}
