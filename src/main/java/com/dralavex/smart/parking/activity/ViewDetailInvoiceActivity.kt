/*
 * Lists the orders covered by one invoice type. The invoice id and type come from
 * InvoiceDetailActivity's extras, each defaulting to 0, and go to getFindInvoiceOrderUsing. The
 * presenter's list is copied into InvoiceOrderVO items for InvoiceAdapter, and its error messages
 * are toasted.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.InvoiceAdapter
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.utils.BeanUtils
import com.dralavex.smart.parking.viewmodel.ViewDetailInvoicePresenter
import com.dralavex.smart.parking.vo.InvoiceOrderVO
import kotlinx.android.synthetic.main.activity_view_detail_invoice.*

/** The orders of one type in an invoice (InvoiceDetailActivity's EXTRA_INVOICE_ID and EXTRA_INVOICE_TYPE). */
class ViewDetailInvoiceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_detail_invoice)
        val presenter = initViewModel(ViewDetailInvoicePresenter::class.java)
        val adapter = InvoiceAdapter()
        recycler_view.adapter = adapter
        recycler_view.vertical()
        presenter.listBean.observe(this, Observer {
            // BeanUtils.copy maps the loaded beans to InvoiceOrderVO, and each update replaces the
            // whole list.
            adapter.setNewData(BeanUtils.copy(it?.data, InvoiceOrderVO::class.java))
        })
        presenter.viewModelErrorLiveData.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
        presenter.getFindInvoiceOrderUsing(intent.getLongExtra(InvoiceDetailActivity.EXTRA_INVOICE_ID, 0),
                intent.getIntExtra(InvoiceDetailActivity.EXTRA_INVOICE_TYPE, 0))
    }
}
