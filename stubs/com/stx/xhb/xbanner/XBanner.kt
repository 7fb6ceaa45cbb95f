// Stand-in for the XBanner library's banner view: a ViewPager whose pages are inflated from one layout and bound by loadImage.
package com.stx.xhb.xbanner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Pages here change only when swiped by hand. There is no auto-play, endless looping or indicator
 * dots, all of which the XBanner library's banner offers.
 */
class XBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private var layoutRes = 0
    private var models: List<Any?> = emptyList()
    private var loader: ((XBanner, Any?, View, Int) -> Unit)? = null
    private var itemClick: ((XBanner, Any?, View, Int) -> Unit)? = null

    init {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = models.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun getItemPosition(obj: Any) = POSITION_NONE
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = LayoutInflater.from(context).inflate(layoutRes, container, false)
                loader?.invoke(this@XBanner, models[position], view, position)
                view.setOnClickListener { itemClick?.invoke(this@XBanner, models[position], it, position) }
                container.addView(view)
                return view
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }

    fun setBannerData(layoutRes: Int, models: List<Any?>) {
        this.layoutRes = layoutRes
        this.models = models
        pager.adapter?.notifyDataSetChanged()
    }

    fun loadImage(loader: (banner: XBanner, model: Any?, view: View, position: Int) -> Unit) {
        this.loader = loader
        pager.adapter?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (banner: XBanner, model: Any?, view: View, position: Int) -> Unit) {
        itemClick = listener
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) = pager.addOnPageChangeListener(listener)
}
