/*
 * Builds a new fragment for each pager position on demand. FragmentStatePagerAdapter may destroy
 * pages and ask for them again, so getItem has to create a fresh fragment on every call.
 */
package com.garvivex.welcome

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.gson.Gson

/**
 * One WelcomeContentFragment page per slide, in list order. The slide's image model travels to the
 * page as JSON, which is how WelcomeContentFragment reads it.
 */
class WelcomeViewpagerAdapter(
    private val contentList: ArrayList<WelcomePageContentModel>,
    fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        val content = contentList[position]
        // A new Gson on each call; only img becomes a JSON string, while title and desc pass
        // through as they are.
        return WelcomeContentFragment.newInstance(Gson().toJson(content.img), content.title, content.desc)
    }

    override fun getCount(): Int = contentList.size
}
