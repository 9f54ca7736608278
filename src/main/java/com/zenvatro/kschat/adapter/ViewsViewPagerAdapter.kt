/*
 * Pages a fixed list of prepared views: instantiateItem adds the view at a position to the pager
 * and returns it as the page key, and destroyItem removes it again.
 */
package com.zenvatro.kschat.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * PagerAdapter whose pages are ready-made views, one page per view.
 */
class ViewsViewPagerAdapter(val views: MutableList<View>) : PagerAdapter() {

    /**
     * Replaces every page. POSITION_NONE from getItemPosition makes the pager drop the old pages.
     */
    fun setData(list: List<View>) {
        // Copied first, so passing views itself keeps its pages.
        val newViews = ArrayList(list)
        views.clear()
        views.addAll(newViews)
        notifyDataSetChanged()
    }

    override fun getCount() = views.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Every notifyDataSetChanged therefore rebuilds all loaded pages, even unchanged ones.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE
}
