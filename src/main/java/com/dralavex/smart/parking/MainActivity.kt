/*
 * Hosts four tab fragments in one container, switched through a radio group. Checking a button
 * maps its id to a tab index, and showTab then shows the fragment stored under the tag
 * TAB_<index>, creating one only if none exists. The index arrives as an intent extra in both
 * onCreate and onNewIntent. View model events can jump to the map tab with a chosen location or to
 * the records tab. An update check runs on each create.
 */
package com.dralavex.smart.parking

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.dralavex.mvvm.util.Pgy
import com.dralavex.smart.parking.activity.AppUpdateActivity
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.fragment.CarRecordFragment
import com.dralavex.smart.parking.fragment.FindParkFragment
import com.dralavex.smart.parking.fragment.SmHomeFragment
import com.dralavex.smart.parking.fragment.UserCenterFragment
import com.dralavex.smart.parking.viewmodel.MainViewModel
import kotlinx.android.synthetic.main.activity_main.*

private const val EXTRA_TAB_INDEX = "EXTRA_TAB_INDEX"

/**
 * The four tabs: 0 home, 1 find a park (map), 2 parking records, 3 user centre.
 */
class MainActivity : BaseActivity() {

    private lateinit var viewModel: MainViewModel

    /**
     * Lazy because the radio buttons exist only after setContentView. Their order defines the tab
     * indexes used by fragment, selectTab and launch.
     */
    private val tabs by lazy { listOf(rb_home, rb_find_park, rb_record, rb_user) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        viewModel = initViewModel(MainViewModel::class.java)
        // An id that matches no tab gives -1, which showTab ignores.
        rg_tabs.setOnCheckedChangeListener { _, checkedId -> showTab(tabs.indexOfFirst { it.id == checkedId }) }
        viewModel.envJumpFindParkFragment.observe(this, Observer { latLng ->
            latLng ?: return@Observer
            selectTab(1)
            val data = Intent()
                .putExtra("RESULT_SELECTED_LATITUDE", latLng.latitude)
                .putExtra("RESULT_SELECTED_LONGITUDE", latLng.longitude)
            (fragment(1) as FindParkFragment).onLocationSelected(data, Activity.RESULT_OK)
        })
        viewModel.envJumpRepayFragment.observe(this, Observer { selectTab(2) })
        selectTab(intent.getIntExtra(EXTRA_TAB_INDEX, 0))
        Pgy.checkUpdate { versionName, downloadUrl, releaseNote -> AppUpdateActivity.launch(this, versionName, downloadUrl, releaseNote) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        selectTab(intent.getIntExtra(EXTRA_TAB_INDEX, 0))
    }

    private fun selectTab(index: Int) {
        // Out-of-range indexes are clamped, so 7 becomes 3 and -2 becomes 0. Checking the button
        // that is already checked does not fire the listener again.
        tabs[index.coerceIn(0, tabs.size - 1)].isChecked = true
        // Runs pending fragment transactions now, so a findFragmentByTag right after this call
        // sees their result.
        supportFragmentManager.executePendingTransactions()
    }

    private fun showTab(index: Int) {
        if (index >= 0) switchFragment(R.id.container, fragment(index), "TAB_$index")
    }

    private fun fragment(index: Int): Fragment =
        supportFragmentManager.findFragmentByTag("TAB_$index") ?: when (index) {
            0 -> SmHomeFragment()
            1 -> FindParkFragment()
            2 -> CarRecordFragment()
            else -> UserCenterFragment()
        }

    companion object {
        @JvmStatic
        fun launch(context: Context, index: Int) {
            val intent = Intent(context, MainActivity::class.java)
                .putExtra(EXTRA_TAB_INDEX, index)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Starting an activity from a non-Activity context requires NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
