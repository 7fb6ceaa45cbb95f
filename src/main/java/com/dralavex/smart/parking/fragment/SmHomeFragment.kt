/*
 * Runs the home tab with three view models: its own, a home one, and the activity-scoped
 * MainViewModel shared with other fragments of the same activity. It observes their Resource
 * LiveData from onCreate and renders banners, bottom adverts, nearby parks, the area label, repay
 * and notice rows, and a pager of card fragments. The chosen area lives in SPUtils under
 * KEY_HISTORY_* keys, written by saveArea and read by showArea, onLocated and onCardListChanged.
 * Banners load when the view is created, nearby parks load after a location fix, user data loads
 * on each resume or unhide, and everything reloads after an area switch. Data that needs a login
 * is fetched only when ProUtils.isLogin() is true; otherwise placeholder cards show.
 */
package com.dralavex.smart.parking.fragment

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.annotation.MainThread
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.AdvertDetailActivity
import com.dralavex.smart.parking.activity.AlertAdvertDialogActivity
import com.dralavex.smart.parking.activity.AllServiceMenuActivity
import com.dralavex.smart.parking.activity.CarManagerActivity
import com.dralavex.smart.parking.activity.ElectronicCouponsActivity
import com.dralavex.smart.parking.activity.IWantStopCarActivity
import com.dralavex.smart.parking.activity.MessageActivity
import com.dralavex.smart.parking.activity.MyPointActivity
import com.dralavex.smart.parking.activity.QrScanActivity
import com.dralavex.smart.parking.activity.SwitchAreaActivity
import com.dralavex.smart.parking.adapter.HomeBottomAdAdapter
import com.dralavex.smart.parking.adapter.HomeCardAdapter
import com.dralavex.smart.parking.adapter.HomeMenuAdapter
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.client.model.ApiAdvertBO
import com.dralavex.smart.parking.client.model.ApiAlertAdvertBO
import com.dralavex.smart.parking.client.model.ApiBannerBO
import com.dralavex.smart.parking.client.model.ApiCardBO
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.horiaontal
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.lightStatusBar
import com.dralavex.smart.parking.extension.setVisible
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.smart.parking.viewmodel.HomeViewModel
import com.dralavex.smart.parking.viewmodel.MainViewModel
import com.dralavex.smart.parking.viewmodel.SmHomeViewModel
import com.dralavex.smart.parking.vo.AreaVO
import com.dralavex.smart.parking.vo.HomeMenuItemVO
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_home_tab.*
import org.greenrobot.eventbus.Subscribe

/**
 * 首页
 */
class SmHomeFragment : BaseFragment() {

    companion object {
        const val TAG = "SmHomeFragment"
        /**
         * Matched in onActivityResult to recognise the result of SwitchAreaActivity.
         */
        const val REQUEST_SWITCH_AREA = 1002
    }

    private lateinit var viewModel: SmHomeViewModel
    private lateinit var homeViewModel: HomeViewModel
    /**
     * Taken from the activity, so fragments of the same activity share this instance and its jump
     * requests.
     */
    private lateinit var mainViewModel: MainViewModel

