/*
 * Shows parking lots on a map around the user's location or a searched point, and lets the user
 * open a lot's card, navigate to it or open its details. The ParkMap wrapper reports location
 * changes, marker taps and map taps; each location change asks the view model for lots, and the
 * view model's list LiveData redraws the markers. A search result first records the matching lot
 * from the current list, then moves the map and reloads around the chosen point, so the reloaded
 * list can reopen that lot's card. The map view is driven by the fragment's lifecycle callbacks,
 * and an EventBus subscriber together with a stored flag controls the unread-message dot.
 */
package com.dralavex.smart.parking.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.annotation.MainThread
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.FindParkActivity
import com.dralavex.smart.parking.activity.MessageActivity
import com.dralavex.smart.parking.activity.ParkDetailActivity
import com.dralavex.smart.parking.activity.SearchActivity
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.client.model.ApiVoiceVO
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.lightStatusBar
import com.dralavex.smart.parking.extension.setVisible
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.mapUtils.OnParkMapListener
import com.dralavex.smart.parking.mapUtils.ParkMap
import com.dralavex.smart.parking.utils.NavigationUtils
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.smart.parking.utils.VoiceUtils
import com.dralavex.smart.parking.viewmodel.Fragment2ViewModel
import com.dralavex.smart.parking.vo.ParkVO
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yizisu.basemvvm.utils.getIMEI

import java.util.Date

import kotlinx.android.synthetic.main.fragment_2_layout.*

import org.greenrobot.eventbus.Subscribe

class FindParkFragment : BaseFragment() {

