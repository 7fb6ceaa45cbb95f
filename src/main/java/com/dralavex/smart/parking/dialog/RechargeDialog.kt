/*
 * Hosts a RechargeFragment in a bottom-anchored dialog and passes it the cost and ignore list from
 * the dialog arguments. newInstance packs those values into the arguments. initUi reuses or
 * creates the child fragment and copies the values in, and initData shows the formatted cost row
 * only when a cost was given. show stores the callback before showing the dialog. A pay-button
 * click asks the fragment to pay, then dismisses the dialog and hands the resulting PaymentVO to
 * that callback.
 */
package com.dralavex.smart.parking.dialog

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dralavex.smart.mvvm.BaseDialog
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.fragment.RechargeFragment
import com.dralavex.smart.parking.vo.PaymentVO
import com.yizisu.basemvvm.utils.gone
import com.yizisu.basemvvm.utils.visible
import java.math.BigDecimal

class RechargeDialog : BaseDialog() {

    companion object {
        /**
         * Wraps a single ignored string in a one-element array and turns null into a null list, so
         * both overloads store the same argument form.
         */
        fun newInstance(totalCost: BigDecimal? = null, ignore: String? = null) =
            newInstance(totalCost, if (ignore == null) null else arrayOf(ignore))

        fun newInstance(totalCost: BigDecimal? = null, ignoreList: Array<String>? = null) =
            RechargeDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("ARG_TOTAL_COST", totalCost)
                    putStringArray("ARG_IGNORE", ignoreList)
                }
            }
    }

    /**
     * Replaced in initUi by the restored child fragment when one exists, so the values set there
     * and the pay call reach the fragment that is actually shown.
     */
    private var rechargeFragment = RechargeFragment()

    override fun getLayoutResOrView(): Any? {
        return R.layout.dialog_recharge
    }

    override fun initUi(savedInstanceState: Bundle?) {
        // A dialog recreated after a configuration change keeps its restored child fragment.
        (childFragmentManager.findFragmentById(R.id.rechargeFragmentFl) as RechargeFragment?)?.let { rechargeFragment = it }
        rechargeFragment.totalCost = arguments?.getSerializable("ARG_TOTAL_COST") as BigDecimal?
        rechargeFragment.ignore = arguments?.getStringArray("ARG_IGNORE")
        if (!rechargeFragment.isAdded) childFragmentManager.beginTransaction()
            .add(R.id.rechargeFragmentFl, rechargeFragment)
            .commit()
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (rechargeFragment.totalCost != null) {
            view!!.findViewById<TextView>(R.id.tv_cost).text =
                rechargeFragment.totalCost?.prettyPriceWithCurrencySign()
            view!!.findViewById<LinearLayout>(R.id.ll_cost).visible()
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_cost).gone()
        }
    }

    override fun onRootViewLayoutParams(lp: FrameLayout.LayoutParams) {
        lp.gravity = Gravity.BOTTOM
    }

    /**
     * Not saved in the arguments, so a dialog instance that the system recreates starts with this
     * callback set to null.
     */
    private var callback: ((PaymentVO) -> Unit)? = null
    fun show(childFragmentManager: FragmentManager, callback: ((PaymentVO) -> Unit)?) {
        this.callback = callback
        this.show(childFragmentManager, "PaymentBottomDialog")
    }

    override fun getClickView(): List<View>? {
        return listOf(view!!.findViewById<TextView>(R.id.btn_pay))
    }

    override fun onSingleClick(view: View) {
        super.onSingleClick(view)
        if (view == this.view!!.findViewById<TextView>(R.id.btn_pay)) {
            rechargeFragment.pay {
                dismiss()
                callback?.invoke(it)
            }
        }
    }
}
