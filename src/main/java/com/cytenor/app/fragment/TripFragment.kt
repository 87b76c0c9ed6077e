/*
 * Inflates a screen that holds a TabLayout and a ViewPager, adds two tabs and keeps the tabs and
 * pages in step. onCreateView must assign both lateinit fields before it calls setUpViewPager,
 * which reads them. The pager's pages come from SectionPagerAdabter, built with the child fragment
 * manager and the current tab count. Swiping a page selects the matching tab, and tapping a tab
 * moves the pager. If setup fails, the error is printed and swallowed, and the view is still
 * returned.
 */
package com.cytenor.app.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cytenor.app.R
import com.cytenor.app.adapter.SectionPagerAdabter

class TripFragment : Fragment() {
    lateinit var mainTabs: TabLayout
    lateinit var tabPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_reservation, container, false)

        mainTabs = view!!.findViewById(R.id.main_tabs)
        tabPager = view.findViewById(R.id.tabPager)

        setUpViewPager()

        return view
    }

    private fun setUpViewPager() {
        try {
            // Clears any tabs declared in the layout, so positions 0 and 1 are exactly the two
            // added below and tabCount is 2 when the adapter is built.
            mainTabs.removeAllTabs()
            mainTabs.addTab(mainTabs.newTab().setText(getString(R.string.complete_tab)), 0)
            mainTabs.addTab(mainTabs.newTab().setText(getString(R.string.uncomplete_tab)), 1)

            mainTabs.tabGravity = TabLayout.GRAVITY_FILL
            mainTabs.isSelected = true

            val manager = childFragmentManager
            // The child fragment manager nests the page fragments inside this fragment rather than
            // the activity.
            val adabter = SectionPagerAdabter(manager, mainTabs.tabCount)
            tabPager.adapter = adabter

            // Pushes page swipes back into the TabLayout so the highlighted tab follows the
            // visible page.
            tabPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mainTabs))
            mainTabs.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tabPager.currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                // Reselecting a tab also sets the pager position, so a tap always shows that tab's
                // page.
                override fun onTabReselected(tab: TabLayout.Tab) {
                    tabPager.currentItem = tab.position
                }
            })

            // Opens on index 1, the second tab added above.
            tabPager.currentItem = 1
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
