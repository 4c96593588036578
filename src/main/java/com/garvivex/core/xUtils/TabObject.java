/*
 * Holds a tab's title and optional icon resource, and can build a custom tab view with a badge
 * image. Only the activity constructor, with withCustomTab true, creates a TabHolder. That holder
 * inflates its layout through the stored activity. The other constructors leave tab null and
 * activity unset. The TabHolder recolors its text when selected and shows or hides the badge.
 */
package com.garvivex.core.xUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.R;

public class TabObject {
    private final boolean withCustomTab;
    private final String title;
    private Activity activity;
    private TabHolder tab;
    private int iconRes;

    public TabObject(@NonNull String title) {
        this.title = title;
        withCustomTab = false;
    }

    public TabObject(@NonNull Activity activity, @NonNull String title, boolean withCustomTab) {
        this.title = title;
        // The activity must be assigned before the TabHolder is built, because the holder's
        // constructor inflates through it.
        this.activity = activity;
        this.withCustomTab = withCustomTab;
        if (withCustomTab) {
            tab = new TabHolder(title);
        }
    }

    public TabObject(@NonNull String title, int iconRes) {
        this.title = title;
        // In the other constructors iconRes stays at its default of 0.
        this.iconRes = iconRes;
        withCustomTab = false;
    }

    public int getIconRes() {
        return iconRes;
    }

    @Nullable
    public TabHolder getTab() {
        return tab;
    }

    boolean isWithCustomTab() {
        return withCustomTab && tab != null;
    }

    public String getTitle() {
        return title;
    }

    class TabHolder {
        private final View v;
        private final TextView tv;
        private final ImageView img;

        TabHolder(String msg) {
            // The layout is inflated with a null parent, so the tab view starts unattached to any
            // parent.
            View vt = LayoutInflater.from(activity).inflate(R.layout.custom_tab_with_badge, null);
            tv = vt.findViewById(R.id.tvTabText);
            tv.setText(msg);
            img = vt.findViewById(R.id.ivTabImg);
            // The badge starts hidden until toggleBadge(true) is called.
            img.setVisibility(View.GONE);
            this.v = vt;
        }

        View getTabView() {
            return v;
        }

        void setSelectedTab(boolean isSelected) {
            if (tv != null) {
                // Selected text uses scheme3 and unselected text uses darker_gray.
                tv.setTextColor(isSelected ? activity.getResources().getColor(R.color.scheme3) : activity.getResources().getColor(R.color.darker_gray));
            }
        }

        void toggleBadge(boolean badgeVisible) {
            if (img != null) {
                img.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
