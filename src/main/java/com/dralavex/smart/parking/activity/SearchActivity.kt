/*
 * Lets the user pick a place from search tips or history, or a park through FindParkActivity, and
 * returns its coordinates as the result. The keyword box decides which list shows. Blank text
 * shows the history with its title; other text searches in the located city and shows those tips.
 * A chosen tip is saved to history and its latitude and longitude go into the result, and a park
 * result is passed on the same way.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.SearchAddressTipBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.setVisible
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.viewmodel.SearchViewModel
import com.jakewharton.rxbinding3.widget.textChanges
import kotlinx.android.synthetic.main.activity_search.*

/** Picks a place (or, through FindParkActivity, a park); returns its RESULT_SELECTED_LATITUDE/LONGITUDE. */
class SearchActivity : BaseActivity() {
    private lateinit var viewModel: SearchViewModel
    private val tipAdapter = TipAdapter()
    // Filled by the one-time location answer; searches made before it arrives pass the value as it
    // stands.
    private var city = ""
    // Kept so that clearing the keywords can show history again without a reload.
    private var history: List<SearchAddressTipBO> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        viewModel = initViewModel(SearchViewModel::class.java)
        rv_tips.vertical()
        rv_tips.adapter = tipAdapter
        tipAdapter.setOnItemClickListener { _, _, position -> tipAdapter.getItem(position)?.let { onTipSelected(it) } }
        appbar_back.antiQuickClick { finish() }
        tv_clear_history.antiQuickClick { viewModel.clearHistoryTips() }
        tv_search_park.antiQuickClick { FindParkActivity.launchForResult(this, REQUEST_PARK) }
        viewModel.location.observe(this, Observer { it?.data?.let { location -> city = location.city } })
        viewModel.tipList.observe(this, Observer { onTipsChanged(it) })
        viewModel.historyTipList.observe(this, Observer {
            history = it?.data.orEmpty()
            // History replaces the list only while the box is blank, so a late history load never
            // covers search tips.
            if (edt_keywords.text.isNullOrBlank()) showTips(history, true)
        })
        // skipInitialValue ignores the text present at subscription, so only edits trigger a
        // search. The subscription is added to disposables.
        edt_keywords.textChanges().skipInitialValue().subscribe {
            if (it.isBlank()) showTips(history, true) else viewModel.search(it.toString(), city)
        }.addTo(disposables)
        viewModel.locateOneTime()
        viewModel.loadHistoryTips()
    }

    private fun onTipsChanged(resource: Resource<List<SearchAddressTipBO>>?) {
        // Tips that arrive after the box was cleared are dropped, so they don't replace the
        // history shown.
        if (!edt_keywords.text.isNullOrBlank()) showTips(resource?.data.orEmpty(), false)
    }

    private fun showTips(tips: List<SearchAddressTipBO>, isHistory: Boolean) {
        // The history title shows only for a non-empty history list, never for search tips.
        ll_history_title.setVisible(isHistory && tips.isNotEmpty())
        tipAdapter.setNewData(tips.toMutableList())
    }

    private fun onTipSelected(tip: SearchAddressTipBO) {
        // A tip missing either coordinate can't be returned, so the tap neither saves it nor
        // closes the screen.
        val latitude = tip.latitude ?: return
        val longitude = tip.longitude ?: return
        viewModel.addHistoryTip(tip)
        finishWith(Intent(), latitude, longitude)
    }

    private fun finishWith(data: Intent, latitude: Double, longitude: Double) {
        data.putExtra("RESULT_SELECTED_LATITUDE", latitude)
        data.putExtra("RESULT_SELECTED_LONGITUDE", longitude)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PARK && resultCode == Activity.RESULT_OK && data != null) {
            // Intent(data) copies FindParkActivity's result extras, so the caller gets those plus
            // the two coordinates. When resolveData gives null, this screen stays open.
            FindParkActivity.resolveData(data)?.let { finishWith(Intent(data), it.latitude, it.longitude) }
        }
    }

    private class TipAdapter : BaseQuickAdapter<SearchAddressTipBO, BaseViewHolder>(R.layout.item_search_tip) {
        override fun convert(helper: BaseViewHolder, item: SearchAddressTipBO) {
            helper.setText(R.id.tv_tip_name, item.name).setText(R.id.tv_tip_address, item.address)
        }
    }

    companion object {
        private const val REQUEST_PARK = 1001
    }
}
