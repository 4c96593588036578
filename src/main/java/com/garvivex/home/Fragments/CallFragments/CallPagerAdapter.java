/*
 * Supplies the pages of the call screen's pager: page 0 is the history list and page 1 the
 * contacts list. Both are built with the same ContactClickListener, so taps on either page reach
 * one handler.
 */
package com.garvivex.home.Fragments.CallFragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class CallPagerAdapter extends FragmentStatePagerAdapter {
    // Number of tabs
    private final int mNumOfTabs;
    private ContactClickListener contactClickListener;

    public CallPagerAdapter(FragmentManager fm, ContactClickListener contactClickListener, int NumOfTabs) {
        super(fm);
        this.contactClickListener = contactClickListener;
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return HistoryFragment.newInstance(contactClickListener);
            case 1:
                return ContactsFragment.newInstance(contactClickListener);
        }
        return new Fragment();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
