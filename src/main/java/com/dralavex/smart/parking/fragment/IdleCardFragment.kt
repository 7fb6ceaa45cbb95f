/*
 * Card for a car in the idle state, with one button to book a parking space and one to start
 * parking, both for the plate of the card it was given. newInstance packs the card and branch id
 * into arguments, and onCreate unpacks them. onViewCreated wires the two buttons and then hides
 * the booking one through initData. Like the other card fragments, it posts code 10001 with its
 * ll_father height when it is the visible, resumed page.
 */
package com.dralavex.smart.parking.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.BookParkActivity
import com.dralavex.smart.parking.activity.IWantStopCarActivity
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.client.model.ApiCardBO
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.utils.ProUtils
import org.greenrobot.eventbus.EventBus

/**
 * 车辆在未操作状态下的卡片
 * 不允许预定车位时隐藏预定车位的按钮
 */
@SuppressLint("ValidFragment")
class IdleCardFragment : BaseFragment() {

    /**
     * Set only in onCreate from the arguments; a fragment built without newInstance leaves it
     * uninitialized, and either click handler would then throw on first use.
     */
    private lateinit var card: ApiCardBO

    /** 停车场Id */
    private var branchId: Long = 0

    /** 是否允许预定车位 */
    private var isBookAvailable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            card = it.getSerializable(ARG_CARD) as ApiCardBO
            branchId = it.getLong(ARG_BRANCH_ID)
        }

        isBookAvailable = SPUtils.getInstance().getBoolean("KEY_IS_BOOK_AVAILABLE", false)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_license_manage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        // Click subscriptions are collected in BaseFragment's disposables; card.numberPlate is
        // read when the click happens, not when the button is wired.
        view!!.findViewById<LinearLayout>(R.id.ll_book_park).antiQuickClick().subscribe {
            BookParkActivity.launch(this, card.numberPlate, null, REQUEST_BOOK_PARK)
        }.addTo(disposables)

        view!!.findViewById<LinearLayout>(R.id.ll_park_car).antiQuickClick().subscribe {
            IWantStopCarActivity.launch(context!!, card.numberPlate)
        }.addTo(disposables)

        initData()
    }

    /**
     * Reads the flag from SPUtils again and needs the view to exist because of view!!. It only
     * hides ll_book_park and never shows it again, so a later call with the flag true leaves the
     * button hidden.
     */
    fun initData() {
        isBookAvailable = SPUtils.getInstance().getBoolean("KEY_IS_BOOK_AVAILABLE")

        if (!isBookAvailable) {
            view!!.findViewById<LinearLayout>(R.id.ll_book_park).gone()
        }

    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint && isResumed) {
            val height = ProUtils.getLayoutParamsHeight(view!!.findViewById<LinearLayout>(R.id.ll_father))
            EventBus.getDefault().post(EventMessageBO(10001, height))
        }

    }

    companion object {

        const val REQUEST_BOOK_PARK = 1001


        const val ARG_CARD = "ARG_CARD"

        const val ARG_BRANCH_ID = "ARG_BRANCH_ID"

        /**
         * The ApiCardBO goes in as a Serializable, and onCreate casts it back.
         */
        fun newInstance(card: ApiCardBO, branchId: Long) = IdleCardFragment().apply {
            val args = Bundle()
            args.putLong(ARG_BRANCH_ID, branchId)
            args.putSerializable(ARG_CARD, card)
            arguments = args
        }

    }
}
