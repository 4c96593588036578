/*
 * Serves ViewPager pages from a FragmentLoader. Each page index is translated into a tab code
 * through the loader's getOrder() array, and the loaded FragmentObject is cached under that code,
 * so the loader is asked for a page once until the page is destroyed. getItem, getPageTitle and
 * destroyItem all go through getOrderForPosition, so a page has the same cache key in each of
 * them. Tab styling is separate: setUpCustomTabLayout needs one TabObject per page and a TabLayout
 * that already has its tabs. setCurrentTab and toggleBadgeForTab then act on the stored list by
 * index.
 */
package com.garvivex.core.xUtils;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Gets fragments from a FragmentLoader and caches them in fragmentObjects keyed by the tab code
 * of each page (getOrder()). It can also style TabLayout tabs from TabObjects given in page order.
 */
public class CustomFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by tab code, not by page index. Entries are added in getItem and removed in
     * destroyItem.
     */
    private SparseArray<FragmentObject> fragmentObjects;
    private ArrayList<TabObject> tabObjects;
    private FragmentLoader fragmentLoader;

    public CustomFragmentStatePagerAdapter(@NonNull FragmentManager fm,
                                           @NonNull FragmentLoader fragmentLoader) {
        super(fm);
        this.fragmentLoader = fragmentLoader;
        tabObjects = new ArrayList<>();
        fragmentObjects = new SparseArray<>();
    }

    /**
     * Tabs the TabLayout does not have yet are skipped, so nothing is styled before the tabs
     * exist. A custom view replaces title and icon; otherwise an icon is set only for a positive
     * resource id.
     */
    private void setUpCustomTabLayout(@NonNull TabLayout tabLayout) {

        if (!(tabObjects == null) && !tabObjects.isEmpty()) {

            for (int i = 0; i < tabObjects.size(); i++) {

                TabLayout.Tab tab = tabLayout.getTabAt(i);

                if (tab != null) {

                    // Tab i is styled from the TabObject of page i.
                    TabObject tabObject = tabObjects.get(i);

                    if (tabObject != null) {

                        if (tabObject.isWithCustomTab()) {
                            TabObject.TabHolder tabHolder = tabObject.getTab();

                            if (tabHolder != null) {
                                tab.setCustomView(tabHolder.getTabView());
                            }
                        } else {
                            tab.setText(tabObject.getTitle());

                            if (tabObject.getIconRes() > 0)
                                tab.setIcon(tabObject.getIconRes());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // The bounds check keeps getOrderForPosition from indexing order out of range when the
        // page count has shrunk.
        if (position >= 0 && position < getCount()) {
            fragmentObjects.remove(getOrderForPosition(position));
        }
    }

    @Override
    public int getCount() {
        return fragmentLoader.getSize();
    }

    /**
     * This is the inverse of getOrderForPosition: it returns the index at which position appears
     * in order. With order {2, 0, 1}, tab code 2 gives page 0. A code not found in order, or an
     * order array of the wrong length, is returned unchanged.
     */
    public int getCurrentPosition(int position) {

        int pos = position;

        int []order = fragmentLoader.getOrder();

        if (order != null) {

            if (order.length == getCount()) {
                int counter = 0;

                for (int or : order) {
                    if (or == position) {
                        pos = counter;
                        break;
                    }
                    counter++;
                }
            }
        }

        return pos;
    }

    /**
     * Returns the tab code of a page: getOrder()[position]. If order is null or its length differs
     * from getCount(), position is returned unchanged.
     */
    public int getOrderForPosition(int position) {

        int []order = fragmentLoader.getOrder();

        if (order != null && order.length == getCount()) {
            // position must lie in 0..getCount()-1 here, or the array access throws.
            return order[position];
        }

        return position;
    }

    @Nullable
    public FragmentObject getFragmentObject(int position) {

        // The argument is a tab code, as passed by getItem and getPageTitle; a negative or
        // uncached code gives null.
        if (position >= 0) {

            if (fragmentObjects.get(position) != null) {
                return fragmentObjects.get(position);
            }
        }

        return null;
    }

    @Nullable
    @Override
    public Fragment getItem(int i) {


        Fragment fragment = null;
        // The page index becomes its tab code first, so the cache and the loader both see the
        // code.
        i = getOrderForPosition(i);

        // A cached object is reused. Otherwise the loader is asked with the tab code, and a
        // non-null result is cached under that code.
        FragmentObject fragmentObject = getFragmentObject(i);

        if (fragmentObject != null) {
            fragment = fragmentObject.getFragment();
        } else {

            fragmentObject = fragmentLoader.getFragment(i);

            if (fragmentObject != null) {
                fragmentObjects.put(i,fragmentObject);
                fragment = fragmentObject.getFragment();
            }
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title = "";
        // Titles come only from cached objects, so a page that getItem has not created yet gets an
        // empty title. A FragmentObject built without a title gives null.
        position = getOrderForPosition(position);

        FragmentObject fragmentObject = getFragmentObject(position);

        if (fragmentObject != null) {
            title = fragmentObject.getFragmentTitle();
        }

        return title;
    }

    @Nullable
    public Fragment getRegisteredFragment(int position) {

        Fragment myFragment = null;

        // The argument is used directly as the cache key, without going through
        // getOrderForPosition.
        if (position >= 0 && position < fragmentObjects.size()) {

            if (fragmentObjects.get(position) != null) {
                myFragment = fragmentObjects.get(position).getFragment();
            }
        }

        return myFragment;
    }

    public void setCurrentTab(int position) {

        if (tabObjects != null && !tabObjects.isEmpty()) {

            for (int i=0;i<tabObjects.size();i++) {

                TabObject tabObject = tabObjects.get(i);

                if (tabObject != null) {

                    TabObject.TabHolder tab = tabObject.getTab();

                    if (tab != null) {
                        // Only the tab at position is marked selected; each other tab that has a
                        // holder is cleared.
                        tab.setSelectedTab(i == position);
                    }
                }
            }
        }
    }

    public void setUpCustomTabLayout(@NonNull TabLayout tabLayout,
                                        @NonNull ArrayList<TabObject> tabObjects) {

        // A list whose size differs from the page count is ignored entirely, leaving the previous
        // tabs and their styling in place.
        if (tabObjects.size() == fragmentLoader.getSize()) {

            if (this.tabObjects != null) {
                // The stored list is refilled rather than replaced, so later adds or removes on
                // the caller's list do not reach this adapter.
                this.tabObjects.clear();
                this.tabObjects.addAll(tabObjects);
            } else {
                this.tabObjects = tabObjects;
            }

            setUpCustomTabLayout(tabLayout);
        }
    }

    public void toggleBadgeForTab(int position, boolean visible) {

        if (tabObjects != null && !tabObjects.isEmpty()) {

            // position must be a valid index into the tab list, or get throws.
            TabObject tabObject = tabObjects.get(position);

            if (tabObject != null) {

                TabObject.TabHolder tab = tabObject.getTab();

                if (tab != null) {
                    tab.toggleBadge(visible);
                }
            }
        }
    }



    public interface FragmentLoader {
        FragmentObject getFragment(int position);
        int getSize();
        int []getOrder();
    }

    /**
     * Pairs a fragment with an optional title; the title stays null when the one-argument
     * constructor is used.
     */
    public static class FragmentObject {

        private Fragment fragment;
        private String fragmentTitle;


        public FragmentObject(@NonNull Fragment fragment) {
            this.fragment = fragment;
        }

        public FragmentObject(@NonNull Fragment fragment,@NonNull String title) {
            this.fragment = fragment;
            fragmentTitle = title;
        }

        String getFragmentTitle(){
            return fragmentTitle;
        }

        public Fragment getFragment() {
            return  fragment;
        }
    }
}
