/*
 * Shows a swipeable tutorial in which a ViewPager's adapter builds one SplashFragment for each
 * drawable in images. A DotGroup indicator is given the same count. Selecting a page checks the
 * dot at the same index, so pages and dots share positions taken from images. The fragment at the
 * final index is created with true as its second argument.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.fragment.SplashFragment
import com.dralavex.smart.parking.views.DotGroup

class SplashActivity : AppCompatActivity() {
    /**
     * List order is page order, and the size sets both the page count and the dot count.
     */
    private val images = listOf(
            R.drawable.tutorial_pages_one,
            R.drawable.tutorial_pages_two,
            R.drawable.tutorial_pages_three)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<ViewPager>(R.id.view_pager).adapter = SPlashAdapter(images,supportFragmentManager)

        findViewById<DotGroup>(R.id.dot_group).setCount(images.size)
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Only this callback acts, and position ranges from 0 to images.size - 1, which
            // matches the count given to setCount.
            override fun onPageSelected(position: Int) {
                findViewById<DotGroup>(R.id.dot_group).check(position)
            }

        })
    }


    private class SPlashAdapter(val images:List<Int>,fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager){
        override fun getItem(position: Int): Fragment {
            // With the three images here, only position 2 gets true.
            return SplashFragment.newInstance(images[position],position == images.size-1)
        }

        override fun getCount(): Int = images.size
    }
}
