package com.cytenor.app.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.cytenor.app.fragment.CompleteTripFragment
import com.cytenor.app.fragment.UnCompleteTripFragment

/**
 * CyteNor Custom Section Adapter class.
 */

/**
 * Custom App[SectionPagerAdabter] Constructor.
 */
class SectionPagerAdabter
/**
 * Custom App[SectionPagerAdabter] Constructor.
 */
(fm: FragmentManager, private var mNumOfTabs: Int) : FragmentStatePagerAdapter(fm) {

    /**
     * To get particular Item in position.
     *
     * @param position position of the item.
     * @return Fragment View.
     */
    override fun getItem(position: Int): Fragment? {
        // Only positions 0 and 1 map to fragments, so mNumOfTabs above 2 makes the pager ask for
        // null pages.
        when (position) {
            0 -> return CompleteTripFragment()
            1 -> return UnCompleteTripFragment()
            else -> return null
        }
    }

    /**
     * To getCount the number of tabs.
     *
     * @return number of tabs.
     */
    override fun getCount(): Int {
        // The pager trusts this count, so it must match the number of cases handled in getItem.
        return this.mNumOfTabs
    }
}
