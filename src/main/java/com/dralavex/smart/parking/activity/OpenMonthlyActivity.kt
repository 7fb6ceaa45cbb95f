/*
 * Lets the user pick a monthly parking card and one of its packages for a plate, then hands the
 * choice to MonthlyDetailActivity. onCreate reads the plate and id from the intent and asks the
 * view model for the cards that can be bought. It then observes two LiveData streams. The card
 * list fills the banner and triggers a detail load for the first card, and each detail result
 * fills the package list. Swiping the banner clears the package selection and loads that card's
 * details. A successful result from the detail screen is passed back to the caller and closes this
 * screen.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.MonthlyParkPackageAdapter
import com.dralavex.smart.parking.client.model.ApiMonthlyCardExtBO
import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO
import com.dralavex.smart.parking.client.model.ApiNewMonthlyBO
import com.dralavex.smart.parking.client.model.MonthlyParkPackageVO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.utils.BeanUtils
import com.dralavex.smart.parking.viewmodel.OpenMonthlyViewModel
import io.reactivex.Single
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_open_monthly.*

class OpenMonthlyActivity : BaseActivity() {

    // Set in onCreate before initData and initEvent use it.
    private lateinit var viewModel: OpenMonthlyViewModel

    // Read from the intent and later dereferenced with !!, so a launch without the plate extra
    // throws when the first load starts.
    private var plate: String? = null
    // Defaults to 0 when the extra is absent.
    private var planId: Long? = null

    // Package entries of the first plan from the latest detail result, kept as the source for the
    // adapter items.
    private var apiMonthlyCardExtBOList: List<ApiMonthlyCardExtBO> = emptyList()
    // Cards shown in the banner; banner page positions index into this list.
    private var bannerList: MutableList<ApiNewMonthlyBO> = mutableListOf()

    private lateinit var monthlyParkPackageAdapter: MonthlyParkPackageAdapter
    // Null until the user picks a package; the confirm button checks it.
    private var selectedPackage: MonthlyParkPackageVO? = null
    // Assigned from bannerList when the first card list arrives or a page is selected, so reading
    // it before either throws.
    private lateinit var selectedMonthly: ApiNewMonthlyBO

    companion object {
        private const val EXTRA_PLATE = "EXTRA_PLATE"
        private const val EXTRA_ID = "EXTRA_ID"
        /**
         * Matched in onActivityResult to recognise the detail screen's reply.
         */
        private const val REQUEST_MONTHLY_PLAN = 8722
        fun launch(activity: Activity, plate: String, id: Long) {
            val intent = Intent(activity, OpenMonthlyActivity::class.java)
            intent.run {
                putExtra(EXTRA_PLATE, plate)
                putExtra(EXTRA_ID, id)
            }
            activity.startActivity(intent)
        }

        /**
         * Same extras as launch, but the caller gets RESULT_OK back once a package has been
         * confirmed through the detail screen.
         */
        fun launchForResult(activity: Activity, plate: String, id: Long, requestCode: Int) {
            val intent = Intent(activity, OpenMonthlyActivity::class.java)
            intent.run {
                putExtra(EXTRA_PLATE, plate)
                putExtra(EXTRA_ID, id)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_monthly)
        viewModel = initViewModel(OpenMonthlyViewModel::class.java)
        plate = intent.getStringExtra(EXTRA_PLATE)
        planId = intent.getLongExtra(EXTRA_ID,0)
        // LiveData delivers to the observers registered in initEvent only once the activity is
        // started, which is after initView has created the adapter their callbacks use.
        initData()
        initEvent()
        initView()
    }

    private fun initEvent() {
        viewModel.newMonthlyByAreaIdData.observe(this, Observer {
            newMonthlyByAreaIdDataChanged(it)
        })

        viewModel.newListMonthlyDetailData.observe(this, Observer {
            newListMonthlyDetailDataChanged(it)
        })

        // Banner item clicks are consumed with no action.
        item_banner.setOnItemClickListener { _,_,_,_ -> }

        item_banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                // p0 is the new page index into bannerList.
                selectedMonthly = bannerList[p0]
                // A package picked on the previous card is not this card's.
                selectedPackage = null
                monthlyParkPackageAdapter.setNewData(null)
                // The reply arrives in newListMonthlyDetailDataChanged, which refills the package
                // list cleared just above.
                viewModel.loadListMonthlyDetail(bannerList[p0].monthlyCardId)
            }
        })
    }

    // Handles the card query result; a failed resource or null data leaves the banner and
    // selection untouched.
    private fun newMonthlyByAreaIdDataChanged(data: Resource<List<ApiNewMonthlyBO>>?) {
        if (data != null && data.isSuccess() && data.data != null) {
            data.data?.let {
                bannerList = it.toMutableList()
            }
            item_banner.setBannerData(R.layout.banner_monthly, bannerList)
            // Binds each banner page with the card name and area text, and shows the badge image
            // only when cardType is 2.
            item_banner.loadImage { banner, model, view, position ->
                (model as ApiNewMonthlyBO).let {
                    view.findViewById<TextView>(R.id.tv_monthly_name).text = it.monthlyCardName
                    view.findViewById<TextView>(R.id.tv_monthly_range).text = "适用范围：" + it.areaName
                    val imageView = view.findViewById<ImageView>(R.id.iv_banner_top10)
                    if (it.cardType != 2) {
                        imageView.gone()
                    } else {
                        imageView.visible()
                    }
                }
            }

            // Page 0 is showing without a page-change event, so the first card is selected and
            // loaded here.
            if (bannerList.isNotEmpty()) {
                viewModel.loadListMonthlyDetail(bannerList[0].monthlyCardId)
                selectedMonthly = bannerList[0]
            }
        }
    }

    // Fills the package adapter from a detail result; failed results are ignored.
    private fun newListMonthlyDetailDataChanged(data: Resource<List<ApiMonthlyPlanBO>>?) {
        if (data != null && data.isSuccess() && data.data != null) {
            data.data?.let {
                if (it.isNotEmpty()) {
                    // Only the first plan's package list is shown; a null or empty list leaves the
                    // list empty, as the page change left it.
                    if (it[0].monthlyCardExtBOList != null
                        && it[0].monthlyCardExtBOList!!.isNotEmpty()) {
                        apiMonthlyCardExtBOList = it[0].monthlyCardExtBOList!!
                        Single.just(apiMonthlyCardExtBOList)
                            .map {
                                // Converts the entries into MonthlyParkPackageVO items before they
                                // reach the adapter.
                                BeanUtils.copy(apiMonthlyCardExtBOList, MonthlyParkPackageVO::class.java)
                            }
                            .xsubscribe(Consumer { list ->
                                monthlyParkPackageAdapter.setNewData(list)
                            })
                    }
                }
            }
        }
    }

    private fun initData() {
        // The id travels as a string, so with no id extra the query gets "0".
        viewModel.loadCanBuyCardByAreaId(planId.toString(), plate!!)
    }

    private fun initView() {
        monthlyParkPackageAdapter = MonthlyParkPackageAdapter()
        recycler_view.adapter = monthlyParkPackageAdapter
        recycler_view.vertical()

        // Records the tapped package for the confirm button to read.
        monthlyParkPackageAdapter.setOnItemSelectListener {
            selectedPackage = it
        }

        tv_confirm.antiQuickClick {
            if (selectedPackage != null) {
                selectedPackage?.let {
                    // Passes the package's price, time unit and length along with the selected
                    // card's name, area and card id. The card name and area are dereferenced with
                    // !!, so a card lacking either throws here.
                    MonthlyDetailActivity.launchForResult(
                        activity = this,
                        plate = plate!!,
                        planMoney = it.packageStandard.toString(),
                        monthlyCardName = selectedMonthly.monthlyCardName!!,
                        packageTimeUnit = it.packageTimeUnit,
                        packageTime = it.packageTime,
                        areaName = selectedMonthly.areaName!!,
                        id = it.id,
                        request = REQUEST_MONTHLY_PLAN,
                        monthlyParkCardId = selectedMonthly.monthlyParkCardId
                    )
                }
            } else {
               // Shown when no package has been picked yet.
               val toast = Toast.makeText(this@OpenMonthlyActivity, "请先选择套餐!", Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        txt_month_rule.antiQuickClick {
            showMonthlyRule()
        }
    }

    private fun showMonthlyRule() {
        // The stored branch id is placed in the query of the rule page.
        val branchId = SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID")
        WebViewActivity.launch(this,"包月规则", "/api/monthly/pay_agreement?branchId=${branchId}",
            isShare = false,isTransparent = true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK reply from the detail screen closes this screen; any other result leaves it
        // open for another choice.
        if (requestCode == REQUEST_MONTHLY_PLAN && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