    /**
     * Created in initView; setCards checks for a view before touching it, so it never runs before
     * this is set.
     */
    private lateinit var cardAdapter: HomeCardAdapter
    private val bottomAdAdapter = HomeBottomAdAdapter()
    /**
     * Held from startLocate until the first callback, so onLocated or onDestroy can release it.
     */
    private var locationClient: AMapLocationClient? = null
    /**
     * Last fixed position; it stays null until a fix succeeds, and loadHomeData passes it on as
     * is.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null

    //fragment是否是用户可见
    private var visible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = initViewModel(SmHomeViewModel::class.java)
        homeViewModel = initViewModel(HomeViewModel::class.java)
        // activity!! needs the fragment to be attached, which holds during onCreate.
        mainViewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
        enableEventBus()
        // The observers use the fragment, not its view, as lifecycle owner, so they are registered
        // once here and fire only while the fragment is started.
        initEvent()
        // The alert advert is asked for once per start of the home tab.
        homeViewModel.loadAlertAdvert()
    }

    private fun initEvent() {
        viewModel.areaSwitched.observe(this, Observer { onAreaSwitched(it) })
        viewModel.banner.observe(this, Observer { onBannerChanged(it) })
        viewModel.recommendAdvert.observe(this, Observer { onBottomAdChanged(it) })
        viewModel.nearbyParks.observe(this, Observer { onNearbyParksChanged(it) })
        viewModel.isNeedRepay.observe(this, Observer { onNeedRepayChanged(it) })
        homeViewModel.cardList.observe(this, Observer { onCardListChanged(it) })
        homeViewModel.notifyMessage.observe(this, Observer { onNotifyMessageChanged(it) })
        homeViewModel.alertAdvert.observe(this, Observer { onAlertAdvertChanged(it) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        showArea()
        // Cards and notices load in onResume; nearby parks once located.
        viewModel.loadAdvertBanner()
        // Locating starts once the permission request emits its result; the subscription joins the
        // disposables of BaseFragment.
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { startLocate() }
            .addTo(disposables)
    }

    private fun initView() {
        // The menu grid is built in a posted Runnable, so it is set up after this method returns,
        // when the view's message queue runs it.
        view!!.post(SmHomeMenusRunnable(this))

        // Starts with no pages; setCards fills it once cards or placeholders are known.
        cardAdapter = HomeCardAdapter(childFragmentManager, listOf(), vp_cards, dot_group)
        vp_cards.adapter = cardAdapter
        // Keeps the dot indicator checked on the card page in view.
        vp_cards.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                dot_group.check(position)
            }
        })

        rcv_bottom_ads.layoutManager = LinearLayoutManager(context)
        // With nested scrolling off, the list moves with its scrolling parent instead of scrolling
        // on its own.
        rcv_bottom_ads.isNestedScrollingEnabled = false
        rcv_bottom_ads.adapter = bottomAdAdapter
        // getItem can return null for the position, in which case the tap does nothing.
        bottomAdAdapter.setOnItemClickListener { _, _, position ->
            bottomAdAdapter.getItem(position)?.let { openAdvert(it.title, it.linkUrl) }
        }

        // antiQuickClick drops a second tap within 500 ms, so a double tap opens one area picker.
        tv_area.antiQuickClick {
            startActivityForResult(Intent(context, SwitchAreaActivity::class.java), REQUEST_SWITCH_AREA)
        }
        iv_scan.antiQuickClick { SmHomeCameraPermissionAction(this@SmHomeFragment).invoke() }
        ll_notify.antiQuickClick { MessageActivity.launch(context!!) }
        // The repay screen is reached through the shared MainViewModel, not started from here.
        ll_repay.antiQuickClick { mainViewModel.jumpRepayFragment() }
    }

    /**
     * Banners and adverts are public; cards, the repay notice and the notify message need a login.
     */
    private fun loadHomeData() {
        // Used after an area change; nearby parks reload with the last fix, which is null before
        // any fix.
        viewModel.loadAdvertBanner()
        viewModel.loadNearbyParks(latitude, longitude)
        loadUserData()
    }

    private fun loadUserData() {
        // Runs on every resume and unhide, so a login or logout on another screen shows when the
        // tab returns.
        if (ProUtils.isLogin()) {
            homeViewModel.loadCardList()
            viewModel.loadIsNeedRepay()
            homeViewModel.loadNotifyMessage()
        } else {
            // When logged out, one placeholder card shows and the repay and notice rows hide; the
            // safe calls allow for a missing view.
            setCards(listOf(NotLoginCardFragment()))
            ll_repay?.gone()
            ll_notify?.gone()
        }
    }

    /**
     * Prefers the saved area name, then the city name, then a prompt; a saved empty string counts
     * as absent.
     */
    private fun showArea() {
        val areaName = SPUtils.getInstance().getString("KEY_HISTORY_AREA_NAME")
        val cityName = SPUtils.getInstance().getString("KEY_HISTORY_CITY_NAME")
        tv_area.text = when {
            !areaName.isNullOrEmpty() -> areaName
            !cityName.isNullOrEmpty() -> cityName
            else -> getString(R.string.sm_home_choose_area)
        }
    }

