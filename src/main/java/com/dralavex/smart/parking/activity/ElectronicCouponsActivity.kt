/*
 * An Android screen for electronic coupons with two tabs: a transfer form (recipient and amount)
 * and a redeem form (one code field). It observes three view-model streams (user info, transfer
 * result, exchange result). While a request loads, it shows the app bar progress and disables the
 * submit button. The currentPage field ties the flow together: the tab methods set it, commit()
 * reads it to pick a request, and the success observers move it to a success state so the same
 * button then leaves the screen. Callers open the screen through start(), whose extra chooses the
 * first tab.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.dralavex.smart.mvvm.BaseActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.viewmodel.ElectronicCouponsViewModel
import com.dralavex.smart.parking.views.Appbar
import com.yizisu.basemvvm.utils.getResColor
import com.yizisu.basemvvm.utils.textFrom
import kotlinx.android.synthetic.main.activity_electronic_coupons.*

import java.math.BigDecimal

class ElectronicCouponsActivity : BaseActivity<ElectronicCouponsViewModel>() {

    /**
     * Read lazily from the launch intent. It is false when the extra is absent, which selects the
     * transfer tab, while start() defaults it to true.
     */
    private val isShowRedeem by lazy {
        intent.getBooleanExtra(KEY_IS_SHOW_REDEEM, false)
    }

    override fun getLayoutResOrView(): Any? = R.layout.activity_electronic_coupons

    override fun initViewModel() {
        // When assertLogin() returns false, no observers are registered, so nothing from the view
        // model reaches the UI.
        if (!assertLogin()) return

        // Each user-info result refreshes the balance label. Only LOADING shows the progress bar,
        // and both SUCCESS and ERROR hide it again.
        mViewModel.userInfo.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    findViewById<Appbar>(R.id.appbar).hideProgress()
                    showUserInfo(it.data)
                }
                Status.ERROR -> {
                    findViewById<Appbar>(R.id.appbar).hideProgress()
                    toastError(it)
                }
                Status.LOADING -> {
                    findViewById<Appbar>(R.id.appbar).showProgress()
                }
                else -> {
                }
            }
        })

        // Transfer results. LOADING disables the submit button and both outcomes re-enable it, so
        // a second tap cannot start a duplicate request mid-flight.
        mViewModel.transferDate.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    findViewById<Appbar>(R.id.appbar).hideProgress()
                    findViewById<Button>(R.id.btn_compile).isEnabled = true
                    Toast.makeText(this, "转账成功", Toast.LENGTH_SHORT).show()
                    // currentPage must change before showSuccessUi, which picks its texts from it,
                    // and before the next tap, which commit() turns into onBackPressed().
                    currentPage = PAGE_TRANSFER_SUCCESS
                    // The amount shown comes from the amount the user typed, not from the
                    // response.
                    showSuccessUi(accountMoneyTv.text.toString().toBigDecimal())
                }
                Status.ERROR -> {
                    findViewById<Appbar>(R.id.appbar).hideProgress()
                    findViewById<Button>(R.id.btn_compile).isEnabled = true
                    toastError(it)
                }
                Status.LOADING -> {
                    findViewById<Appbar>(R.id.appbar).showProgress()
                    findViewById<Button>(R.id.btn_compile).isEnabled = false
                }
                else -> {}
            }
        })
        // Exchange results follow the same button and progress pattern as transfers, but the
        // credited amount shown on success comes from the response data.
        mViewModel.exchangeDate.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    findViewById<Appbar>(R.id.appbar).hideProgress()
                    findViewById<Button>(R.id.btn_compile).isEnabled = true
                    Toast.makeText(this, "兑换成功", Toast.LENGTH_SHORT).show()
                    currentPage = PAGE_EXCHANGE_SUCCESS
                    showSuccessUi(it.data)
                }
                Status.ERROR -> {
                    findViewById<Appbar>(R.id.appbar).hideProgress()
                    findViewById<Button>(R.id.btn_compile).isEnabled = true
                    toastError(it)
                }
                Status.LOADING -> {
                    findViewById<Appbar>(R.id.appbar).showProgress()
                    findViewById<Button>(R.id.btn_compile).isEnabled = false
                }
                else -> {}
            }
        })
    }

    /**
     * Picks the first tab from the intent extra, so start(activity) opens the redeem form and
     * start(activity, false) opens the transfer form.
     */
    override fun initUi(savedInstanceState: Bundle?) {
        if (isShowRedeem) {
            showExchangeUi()
        } else {
            showTransferUi()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        mViewModel.loadMyElectronicCoupons()
    }

    /**
     * The views listed here are the ones onSingleClick compares against to dispatch taps.
     */
    override fun getClickView(): List<View>? = listOf<View>(
            findViewById<LinearLayout>(R.id.appbar_back),
            findViewById<TextView>(R.id.tv_tab_overdue),
            findViewById<TextView>(R.id.tv_tab_complete),
            findViewById<Button>(R.id.btn_compile),
            findViewById<TextView>(R.id.electronicDetailTv)
    )

    override fun onSingleClick(view: View) {
        super.onSingleClick(view)
        // Each branch looks the view up again and compares it with the tapped one. tv_tab_overdue
        // maps to transfer and tv_tab_complete to exchange.
        when (view) {
            findViewById<LinearLayout>(R.id.appbar_back) -> {
                onBackPressed()
            }
            findViewById<TextView>(R.id.electronicDetailTv) -> {
                ElectronicCouponsDetailActivity.start(this)
            }
            findViewById<TextView>(R.id.tv_tab_overdue) -> {
                showTransferUi()
            }
            findViewById<TextView>(R.id.tv_tab_complete) -> {
                showExchangeUi()
            }
            findViewById<Button>(R.id.btn_compile) -> {
                commit()
            }
            else -> {
            }
        }

    }

    /**
     * Example: on the transfer tab (0) this sends the name and amount text. After a transfer
     * succeeds, currentPage is 3, so the else branch closes the screen.
     */
    private fun commit() {
        when (currentPage) {
            PAGE_TRANSFER -> {
                mViewModel.transferUsingGET(accountNameTv.text.toString(), accountMoneyTv.text.toString())
            }
            PAGE_EXCHANGE -> {
                mViewModel.exchangeUsingGET(accountExchangeTv.text.toString())
            }

            else -> {
                onBackPressed()
            }
        }
    }

    /**
     * Switching tabs resets currentPage, so a later commit() sends the request that matches the
     * visible form.
     */
    private fun showExchangeUi() {
        currentPage = PAGE_EXCHANGE
        tv_tab_complete.isSelected = true
        tv_tab_overdue.isSelected = false
        zhGroup.visibility = View.GONE
        accountExchangeTv.visibility = View.VISIBLE
        accountExchangeTv.requestFocus()
    }

    /**
     * Shows the name and amount group, hides the code field, and focuses the recipient input.
     */
    private fun showTransferUi() {
        currentPage = PAGE_TRANSFER
        tv_tab_overdue.isSelected = true
        tv_tab_complete.isSelected = false
        zhGroup.visibility = View.VISIBLE
        accountExchangeTv.visibility = View.GONE
        accountNameTv.requestFocus()
    }

    /**
     * Holds one of the PAGE_ constants: 0 and 1 are the editable tabs, and 2 and 3 are the success
     * states.
     */
    private var currentPage = 0

    companion object {
        private const val KEY_IS_SHOW_REDEEM = "KEY_IS_SHOW_REDEEM"
        private const val PAGE_TRANSFER = 0
        private const val PAGE_EXCHANGE = 1
        private const val PAGE_EXCHANGE_SUCCESS = 2
        private const val PAGE_TRANSFER_SUCCESS = 3

        /**
         * A null activity is ignored. Custom animation resources of 0 and 0 start the screen
         * without an enter or exit transition.
         */
        fun start(activity: Activity?, isShowRedeem: Boolean = true) {
            if (activity != null) {
                val intent = Intent(activity, ElectronicCouponsActivity::class.java)
                intent.putExtra(KEY_IS_SHOW_REDEEM, isShowRedeem)
                val compat = ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0)
                ActivityCompat.startActivity(activity, intent, compat.toBundle())
            }
        }
    }

    /**
     * A missing user object or balance is shown as zero with the currency sign.
     */
    private fun showUserInfo(data: ApiUserInfoBO?) {

        electronicMoneyTv.textFrom((data?.electronicCouponBalance ?: BigDecimal(0)).prettyPriceWithCurrencySign())
    }

    /**
     * Hides the forms and tab headers with INVISIBLE rather than GONE, so they keep their space,
     * and then shows the result block. The button text becomes a finish label.
     */
    private fun showSuccessUi(money: BigDecimal?) {
        btn_compile.textFrom("完成")
        electronicDetailGroup.visibility = View.INVISIBLE
        menuTitleLl.visibility = View.INVISIBLE
        zhGroup.visibility = View.INVISIBLE
        accountExchangeTv.visibility = View.INVISIBLE

        successTv.visibility = View.VISIBLE
        successIv.visibility = View.VISIBLE
        resultLl.visibility = View.VISIBLE

        // Example: an exchange success (2) shows the amount with a plus sign in the accent color,
        // while a transfer success (3) names the recipient and shows a minus sign in the primary
        // color.
        when (currentPage) {
            PAGE_EXCHANGE_SUCCESS -> {
                successTv.textFrom("兑换成功")
                resultTv.textFrom("兑换成功")
                resultMoneyTv.textFrom("+${money?.prettyPriceFormat()}")
                resultMoneyTv.setTextColor(getResColor(R.color.colorAccent))
            }
            PAGE_TRANSFER_SUCCESS -> {
                successTv.textFrom("转账成功")
                resultTv.textFrom("转给${accountNameTv.text}")
                resultMoneyTv.textFrom("-${money?.prettyPriceFormat()}")
                resultMoneyTv.setTextColor(getResColor(R.color.colorPrimary))
            }
        }
    }
}
