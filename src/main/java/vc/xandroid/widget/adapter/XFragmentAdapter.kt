/*
 * Pager adapter that serves a fixed list of fragments by position, with optional page titles given
 * as varargs. The page count comes only from the fragment list, and titles are read by the same
 * index.
 */
package vc.xandroid.widget.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import vc.xandroid.core.XBaseFragment

class XFragmentAdapter : FragmentPagerAdapter {



    /**
     * Assigned only by the vararg constructor, so getPageTitle needs that constructor and a title
     * for every page position.
     */
    private lateinit var titles: Array<out String>
    private var list: List<XBaseFragment>

    constructor(fm: FragmentManager, list: List<XBaseFragment>) : super(fm) {
        this.list=list
    }

    constructor(fm: FragmentManager, list: List<XBaseFragment>, vararg titles: String) : super(fm) {
        this.titles=titles
        this.list=list
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }


}
