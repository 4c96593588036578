/*
 * Tracks the fragments that a FragmentStatePagerAdapter currently has alive, keyed by page
 * position, so callers can reach a live page's fragment. instantiateItem records each fragment and
 * destroyItem removes it, so a lookup for a page that is not instantiated returns null. Subclasses
 * supply the pages and the count.
 */
package com.garvivex.core.xUtils;

import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Log.e("Fragment","destroy");
        // Removing the entry before the superclass destroys the page keeps lookups from returning
        // a fragment that is being torn down.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return  registeredFragments.get(position);
    }
    /**
     * The live map itself is returned, so a caller's changes alter the adapter's lookup.
     */
    public SparseArray<Fragment> getRegisteredFragments() { return  registeredFragments; }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }
}
