/*
 * Screen where a logged-in user books a parking spot: they choose a park, a plate and an arrival
 * time, then submit a booking paid from account balance. onCreate reads the plate and park extras.
 * initView builds the plate grid and click handlers, initEvent subscribes to the view model's
 * LiveData, and initData applies any park that was passed in. The park and arrival time come back
 * through onActivityResult, and picking a new park clears the arrival time. bookPark checks the
 * current state and sends it to the view model, then onBookPark hands the server's pay result to
 * PayAgent.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ChoosePlateAdapter
import com.dralavex.smart.parking.client.model.ApiBookParkSaveVO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiPlateBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.toastResource
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.factory.DialogFactory
import com.dralavex.smart.parking.pay.PayAgent
import com.dralavex.smart.parking.utils.BeanUtils
import com.dralavex.smart.parking.utils.PixelUtils
import com.dralavex.smart.parking.viewmodel.BookParkViewModel
import com.dralavex.smart.parking.views.Appbar
import com.dralavex.smart.parking.views.GridSpaceItemDecoration
import com.dralavex.smart.parking.vo.ArrivalTimeVO
import com.dralavex.smart.parking.vo.PaymentVO
import com.dralavex.smart.parking.vo.PlateVO
import com.yizisu.basemvvm.utils.textFrom
import java.math.BigDecimal

class BookParkActivity : BaseActivity() {

    companion object {
        const val EXTRA_PLATE = "EXTRA_PLATE"
        const val EXTRA_PARK = "EXTRA_PARK"
        const val REQUEST_CHOOSE_PARK = 1001
        const val REQUEST_CHOOSE_ARRIVAL_TIME = 1002
        const val REQUEST_PAY = 1003

        /**
         * The result goes back to the fragment's onActivityResult under the given request code; a
         * null plate makes the screen load the user's plate list instead.
         */
        fun launch(fragment: Fragment, plate: String?, park: ApiParkBO?, request: Int) {
            val starter = Intent(fragment.context, BookParkActivity::class.java)
            starter.putExtra(EXTRA_PLATE, plate)
            starter.putExtra(EXTRA_PARK, park)
            fragment.startActivityForResult(starter, request)
        }

        /**
         * Same as the fragment variant, but the result goes back to the calling activity.
         */
        fun launch(activity: Activity, plate: String?, park: ApiParkBO?, request: Int) {
            val starter = Intent(activity, BookParkActivity::class.java)
            starter.putExtra(EXTRA_PLATE, plate)
            starter.putExtra(EXTRA_PARK, park)
            activity.startActivityForResult(starter, request)
        }
    }

    /**
     * Starts from the extra and then follows the adapter's checked item; null or empty blocks
     * bookPark.
     */
    private var plate: String? = null
    private var park: ApiParkBO? = null
    /**
     * Reset to null by onParkChanged, because the available arrival times come from the chosen
     * park's id.
     */
    private var arrivalTime: ArrivalTimeVO? = null
    private lateinit var choosePlateAdapter: ChoosePlateAdapter
    private lateinit var viewModel: BookParkViewModel
    /**
     * Cached after the first successful load so later taps on tv_rule open the text without
     * fetching it again.
     */
    private var bookRule: String? = null
    /**
     * Set from the chosen arrival time's price in onArrivalTimeChanged and compared with
     * balancePrice before booking.
     */
    private var payCost: BigDecimal = BigDecimal.ZERO
    /**
     * Stays zero until user info loads successfully, so the balance check fails for any positive
     * cost until then.
     */
    private var balancePrice = BigDecimal.ZERO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When assertLogin returns false, none of the setup below runs.
        if (!assertLogin()) return
        setContentView(R.layout.activity_book_park)
        viewModel = initViewModel(BookParkViewModel::class.java)
        plate = intent.getStringExtra(EXTRA_PLATE)
        park = intent.getSerializableExtra(EXTRA_PARK) as ApiParkBO?
        initView()
        initEvent()
        // Runs after initView because onParkChanged writes into views and calls
        // onArrivalTimeChanged.
        initData()
    }

    private fun initData() {
        park?.let {
            onParkChanged(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume so the balance reflects a recharge made in RechargeActivity,
        // which bookPark opens when the balance is short.
        viewModel.loadUserInfo()
    }

    private fun initEvent() {
        viewModel.envBookPark.observe(this) { onBookPark(it) }
        viewModel.plateList.observe(this) { onPlateListChanged(it) }//读取到车牌列表
        viewModel.bookRule.observe(this) { onBookRuleChanged(it) }//读取到预定规则说明
        viewModel.userInfo.observe(this) { onUserInfoChanged(it) }
    }

    /**
     * Only a SUCCESS with data updates the balance; loading and error states keep the previous
     * value.
     */
    private fun onUserInfoChanged(data: Resource<ApiUserInfoBO>?) {
        when (data?.status) {
            Status.SUCCESS -> {
                data.data?.let {
                    balancePrice = it.balance
                }
            }
            else -> {}
        }
    }

    /**
     * This load is only triggered by a tap on tv_rule with nothing cached, so a successful result
     * opens the rule page right away as well as caching it.
     */
    private fun onBookRuleChanged(data: Resource<String>?) {
        when (data?.status) {
            Status.ERROR -> {
                findViewById<ProgressBar>(R.id.pb_load_book_rule).gone()
                toastResource(data)
            }
            Status.LOADING -> {
                findViewById<ProgressBar>(R.id.pb_load_book_rule).visible()
            }
            Status.SUCCESS -> {
                findViewById<ProgressBar>(R.id.pb_load_book_rule).gone()
                data.data?.let {
                    bookRule = it
                    HtmlActivity.launch(this, "预订规则", it)
                }
            }
            else -> {}
        }
    }

    /**
     * A null list, an empty list or an error all end in a dialog that closes the screen, since a
     * booking needs a plate; this only runs when no plate extra was given.
     */
    private fun onPlateListChanged(data: Resource<List<ApiPlateBO>>?) {
        when (data?.status) {
            Status.SUCCESS -> {
                data.data?.let {
                    if (it.isNullOrEmpty()) {
                        noPlatesAvailable()
                    } else
                        choosePlateAdapter.setNewData(BeanUtils.copy(it, PlateVO::class.java))
                } ?: noPlatesAvailable()
            }
            Status.ERROR -> {
                noPlatesAvailable()
            }
            else -> {}
        }
    }

    private fun noPlatesAvailable() {
        DialogFactory.confirm(this, "无可预订车牌") {
            finish()
        }
    }

    /**
     * LOADING disables the commit button so a second tap cannot submit again. ERROR and a failed
     * payment both restore the button's label and state.
     */
    private fun onBookPark(data: Resource<ApiPayResultBO>?) {
        when (data?.status) {
            Status.SUCCESS -> {
                data.data?.let {
                    // The bank card id comes from the payment the view model kept from its last
                    // bookPark call and is passed as a string, or null when absent.
                    PayAgent.instance.pay(this, it, viewModel.lastPaymentVO?.bankCardBo?.id?.toString(), {
                        it.sn?.let {
                            // The success screen opens only when the result carries an sn, but the
                            // toast and finish happen either way.
                            BookParkSuccessActivity.launch(this, it.toLong())
                        }
                        Toast.makeText(this, "预订成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }, {
                        findViewById<TextView>(R.id.tv_commit).text = "立即预定"
                        findViewById<TextView>(R.id.tv_commit).isEnabled = true
                    })
                }
            }
            Status.ERROR -> {
                toastError(data)
                findViewById<TextView>(R.id.tv_commit).text = "立即预定"
                findViewById<TextView>(R.id.tv_commit).isEnabled = true
            }
            Status.LOADING -> {
                findViewById<TextView>(R.id.tv_commit).text = "立即预定..."
                findViewById<TextView>(R.id.tv_commit).isEnabled = false
            }
            else -> {}
        }
    }

    private fun initView() {
        choosePlateAdapter = ChoosePlateAdapter()
        // With a plate extra, the grid holds just that plate, already selected, and no list is
        // fetched.
        plate?.let {
            choosePlateAdapter.setNewData(mutableListOf(PlateVO().apply {
                numberPlate = plate
                selected = true
            }))
        } ?: loadBookPlateList()
        choosePlateAdapter.setOnItemCheckChangedListener {
            plate = it.numberPlate
        }

        findViewById<RecyclerView>(R.id.rcv_plates).apply {
            // Three columns with 10dp spacing between cells.
            layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            addItemDecoration(GridSpaceItemDecoration(3, PixelUtils.dp2px(10), false))
            adapter = choosePlateAdapter
        }

        // Both this and ll_choose_park open the park picker with the same request code, so one
        // branch in onActivityResult handles both.
        findViewById<TextView>(R.id.tv_switch_park).antiQuickClick().subscribe {
            FindParkActivity.launchForResult(this@BookParkActivity,
                    REQUEST_CHOOSE_PARK, true)
        }.addTo(disposables)

        findViewById<LinearLayout>(R.id.ll_choose_park).antiQuickClick().subscribe {
            FindParkActivity.launchForResult(this@BookParkActivity,
                    REQUEST_CHOOSE_PARK, true)
        }.addTo(disposables)

        // Arrival times are listed per park id; if the park or its id is missing, control falls
        // through to the "choose a park" toast.
        findViewById<RelativeLayout>(R.id.fl_choose_arrival_time).antiQuickClick().subscribe {
            park?.let {
                it.id?.let { id ->
                    ChooseBookParkArrivalTimeActivity.launch(this, id, REQUEST_CHOOSE_ARRIVAL_TIME)
                    // Leaves the click handler so the toast below is not shown.
                    return@subscribe
                }
            }

            Toast.makeText(this, "请选择停车场", Toast.LENGTH_SHORT).show()
        }.addTo(disposables)

        // Uses the cached rule when present; otherwise onBookRuleChanged opens the page once the
        // load finishes.
        findViewById<TextView>(R.id.tv_rule).antiQuickClick().subscribe {
            bookRule?.let {
                HtmlActivity.launch(this, "预订规则", it)
            } ?: viewModel.loadBookRule()
        }.addTo(disposables)

        findViewById<Appbar>(R.id.appbar).tvRightText.antiQuickClick().subscribe {
            BookRecordActivity.launch(this)
        }.addTo(disposables)

        findViewById<TextView>(R.id.tv_commit).antiQuickClick().subscribe {
            bookPark()
        }.addTo(disposables)

    }

    private fun loadBookPlateList() {
        viewModel.loadBookPlateList()
    }

    /**
     * Checks run in this order: park, plate, arrival time, balance, and the first failure shows a
     * toast and returns. For example, a cost of 20 with a balance of 15 opens RechargeActivity and
     * nothing is booked.
     */
    private fun bookPark() {
        // The elvis operator with apply and return acts as a null guard that exits bookPark.
        this@BookParkActivity.park ?: apply {
            Toast.makeText(this@BookParkActivity, "请选择停车场", Toast.LENGTH_SHORT).show()
            return
        }

        if (plate.isNullOrEmpty()) {
            Toast.makeText(this@BookParkActivity, "请选择车牌", Toast.LENGTH_SHORT).show()
            return
        }

        arrivalTime ?: apply {
            Toast.makeText(this@BookParkActivity, "请选择到达时间", Toast.LENGTH_SHORT).show()
            return
        }

        // BigDecimal comparison, so a balance exactly equal to the cost passes this check.
        if (payCost > balancePrice) {
            Toast.makeText(this@BookParkActivity, "余额不足，将跳转至充值界面", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, RechargeActivity::class.java))
            return
        }

        val lastPayment = PaymentVO().apply {
            name = "余额"
            balance = balancePrice
            // Compared as floats with a strict greater-than, so a balance equal to the cost (20
            // and 20) gives false here even though the check above let the booking continue.
            enabled = balancePrice.toFloat() > payCost.toFloat()
            iconRes = R.drawable.ic_payment_balance
            description = "账户余额" + balancePrice
            mark = "balance"
        }

        val bookSaveVO = ApiBookParkSaveVO().apply {
            numberPlate = plate
            // The non-null assertions hold because the guards above returned whenever park or
            // arrivalTime was null.
            preordainDurationId = arrivalTime!!.id
            carParkId = this@BookParkActivity.park!!.id
            paymentMark = lastPayment.mark
        }
        //预定停车位
        viewModel.bookPark(bookSaveVO, lastPayment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CHOOSE_PARK -> {
                val selectedPark = FindParkActivity.resolveData(data)

                //切换停车场后清空已选的到达时间
                onParkChanged(selectedPark)
            }
            REQUEST_CHOOSE_ARRIVAL_TIME -> {
                onArrivalTimeChanged(ChooseBookParkArrivalTimeActivity.resolve(data))
            }
            // Simulates a tap on commit, which runs bookPark's checks and submission again.
            REQUEST_PAY -> {
                findViewById<TextView>(R.id.tv_commit).performClick()
            }
        }
    }

    /**
     * checkValid runs before payCost is updated; the button state depends only on arrivalTime and
     * park. A null item clears the labels but leaves payCost at its last value.
     */
    private fun onArrivalTimeChanged(item: ArrivalTimeVO?) {
        this.arrivalTime = item
        checkValid()
        if (item == null) {
            findViewById<TextView>(R.id.tv_arrival_time).text = ""
            findViewById<TextView>(R.id.tv_price).textFrom("")
        } else {
            this.payCost = item.price
            findViewById<TextView>(R.id.tv_arrival_time).text = item.desc
            findViewById<TextView>(R.id.tv_price).text = "¥ " + item.price.prettyPriceFormat()
        }
    }

    private fun checkValid() {
        // The plate is not checked here; bookPark rejects a missing plate when the button is
        // tapped.
        findViewById<TextView>(R.id.tv_commit).isEnabled = arrivalTime != null && park != null
    }

    /**
     * A null park is ignored and the current selection stays. A new park hides the chooser row,
     * shows the park card and clears the arrival time.
     */
    private fun onParkChanged(selectedPark: ApiParkBO?) {
        if (selectedPark != null) {
            this.park = selectedPark
            onArrivalTimeChanged(null)
            checkValid()
            findViewById<LinearLayout>(R.id.ll_park_content).visible()
            findViewById<LinearLayout>(R.id.ll_choose_park).gone()
            findViewById<TextView>(R.id.tv_park_name).text = selectedPark.carParkName
            findViewById<TextView>(R.id.tv_park_address).text = selectedPark.address
            // The brief is built from a string resource filled with preordainLot, totalLot and a
            // total-lots label, then rendered as HTML.
            findViewById<TextView>(R.id.tv_park_brief).text = Html.fromHtml(getString(R.string.book_park_brief_full,
                    selectedPark.preordainLot,
                    selectedPark.totalLot,
                    "${selectedPark.totalLot}总车位"))
        }
    }

}
