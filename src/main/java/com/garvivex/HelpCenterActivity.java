/*
 * Shows the help-center screen: it loads the layout, makes the toolbar the action bar with a title
 * from string resources, and makes the toolbar's navigation icon act as back.
 */
package com.garvivex;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

public class HelpCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);

        Toolbar toolbar = (Toolbar) findViewById(R.id.x_toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(R.string.activity_help_center_btnBack));
        }
        // Calls onBackPressed so the toolbar arrow behaves the same as the system back key.
        toolbar.setNavigationOnClickListener((View view) -> {
            onBackPressed();
        });

    }
}