    private lateinit var viewModel: Fragment2ViewModel
    private lateinit var parkMap: ParkMap
    private var centerMapLatLng: LatLng? = null
    /**
     * Set by onParkChanged and consumed by onParkListChanged, which clears it after clicking that
     * lot's marker, so the card opens once per search.
     */
    private var selectedPark: ParkVO? = null
    private val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model and its observers are set up in onCreate, not with the view, so they use
        // the fragment as lifecycle owner and are not registered again when the view is recreated.
        viewModel = initViewModel(Fragment2ViewModel::class.java)
        enableEventBus()
        initEvent()
    }

    private fun initEvent() {
        viewModel.parkList.observe(this, Observer { onParkListChanged(it) })
        viewModel.pushStatus.observe(this, Observer { onPushStatusChanged(it) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_2_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        // The map view is given the saved state before ParkMap wraps it; parkMap is lateinit, so
        // the lifecycle overrides below assume onViewCreated has already run.
        mapview.onCreate(savedInstanceState)

        parkMap = ParkMap(mapview)

        requestPermissions()

        parkMap.setOnParkMapListener(object : OnParkMapListener {
            // Each location update triggers a fresh load around that point.
            override fun onLocationChanged(latLng: LatLng) {
                loadParkList(latLng)
            }

            override fun onMarkerClick(marker: Marker) {
                (marker.`object` as ParkVO?)?.apply {
                    park_view.park = this
                    park_view.visible()
                    playVoice(this)
                }
            }

            override fun onMapClick() {
                park_view.gone()
            }
        })

        initClickEvents()
    }

    private fun initClickEvents() {
        iv_appbar_message.antiQuickClick {
            startActivity(Intent(activity, MessageActivity::class.java))
            // Only the dot is hidden here; the stored flag read in onStart is not changed.
            message_red_point.gone()
        }

        ll_distance.antiQuickClick {
            // Navigates to the lot currently shown on the card, and does nothing if no lot has
            // been shown yet.
            park_view.park?.apply {
                context?.let { NavigationUtils.navigate(it, longitude, latitude, carParkName) }
            }
        }

        rl_search_bar.antiQuickClick {
            startActivityForResult(Intent(context, SearchActivity::class.java), REQUEST_SEARCH_ADDRESS)
        }

        iv_find_parks.antiQuickClick {
            FindParkActivity.launch(this@FindParkFragment)
        }

        iv_locate.antiQuickClick {
            parkMap.locate()
        }

        park_view.antiQuickClick {
            park_view.park?.let {
                ParkDetailActivity.launch(context!!, it.id)
            }
        }
    }

    private fun loadParkList(latLng: LatLng) {
        viewModel.loadParkLotList(latLng.latitude, latLng.longitude)
    }

    private fun onParkListChanged(resource: Resource<List<ParkVO>>?) {
        // A null resource returns at once without touching the map.
        when (resource?.status ?: return) {
            Status.SUCCESS -> {
                resource.data?.apply {
                    // Markers are cleared before adding, so each successful load replaces the
                    // whole set rather than adding to it.
                    parkMap.clearAllMarkers()
                    parkMap.addMarkers(this)

                    // Re-open the park picked on the search screen once its marker exists
                    if (selectedPark != null) {
                        // The loop does not stop at a match, but because selectedPark is then
                        // null, no later marker can match.
                        for (marker in parkMap.markerList) {
                            val id = (marker.`object` as ParkVO).id
                            if (id == selectedPark?.id) {
                                // Reuses the map's marker-click handler, so the reopened lot goes
                                // through the same card path as a tap.
                                parkMap.onMarkerClickListener.invoke(marker)
                                selectedPark = null
                            }
                        }
                    }
                }
            }
            // Errors and loading leave the current markers unchanged.
            Status.ERROR -> {
            }
            Status.LOADING -> {
            }
        }
    }

    private fun onPushStatusChanged(resource: Resource<String>?) {
        when (resource?.status ?: return) {
            Status.SUCCESS -> {
            }
            Status.ERROR -> {
            }
            Status.LOADING -> {
            }
        }
    }

    /**
     * The check is suppressed because the returned subscription is not kept.
     */
    @SuppressLint("CheckResult")
    private fun requestPermissions() {
        val permissions = RxPermissions(this)
        permissions
                .request(*PERMISSIONS)
                .subscribe {
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The order matters: onParkChanged records selectedPark from the current list before
        // onLocationSelected reloads around the search point, so the reloaded list can reopen that
        // park.
        if (requestCode == REQUEST_SEARCH_ADDRESS && data != null) {
            onParkChanged(FindParkActivity.resolveData(data))
            onLocationSelected(data, resultCode)
        }
    }

    private var searchLat: Double? = null
    private var searchLng: Double? = null
    /**
     * A missing extra reads as 0.0, so a result without coordinates moves to (0.0, 0.0). A result
     * other than RESULT_OK does nothing.
     */
    fun onLocationSelected(data: Intent?, resultCode: Int) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            searchLat = data.getDoubleExtra("RESULT_SELECTED_LATITUDE", 0.0)
            searchLng = data.getDoubleExtra("RESULT_SELECTED_LONGITUDE", 0.0)
            // The map is moved first, then lots are loaded around the same point.
            parkMap.moveTo(searchLat!!, searchLng!!)
            loadParkList(LatLng(searchLat!!, searchLng!!))
        }
    }

    /**
     * Only the lots already loaded are searched; if the chosen lot is not among them, the map
     * stays put and selectedPark is unchanged.
     */
    fun onParkChanged(resolveData: ApiParkBO?) {
        viewModel.parkList.value?.data?.forEach {
            if (resolveData?.id == it.id) {
                parkMap.apply {
                    moveTo(it.latitude, it.longitude)
                    selectedPark = it
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resetStatusBar()
        // The status bar is restyled on every resume, but resetStatusBar skips it while the
        // fragment is hidden.
        parkMap.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        parkMap.onSaveInstanceState(outState)
        Log.i(TAG, "onSaveInstanceState")
    }

    override fun onPause() {
        super.onPause()
        Log.i(TAG, "onPause")
        parkMap.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        parkMap.onDestroy()
    }

    /**
     * Code 1357 shows the unread dot, 1358 hides it, and any other code is ignored.
     */
    @MainThread
    @Subscribe
    fun onEventMainThread(msg: EventMessageBO) {
        when (msg.code) {
            1357 -> {
                message_red_point.visible()
            }
            1358 -> {
                message_red_point.gone()
            }
            else -> {
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The dot's state is restored from the stored flag, which defaults to false, so a message
        // opened elsewhere is reflected when the fragment starts again.
        message_red_point.setVisible(SPUtils.getInstance().getBoolean("KEY_HAS_NEW_MESSAGE", false))
    }

    /**
     * Tracks the hidden state from onHiddenChanged so that onResume does not restyle the status
     * bar for a fragment that is hidden behind another one.
     */
    private var visible = true

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding a fragment does not pause it, so this flag is the only signal that it is out of
        // view.
        visible = !hidden

        if (!hidden) {
            resetStatusBar()
        }
    }

    private fun resetStatusBar() {
        if (visible) {
            activity?.lightStatusBar(true)
        }
    }

    private fun playVoice(park: ParkVO) {
        // Speaking needs both the voice switch, whose value defaults to false when unset, and a
        // logged-in user; otherwise a marker tap is silent.
        if (SPUtils.getInstance().getBoolean("SP_KEY_SWITCH_CAR_VOICE") && ProUtils.isLogin()) {
            // The spoken text is the lot name followed by its empty-lot count; for example, a lot
            // named A with 5 empty lots gives "A,剩余泊位5个".
            val speakText = park.carParkName + ",剩余泊位" + park.emptyLot + "个"
            // The text is spoken first, then the same text is sent as a voice record.
            VoiceUtils.getInstance().initmTts(context, speakText)
            val apiVoiceVO = ApiVoiceVO()
            // Client time is taken in milliseconds since the epoch, at the moment of the tap.
            apiVoiceVO.clientTime = Date().time
            apiVoiceVO.content = speakText
            apiVoiceVO.platformType = "ANDROID"
            apiVoiceVO.clientUuid = context!!.getIMEI()
            viewModel.createVoiceRecord(apiVoiceVO)
        }
    }

    companion object {
        const val TAG = "Fragment2"
        /**
         * Request code for SearchActivity, matched in onActivityResult.
         */
        const val REQUEST_SEARCH_ADDRESS = 1001
    }


}