    /**
     * Null names are stored as empty strings, which showArea then skips.
     */
    private fun saveArea(area: AreaVO) {
        SPUtils.getInstance().put("KEY_HISTORY_BRANCH_ID", area.branchId)
        SPUtils.getInstance().put("KEY_HISTORY_AREA_NAME", area.areaName ?: "")
        SPUtils.getInstance().put("KEY_HISTORY_CITY_NAME", area.cityName ?: "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SwitchAreaActivity returns its choice with RESULT_CANCELED; only a back press has no data.
        if (requestCode == REQUEST_SWITCH_AREA && data != null) {
            val area = SwitchAreaActivity.resolve(data)
            // -1 is also the default read back for KEY_HISTORY_BRANCH_ID, so only an area with a
            // real branch is saved and reloaded.
            if (area.branchId != -1L) {
                saveArea(area)
                // The branch is bound to the member only when logged in; local storage and the
                // label change either way.
                if (ProUtils.isLogin()) viewModel.memberBindBranch(area.branchId)
                showArea()
                loadHomeData()
            }
        }
    }

    private fun startLocate() {
        // Any earlier client is destroyed first, so repeated calls leave one listener at most.
        locationClient?.onDestroy()
        locationClient = AMapLocationClient(context).apply {
            setLocationListener(AMapLocationListener { onLocated(it) })
            setLocationOption(AMapLocationClientOption().apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                isOnceLocationLatest = true
                isNeedAddress = true
            })
            // onLocated destroys the client on its first callback, so only that one result is
            // used.
            startLocation()
        }
    }

    private fun onLocated(location: AMapLocation) {
        locationClient?.onDestroy()
        locationClient = null
        // A failed fix leaves earlier coordinates and nearby parks as they were.
        if (location.errorCode != AMapLocation.LOCATION_SUCCESS) return
        latitude = location.latitude
        longitude = location.longitude
        // Also copied into the static fields of BaseViewModel.
        BaseViewModel.lastLatitude = location.latitude
        BaseViewModel.lastLongitude = location.longitude
        viewModel.loadNearbyParks(latitude, longitude)
        // Without a chosen area the located district picks it.
        if (SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID", -1L) == -1L) {
            viewModel.loadAreaList(location.district, location.city)
        }
    }

    /**
     * An area with a branch is saved and triggers a full reload. One with branchId -1 only changes
     * the label and saves nothing, so a later fix still looks the area up.
     */
    private fun onAreaSwitched(resource: Resource<AreaVO>?) {
        if (resource == null || resource.status != Status.SUCCESS) return
        val area = resource.data ?: return
        if (area.branchId != -1L) {
            saveArea(area)
            showArea()
            loadHomeData()
        } else {
            tv_area?.text = area.areaName ?: area.cityName
        }
    }

    /**
     * A new adapter is set on each success, and an empty list hides the pager.
     */
    private fun onBannerChanged(resource: Resource<List<ApiBannerBO>>?) {
        if (resource == null || resource.status != Status.SUCCESS) return
        val banners = resource.data ?: listOf()
        vp_banner?.adapter = SmHomeBannerAdapter(banners) { openAdvert(it.title, it.linkUrl) }
        vp_banner?.setVisible(banners.isNotEmpty())
    }

    private fun onBottomAdChanged(resource: Resource<List<ApiAdvertBO>>?) {
        if (resource != null && resource.status == Status.SUCCESS) {
            // Only successful loads reach the adapter; loading and error states keep the current
            // list.
            bottomAdAdapter.setNewData(resource.data)
        }
    }

    private fun openAdvert(title: String?, url: String?) {
        if (!url.isNullOrEmpty()) {
            AdvertDetailActivity.launch(context!!, title ?: "", url)
        }
    }

    /**
     * The rows are rebuilt on each success; a null container means the view is gone, and the
     * method returns.
     */
    private fun onNearbyParksChanged(resource: Resource<List<ApiParkBO>>?) {
        if (resource == null || resource.status != Status.SUCCESS) return
        val container = ll_nearby_parks ?: return
        container.removeAllViews()
        val parks = resource.data ?: listOf()
        // No safe call is needed here, because the container check above has already found the
        // view.
        tv_nearby_empty.setVisible(parks.isEmpty())
        for (park in parks) {
            val row = layoutInflater.inflate(R.layout.item_home_nearby_park, container, false)
            row.findViewById<TextView>(R.id.tv_park_name).text = park.carParkName
            row.findViewById<TextView>(R.id.tv_park_address).text = park.address ?: ""
            // A null emptyLot is shown as 0.
            row.findViewById<TextView>(R.id.tv_park_empty_lot).text =
                getString(R.string.sm_home_park_empty_lot, park.emptyLot ?: 0)
            // The map tab opens centred on the park.
            row.antiQuickClick { mainViewModel.jumpFindParkFragment(park.latitude, park.longitude) }
            container.addView(row)
        }
    }

