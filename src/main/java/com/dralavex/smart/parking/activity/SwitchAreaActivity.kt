/*
 * Lets the user pick a city, area and branch and hands the choice back to the caller as intent
 * extras, which the companion's resolve turns back into an AreaVO. On create, the activity builds
 * both lists and registers its LiveData observers. It then asks the view model for the cached area
 * and the city list, requests permissions and, if they are granted, starts a location fix. A
 * usable fix stores city and district, stops the client and asks the view model for the matching
 * branch. That answer fills the branch id, sets locateSuccess and may show a grid of sub-areas.
 * The current* fields and locateSuccess are shared by the cache observer, the location callback
 * and the branch lookup, and they are read when the location result is tapped.
 */
package com.dralavex.smart.parking.activity

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.StringUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ExpandableAreaAdapter
import com.dralavex.smart.parking.adapter.SubAreaAdapter
import com.dralavex.smart.parking.client.model.ApiAreaBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.invisible
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.utils.LogUtils
import com.dralavex.smart.parking.utils.PixelUtils
import com.dralavex.smart.parking.viewmodel.SwitchAreaViewModel
import com.dralavex.smart.parking.views.GridSpaceItemDecoration
import com.dralavex.smart.parking.vo.AreaVO
import com.dralavex.smart.parking.vo.ExpandableAreaVO
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_switch_area.*
import org.jetbrains.anko.setTextResource

