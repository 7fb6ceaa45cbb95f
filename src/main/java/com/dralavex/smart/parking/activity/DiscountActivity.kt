/*
 * Shows a credit screen whose two text views start empty and are filled only from message-bus
 * events carrying an ApiUserInfoBO; view-model setup and the init hooks do nothing, and a
 * pull-to-refresh ends at once.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.dralavex.smart.mvvm.BaseTitleActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.viewmodel.DiscountViewModel
import com.yizisu.basemvvm.utils.navigateTo
import com.yizisu.basemvvm.utils.textFrom
import kotlinx.android.synthetic.main.activity_discount.*

/**
 * Description：信用等级
 */
class DiscountActivity : BaseTitleActivity<DiscountViewModel?>(){
    // Sets the title as a side effect before handing back the layout id.
    override fun getLayoutRes(titleTextView: TextView): Int {
        titleTextView.textFrom("信用等级")
        return R.layout.activity_discount
    }

    override fun initViewModel(){

    }

    override fun initUi(savedInstanceState: Bundle?) {

    }
    override fun initData(savedInstanceState: Bundle?) {

    }
    companion object {
        /**
         * A null activity makes this a no-op.
         */
        fun start(activity: AppCompatActivity?) {
            activity?.navigateTo(DiscountActivity::class.java)
        }
    }
    override fun onRefresh() {
        // Nothing is reloaded, so the refresh indicator stops straight away.
        stopRefresh()
    }

    override fun onMessageBus(event: Any?, code: Int) {
        super.onMessageBus(event, code)
        // -102: user info (credit) refresh event
        if(code==-102&&event is ApiUserInfoBO){
            // Events with any other code or payload leave both views unchanged.
            discountScoreTv.textFrom(event.creditScore)
            discountLevTv.textFrom(event.creditRating)
        }
    }
}