    /**
     * Every state except loading, null included, resets the row; it shows only for a non-empty
     * message, so an error hides it.
     */
    private fun onNeedRepayChanged(resource: Resource<String>?) {
        if (resource?.status == Status.LOADING) return
        val message = resource?.data
        ll_repay?.setVisible(!message.isNullOrEmpty())
        tv_repay_message?.text = message
    }

    /**
     * As with repay, an error or null data hides the row; the text falls back from content to
     * title.
     */
    private fun onNotifyMessageChanged(resource: Resource<ApiMemberMessageBO>?) {
        if (resource?.status == Status.LOADING) return
        val message = resource?.data
        ll_notify?.setVisible(message != null)
        tv_notify_message?.text = message?.content ?: message?.title
    }

    /**
     * Only a success with data, an id and an image URL launches the dialog; a missing field ends
     * the handling silently.
     */
    private fun onAlertAdvertChanged(resource: Resource<ApiAlertAdvertBO>?) {
        when (resource?.status ?: return) {
            Status.SUCCESS -> {
                val advert = resource.data ?: return
                val id = advert.id?.toString() ?: return
                val imageUrl = advert.imageUrl ?: return
                // An advert once closed or opened is not shown again.
                if (!SPUtils.getInstance().getBoolean("KEY_ALERT_ADVERT_ID$id", false)) {
                    AlertAdvertDialogActivity.launch(context!!, id, imageUrl)
                }
            }
            // Errors go to a consumer that only prints the stack trace.
            Status.ERROR -> resource.exception?.let { SmHomeAlertAdvertErrorConsumer.accept(it) }
            Status.LOADING -> {
            }
        }
    }

    private fun onCardListChanged(resource: Resource<List<ApiCardBO>>?) {
        // Login is checked again on delivery, so a list that arrives after logout does not replace
        // the placeholder card.
        if (resource == null || resource.status != Status.SUCCESS || !ProUtils.isLogin()) return
        val cards = resource.data ?: listOf()
        val branchId = SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID", -1L)
        // For example, cards with carStatus 1 and 3 give a RoadCardFragment and a
        // ParkCardFragment, and an empty list gives one NotBindCardFragment.
        setCards(if (cards.isEmpty()) listOf(NotBindCardFragment()) else cards.map { createCardFragment(it, branchId) })
    }

    /**
     * carStatus 0 idle, 1 parking on a road berth, 2 booked (preordainCard), 3 parking in a park
     * with an order to pay, 4 paid and leaving.
     */
    private fun createCardFragment(card: ApiCardBO, branchId: Long): Fragment = when (card.carStatus) {
        1 -> RoadCardFragment.newInstance(card)
        2 -> if (card.preordainCard != null) BookCardFragment.newInstance(card, branchId) else IdleCardFragment.newInstance(card, branchId)
        3 -> ParkCardFragment.newInstance(card)
        // A status 4 card is not passed into its fragment, and any other value, null included,
        // falls through to IdleCardFragment.
        4 -> FragmentParkPay()
        else -> IdleCardFragment.newInstance(card, branchId)
    }

    /**
     * Nothing happens without a view, and the dot indicator shows only for two or more pages.
     */
    private fun setCards(fragments: List<Fragment>) {
        if (view == null) return
        cardAdapter.setNewData(fragments)
        dot_group.setVisible(fragments.size > 1)
    }

    /**
     * EventBus delivers here after enableEventBus in onCreate; codes other than those below are
     * ignored.
     */
    @Subscribe
    @MainThread
    fun onEventMainThread(msg: EventMessageBO) {
        when (msg.code) {
            // The shown card's height
            10001 -> {
                // A payload that is not an Int is dropped, and so is a height of zero or less.
                val h = msg.msg as? Int ?: return
                if (view != null && h > 0) {
                    vp_cards.layoutParams = vp_cards.layoutParams.apply { height = h }
                }
            }
            // A booking was cancelled, or the user logged out
            9687, 9527 -> if (view != null) loadUserData()
        }
    }