class SwitchAreaActivity : BaseActivity(), AMapLocationListener,
    View.OnClickListener {
    /**
     * Replaced on every startLocate call, which destroys the previous client first; the last one
     * is destroyed in onDestroy.
     */
    private var locationClient: AMapLocationClient? = null
    /**
     * The current* fields are first filled by the cache observer, then overwritten by a successful
     * fix (names) and by the branch lookup (branch id); onClick returns them.
     */
    private var currentCityName: String? = null
    private var currentAreaName: String? = null
    private var currentBranchId: Long? = null
    /**
     * Becomes true only when the branch lookup succeeds; a cached area alone never sets it, so
     * until then tapping the location result does nothing.
     */
    private var locateSuccess = false

    private var cityAdapter = ExpandableAreaAdapter()
    private val subAreaAdapter = SubAreaAdapter()

    private lateinit var viewModel: SwitchAreaViewModel

    companion object {
        const val TAG = "SwitchAreaActivity"

        const val RESULT_CITY_NAME = "RESULT_CITY_NAME"
        const val RESULT_AREA_NAME = "RESULT_AREA_NAME"
        const val RESULT_BRANCH_ID = "RESULT_BRANCH_ID"

        /**
         * RxPermissions' request emits a single true only when every permission here is granted,
         * so refusing any one of them skips locating and shows the toast instead.
         */
        private val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )

        /**
         * Reads back the extras written by this activity; a missing branch id comes back as -1,
         * and the names may be null, for example when a parent city was chosen without a sub-area.
         */
        fun resolve(data: Intent): AreaVO {
            val cityName = data.getStringExtra(RESULT_CITY_NAME)
            val areaName = data.getStringExtra(RESULT_AREA_NAME)
            val branchId = data.getLongExtra(RESULT_BRANCH_ID, -1)
            return AreaVO(branchId, areaName, cityName)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_area)
        viewModel = ViewModelProviders.of(this).get(SwitchAreaViewModel::class.java)

        // initView and initEvent run before the loads below, so adapters and observers already
        // exist when the first results arrive.
        initView()

        initEvent()


        // The cached area is loaded first so the last choice is visible while the city list and
        // the location fix are still pending.
        loadCacheCity()

        viewModel.loadCityList()

        val rxPermissions = RxPermissions(this)

        rxPermissions
            .request(*PERMISSIONS)
            .subscribe { granted ->
                if (granted) {
                    startLocate()
                } else {
                    Toast.makeText(this, "缺少定位权限", Toast.LENGTH_SHORT).show()
                }
            }
            .addTo(disposables)

    }

    private fun loadCacheCity() {
        viewModel.loadCacheCity()
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_location_result -> {
                // Returns the fields gathered from the fix and the branch lookup; before a lookup
                // succeeds, the tap is ignored.
                if (locateSuccess) {
                    val intent = Intent()
                    intent.putExtra(RESULT_CITY_NAME, currentCityName)
                    intent.putExtra(RESULT_AREA_NAME, currentAreaName)
                    intent.putExtra(RESULT_BRANCH_ID, currentBranchId)
                    setResult(Activity.RESULT_CANCELED, intent)
                    finish()
                }
            }
            R.id.tv_relocate -> {
                startLocate()
            }
        }
    }

    override fun onLocationChanged(location: AMapLocation) {

        if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
            view_top.isSelected = true
            tv_locate_label.text = Html.fromHtml(getString(R.string.switch_location_title_html))
            val address = location.address
            Log.i(TAG, "result=location success :" + address)
            // With an empty address the spinner stays, nothing is stored and the client is not
            // stopped, so the fix is not used.
            if (!TextUtils.isEmpty(address)) {

                pro_loading.invisible()

                tv_location_result.text = location.city
                currentAreaName = location.district
                currentCityName = location.city

                // Stopping after the first usable fix keeps later callbacks from overwriting the
                // stored city and district.
                locationClient?.stopLocation()

                val cityName = currentCityName
                val areaName = currentAreaName

                // If either city or district is null, no branch lookup happens and locateSuccess
                // stays false.
                if (cityName != null && areaName != null) {
                    viewModel.loadCurrentCity(cityName, areaName)
                }
            }
        } else {
            var district = location.district
            // An empty district is replaced by a placeholder so the formatted label never shows a
            // blank.
            if (TextUtils.isEmpty(district)) {
                district = "无"
            }
            tv_locate_label.text =
                Html.fromHtml(getString(R.string.switch_current_location, district))
            view_top.isSelected = false
            LogUtils.e(
                TAG, "result=location Error, ErrCode:"
                        + location.errorCode + ", errInfo:"
                        + location.errorInfo
            )

            tv_location_result.text = getString(R.string.seach_location_failed)

            pro_loading.visibility = View.GONE
        }
    }

    private fun initEvent() {
        // Failed or null results are dropped, so the city list keeps its previous contents.
        viewModel.cityList.observe(
            this,
            Observer { res ->
                if (res != null && res.isSuccess) {
                    onCityListChanged(res.data)
                }
            }
        )

        viewModel.currentCity.observe(this, Observer { r -> onCurrentCityChanged(r) })

        viewModel.cacheArea.observe(this, Observer { vo ->
                if (vo != null){
                    currentCityName = vo.cityName
                    currentAreaName = vo.areaName
                    currentBranchId = vo.branchId
                    // The area name is preferred; for example, a cache with an empty area name and
                    // a city name shows the city name.
                    if (!StringUtils.isEmpty(vo.areaName)) {
                        tv_location_result.text = vo.areaName
                    } else {
                        tv_location_result.text = vo.cityName
                    }
                }
        })

    }

    /**
     * Runs for every lookup result, success or not, and always makes the relocate action visible
     * again.
     */
    private fun onCurrentCityChanged(r: Resource<ApiAreaBO>?) {
        tv_relocate.visibility = View.VISIBLE

        if (r != null && r.isSuccess && r.data != null) {
            val data = r.data
            tv_location_result.text = data?.areaName
            currentBranchId = data!!.branchId
            locateSuccess = true
            val children = data.children
            // The sub-area grid appears only for a branch with children; the adapter keeps the
            // parent VO so a grid tap can report the parent's name as the city.
            if (children != null && children.isNotEmpty()) {

                val areaVO = ExpandableAreaVO(data.areaName, data.branchId, children)
                subAreaAdapter.expandableAreaVO = areaVO
                subAreaAdapter.setNewData(children)

                rcv_sub_area.visible()
            } else {
                rcv_sub_area.gone()
            }
        } else {
            // On failure, the label falls back to the city name stored from the fix.
            tv_locate_label.text =
                Html.fromHtml(getString(R.string.switch_current_location, currentCityName))
            tv_location_result.setTextResource(R.string.switch_location_no_company)
        }
    }

    private fun initView() {
        tv_relocate.setOnClickListener(this)
        tv_location_result.setOnClickListener(this)

        // The relocate action is hidden until a branch lookup result arrives.
        tv_relocate.invisible()

        rcv_city.run {

            adapter = cityAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            val itemDecoration = ItemDecorationFactory.createMarginLeft()
            addItemDecoration(itemDecoration)

            // Choosing from the city list finishes the activity through onAreaChoose.
            cityAdapter.setOnAreaChooseListener { expandableAreaVO, areaVO ->
                this@SwitchAreaActivity.onAreaChoose(
                    expandableAreaVO,
                    areaVO
                )
            }
        }



        rcv_sub_area.run {
            adapter = subAreaAdapter
            layoutManager = GridLayoutManager(context, 3)

            // Three columns with 10dp spacing, matching the grid's span count.
            val itemDecoration = GridSpaceItemDecoration(3, PixelUtils.dp2px(10), false)
            addItemDecoration(itemDecoration)

            // expandableAreaVO is assigned in onCurrentCityChanged before the grid is made
            // visible, so it is set by the time a grid item can be tapped.
            subAreaAdapter.setOnItemClickListener { adapter, _, position ->
                this@SwitchAreaActivity.onAreaChoose(
                    subAreaAdapter.expandableAreaVO!!,
                    adapter.getItem(position) as ApiAreaBO?
                )
            }
        }
    }


    private fun startLocate() {
        tv_relocate.invisible()
        pro_loading.visible()
        // The old client is destroyed before a new one is made, so relocating never leaves two
        // clients sending callbacks to this listener.
        locationClient?.onDestroy()
        locationClient = AMapLocationClient(this)
        locationClient!!.setLocationListener(this)
        val locationOption = AMapLocationClientOption()
        // High accuracy and isNeedAddress together make the callback carry the city, district and
        // address that onLocationChanged reads.
        locationOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        locationOption.isOnceLocationLatest = true
        locationOption.isNeedAddress = true
        locationClient!!.setLocationOption(locationOption)
        locationClient!!.startLocation()
    }

    private fun onCityListChanged(areas: List<ExpandableAreaVO>?) {
        if (areas != null) {
            cityAdapter.setNewData(areas)
            cityAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A null child means the parent itself was chosen; for example, a parent city with branch 5
     * returns its name as the city, a null area name and branch id 5.
     */
    private fun onAreaChoose(parent: ExpandableAreaVO, child: ApiAreaBO?) {
        if (child != null) {
            setResult(parent.areaName, child.areaName, child.branchId)
        } else {
            setResult(parent.areaName, null, parent.branchId)
        }
    }

    /**
     * Fills the extras that resolve reads and finishes the activity.
     */
    private fun setResult(cityName: String?, areaName: String?, branchId: Long?) {
        intent.putExtra(RESULT_CITY_NAME, cityName)
        intent.putExtra(RESULT_AREA_NAME, areaName)
        intent.putExtra(RESULT_BRANCH_ID, branchId)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Back returns no data, so the caller gets no extras to resolve.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client held by this activity, if one was created.
        locationClient?.onDestroy()
    }
}
