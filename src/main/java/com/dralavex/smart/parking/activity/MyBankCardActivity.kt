/*
 * Shows the user's bound bank cards, in one of two modes chosen by the IS_SELECTED_BANK extra.
 * When opened through startForResult, tapping a card returns it to the calling fragment under
 * RESULT_SELECTED_BANK. When opened through start, a long press asks whether to unbind the card.
 * The view model publishes list and unbind results as status-wrapped data, and initViewModel
 * observes both. A successful unbind starts a new list load, whose result comes back through the
 * list observer.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.dralavex.smart.mvvm.BaseTitleActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.BankListAdapter
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.dialog.HintDialog
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.viewmodel.MyBankCardViewModel
import com.yizisu.basemvvm.utils.navigateTo
import com.yizisu.basemvvm.utils.textFrom
import com.yizisu.basemvvm.view.LoadingViewSwitcher

class MyBankCardActivity:BaseTitleActivity<MyBankCardViewModel>() {
    companion object {
        const val RESULT_SELECTED_BANK: String = "RESULT_SELECTED_BANK"
        const val IS_SELECTED_BANK:String="IS_SELECTED_BANK"
        fun start(activity: Activity?) {
            activity?.navigateTo(MyBankCardActivity::class.java)
        }

        /**
         * Only this entry point sets IS_SELECTED_BANK, so start leaves the extra absent and the
         * flag reads false. Nothing happens if fragment is null.
         */
        fun startForResult(fragment: Fragment?, requestCode: Int) {
            fragment?.apply {
                val intent = Intent(context, MyBankCardActivity::class.java)
                intent.putExtra(IS_SELECTED_BANK, true)
                startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun getLayoutRes(titleTextView: TextView): Int {
        titleTextView.textFrom("银行卡")
        return R.layout.activity_my_bank_card
    }

    override fun initViewModel() {
        //我的银行卡
        mViewModel.bankListCardData.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            when (it.status) {
                Status.SUCCESS -> {
                    stopRefresh(LoadingViewSwitcher.ViewType.ContentView)
                    // Null and empty lists both show the empty view. For example, a success with
                    // zero cards leaves the adapter as it was and only switches the view.
                    if (it.data != null && it.data!!.isNotEmpty()) {
                        bankAdapter.refreshList(it.data!!)
                        findViewById<LoadingViewSwitcher>(R.id.loadingSwitcher).showView(LoadingViewSwitcher.ViewType.ContentView)
                    } else {
                        findViewById<LoadingViewSwitcher>(R.id.loadingSwitcher).showView(LoadingViewSwitcher.ViewType.EmptyView)
                    }
                }
                // List errors only show the error view, while unbind errors below also show a
                // toast.
                Status.ERROR -> {
                    stopRefresh(LoadingViewSwitcher.ViewType.ErrorView)
                }
                else -> {
                }
            }
        })
        //解绑银行卡结果
        mViewModel.unBindBankCard.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            when (it.status) {
                Status.SUCCESS -> {
                    stopRefresh()
                    Toast.makeText(this, "银行卡解绑成功", Toast.LENGTH_SHORT).show()
                    // The list is reloaded so the unbound card drops out, and the new list arrives
                    // through the bankListCardData observer above.
                    mViewModel.getMyBankCardList()
                }
                Status.ERROR -> {
                    toastError(it)
                    stopRefresh()
                }
                // Only the unbind flow starts the refresh indicator on LOADING, because the list
                // observer ignores that status.
                Status.LOADING -> {
                    startRefresh()
                }
                else -> {
                }
            }
        })
    }

    private val bankAdapter = BankListAdapter()
    /**
     * The extra is read lazily, on first use in initUi, when the launch intent is already set.
     */
    private val isSelectedBankCard:Boolean by lazy {
       intent.getBooleanExtra(IS_SELECTED_BANK,false)
    }

    override fun initUi(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.bankCardRcv).apply {
            adapter = bankAdapter
        }

       if (isSelectedBankCard){
           bankAdapter.setOnItemClickListener{view,pos,data->
               Intent().apply {
                   putExtra(RESULT_SELECTED_BANK, data)
                   // The result has to be set before onBackPressed finishes the activity, or the
                   // calling fragment gets no card back.
                   setResult(Activity.RESULT_OK, this)
                   onBackPressed()
               }
           }
       }else{
           // In normal mode a long press offers unbinding, and confirming calls dismiss before
           // sending the unbind request.
           bankAdapter.setOnLongClickListener{ bankBo->
               HintDialog.show(this, "是否确定要解绑该银行卡") {
                   dismiss()
                   mViewModel.unBindBankCard(bankBo)
               }
           }
       }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun onRefresh() {
        mViewModel.getMyBankCardList()
    }

    override fun getClickView(): List<View>? = listOf(findViewById<Button>(R.id.btn_commit))

    override fun onSingleClick(view: View) {
        super.onSingleClick(view)
        // The same button is registered in getClickView, which is what routes its clicks here.
        if (view == findViewById<Button>(R.id.btn_commit)) {
            //绑定
            AddBankCardActivity.start(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //刷新
        if (resultCode == Activity.RESULT_OK) {
            startRefresh()
        }

    }
}