    override fun onResume() {
        super.onResume()
        // visible follows onHiddenChanged, so a resume while hidden behind another tab neither
        // restyles the status bar nor reloads.
        if (visible) {
            resetStatusBar()
            loadUserData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visible = !hidden
        // Coming back to this tab restyles the status bar and reloads user data, as onResume does.
        if (!hidden) {
            resetStatusBar()
            loadUserData()
        }
    }

    private fun resetStatusBar() {
        if (visible) {
            activity?.lightStatusBar(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases a client still waiting for its fix; after onLocated the field is already null.
        locationClient?.onDestroy()
    }
}

/**
 * Banner pages: one image each, a tap opens the banner's link.
 */
private class SmHomeBannerAdapter(val banners: List<ApiBannerBO>, val onClick: (ApiBannerBO) -> Unit) : PagerAdapter() {
    override fun getCount(): Int = banners.size

    /**
     * instantiateItem returns the ImageView itself, so a page matches its view by identity.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = banners[position]
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setBackgroundResource(R.color.home_banner_bg)
        // Glide.with(imageView) ties the load to that view.
        Glide.with(imageView).load(banner.imageUrl).into(imageView)
        imageView.setOnClickListener { onClick(banner) }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the same ImageView that instantiateItem added for this page.
        container.removeView(`object` as View)
    }
}

/**
 * run executes inside the fragment's scope, so view, context and startActivity below belong to the
 * fragment.
 */
private class SmHomeMenusRunnable(val fragment: SmHomeFragment)
    : Runnable {
    override fun run() {
        fragment.run {

            // The layout manager set here is replaced by the grid set further down.
            view!!.findViewById<RecyclerView>(R.id.rcv_menus).horiaontal()

            val adapter = HomeMenuAdapter()
            // The three arrays are read by the same index, so entry i of each describes one menu
            // item; they must keep equal length and matching order.
            val data = mutableListOf<HomeMenuItemVO>().apply {
                val resArr = IntArray(5)
                resArr[0] = R.drawable.sm_ic_home_frag_entry_park
                resArr[1] = R.drawable.sm_ic_home_frag_entry_coupon
                resArr[2] = R.drawable.sm_ic_home_frag_entry_score
                resArr[3] = R.drawable.sm_ic_home_frag_entry_car_manager
                resArr[4] = R.drawable.sm_ic_home_frag_entry_all

                val textArr = IntArray(5)
                textArr[0] = R.string.home_frag_entry_park
                textArr[1] = R.string.home_frag_entry_coupon
                textArr[2] = R.string.home_frag_entry_score
                textArr[3] = R.string.home_frag_entry_car_manager
                textArr[4] = R.string.home_frag_entry_all

                val activityArr = arrayOf<Class<out Activity>>(
                    IWantStopCarActivity::class.java
                    , ElectronicCouponsActivity::class.java
                    , MyPointActivity::class.java
                    , CarManagerActivity::class.java
                    , AllServiceMenuActivity::class.java
                )

                // The bound comes from resArr alone, so a shorter textArr or activityArr would
                // throw ArrayIndexOutOfBoundsException.
                for (i in 0 until resArr.size) {
                    add(HomeMenuItemVO(resArr[i], textArr[i], activityArr[i]))
                }

            }
            // Span count equals the item count, so all five entries share one row in equal
            // columns; adding an item narrows every column.
            view!!.findViewById<RecyclerView>(R.id.rcv_menus).layoutManager =
                GridLayoutManager(context, data.size, GridLayoutManager.VERTICAL, false)

            // The grid layout manager is already in place when the items are added and the adapter
            // is attached.
            adapter.addData(data)
            view!!.findViewById<RecyclerView>(R.id.rcv_menus).adapter = adapter

            adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // getItem returns null for a position outside the data, in which case the
                    // click does nothing.
                    adapter.getItem(position)?.let {
                        // it.activity is the class from activityArr at the same index as the icon
                        // and text.
                        startActivity(Intent(context, it.activity))
                    }

                }
            }
        }

    }
}

/**
 * Acts as the click action of the scan icon; the permission request is bound to the fragment.
 */
private class SmHomeCameraPermissionAction(val fragment: SmHomeFragment)
    : () -> Unit {
    /**
     * Asks for camera and storage access in one request; the result arrives as a single Boolean.
     */
    override fun invoke() {
        // RxPermissions is built from the fragment, so the request runs through that fragment's
        // host activity.
        RxPermissions(fragment)
            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    // Opens the QR scanner from the fragment's context.
                    fragment.startActivity(Intent(fragment.context, QrScanActivity::class.java))
                }
            })
    }
}

/**
 * Giving subscribe an error consumer keeps RxJava from treating a failed advert load as an
 * unhandled error; the failure is only logged.
 */
private object SmHomeAlertAdvertErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Prints the stack trace of the failed advert load.
        t.printStackTrace()
    }
}
