/*
 * Lets the user search car parks by keyword and then either return the chosen park to the caller
 * or open its detail page. Each change to the keyword field updates the adapter's keyword and asks
 * FindParkViewModel for a new list. The observed parkList then either fills the adapter or shows
 * the empty view. The launch extras are read once in onCreate, and they decide booking mode,
 * result mode and whether the field takes focus.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.jakewharton.rxbinding3.widget.textChanges
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ParkAdapter
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.utils.NavigationUtils
import com.dralavex.smart.parking.viewmodel.FindParkViewModel
import kotlinx.android.synthetic.main.activity_find_park.*

class FindParkActivity : BaseActivity() {

    private lateinit var viewModel: FindParkViewModel
    private var isRequestResult: Boolean = false
    private var isBook: Boolean = false
    private var isOpenKeyBoard: Boolean = false
    private lateinit var parkAdapter: ParkAdapter

    companion object {
        private const val EXTRA_REQUEST_RESULT = "EXTRA_REQUEST_RESULT"
        private const val EXTRA_IS_BOOK = "EXTRA_IS_BOOK"
        private const val RESULT_PARK = "RESULT_PARK"
        private const val EXTRA_OPEN_KEYBOARD = "EXTRA_OPEN_KEYBOARD"

        /**
         * Always starts in result mode. This overload never sets EXTRA_OPEN_KEYBOARD, so the
         * keyword field does not take focus on open.
         */
        fun launchForResult(activity: Activity, request: Int, isBook: Boolean? = false) {
            val intent = Intent(activity, FindParkActivity::class.java)
            intent.putExtra(EXTRA_REQUEST_RESULT, true)
            intent.putExtra(EXTRA_IS_BOOK, isBook)
            activity.startActivityForResult(intent, request)
        }

        fun launchForResult(
            fragment: Fragment,
            request: Int,
            isBook: Boolean? = false,
            isOpenKeyboard: Boolean = false
        ) {
            val intent = Intent(fragment.context, FindParkActivity::class.java)
            intent.putExtra(EXTRA_IS_BOOK, isBook)
            intent.putExtra(EXTRA_REQUEST_RESULT, true)
            intent.putExtra(EXTRA_OPEN_KEYBOARD, isOpenKeyboard)
            fragment.startActivityForResult(intent, request)
        }

        /**
         * Sets no extras, so all flags read back as false: tapping a park opens its detail page
         * instead of returning a result.
         */
        fun launch(fragment: Fragment) {
            val intent = Intent(fragment.context, FindParkActivity::class.java)
            fragment.startActivity(intent)
        }

        /**
         * For use in the caller's onActivityResult; it reads the park that the item click listener
         * stored under RESULT_PARK, or null when the extra is absent.
         */
        fun resolveData(data: Intent): ApiParkBO? {
            return data.getSerializableExtra(RESULT_PARK) as ApiParkBO?
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_park)
        viewModel = initViewModel(FindParkViewModel::class.java)
        // The flags must be read before initView, because initParks passes isBook to the adapter
        // and the keyword subscription sends it with every load.
        isRequestResult = intent.getBooleanExtra(EXTRA_REQUEST_RESULT, false)
        isBook = intent.getBooleanExtra(EXTRA_IS_BOOK, false)
        isOpenKeyBoard = intent.getBooleanExtra(EXTRA_OPEN_KEYBOARD, false)
        initView()
        initEvent()

        if (isOpenKeyBoard) {
            // Posting delays the focus request until the field has been attached and laid out.
            edt_keywords.post {
                edt_keywords.requestFocus()
            }
        }
    }

    private fun initEvent() {
        viewModel.parkList.observe(this, Observer { onParkListChanged(it) })
    }

    // A null resource is ignored. A null or empty list shows the empty view without calling
    // replaceData.
    private fun onParkListChanged(it: Resource<List<ApiParkBO>>?) {
        it?.let {
            val data = it.data
            if (data.isNullOrEmpty()) {
                empty_view.empty()
            } else {
                parkAdapter.replaceData(data)
                empty_view.hide()
            }
        }
    }

    private fun initView() {
        initParks()
        appbar_back.antiQuickClick {
            finish()
        }

        // RxBinding's textChanges emits the current text as soon as it is subscribed, so the first
        // load runs at once with an empty keyword, e.g. loadParkList("", false). After that, every
        // edit starts another load.
        edt_keywords.textChanges()
            .subscribe {
                parkAdapter.setKeyword(it.toString())
                viewModel.loadParkList(it.toString(), isBook)
            }
            .addTo(disposables)
    }

    private fun initParks() {
        parkAdapter = ParkAdapter().apply {
            setBook(isBook)
        }
        rv_parks.adapter = parkAdapter
        rv_parks.vertical()
        rv_parks.addItemDecoration(
            ItemDecorationFactory.createVertical(R.dimen.dp_0_5)
        )
        rv_parks.isNestedScrollingEnabled = true
        // Rows whose id is null ignore taps. In result mode the whole item is returned with
        // RESULT_OK and the screen closes; otherwise the id opens ParkDetailActivity.
        parkAdapter.setOnItemClickListener { _, _, position ->
            val item = parkAdapter.getItem(position) as ApiParkBO
            item.id?.let { id ->
                if (isRequestResult) {
                    val intent = Intent()
                    intent.putExtra(RESULT_PARK, item)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    ParkDetailActivity.launch(this@FindParkActivity, id)
                }
            }
        }
        // Only taps on the distance label are handled; they start navigation to the park's
        // coordinates, passing longitude before latitude.
        parkAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tv_distance) {
                val item = parkAdapter.getItem(position) as ApiParkBO
                NavigationUtils.navigate(this, item.longitude, item.latitude, item.carParkName)
            }
        }

    }
}
