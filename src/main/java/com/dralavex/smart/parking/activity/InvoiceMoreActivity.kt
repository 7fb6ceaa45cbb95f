/*
 * Lets the user edit extra invoice details (remarks, phone, address, bank, account) and hands them
 * back to the caller as an activity result. A caller starts it with launchForResult, which copies
 * the five extras from an earlier result so the form opens prefilled. initView then wires live
 * character counters and the return button. commitContent builds a fresh result intent holding
 * only the non-blank trimmed fields, so that result can be passed back into launchForResult on a
 * later visit.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.addTo
import com.yizisu.basemvvm.utils.textFrom
import kotlinx.android.synthetic.main.activity_invoice_more.*

class InvoiceMoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_more)

        initView()
    }

    private fun initView() {
        // The counter only displays the current length against 80; for example, 12 typed
        // characters show as "12/80".
        edt_content.textChanges().subscribe {
            txt_num.text = "${it.length}/80"
        }.addTo(disposables)

        // The address and bank counters follow the same pattern, counting against 50.
        address_edt_content.textChanges().subscribe {
            address_num.text = "${it.length}/50"
        }.addTo(disposables)

        bank_edt_content.textChanges().subscribe {
            bank_num.text = "${it.length}/50"
        }.addTo(disposables)

        btn_return.clicks().subscribe {
            commitContent()
        }.addTo(disposables)

        //设置进入页面的内容,如果有的话
        textFrom(edt_content, intent.getStringExtra(EXTRA_CONTENT))
        textFrom(edt_invoice_phone, intent.getStringExtra(EXTRA_PHONE))
        textFrom(address_edt_content, intent.getStringExtra(EXTRA_ADDRESS))
        textFrom(bank_edt_content, intent.getStringExtra(EXTRA_BANK))
        textFrom(edt_invoice_account, intent.getStringExtra(EXTRA_ACCOUNT))
    }

    /**
     * 提交内容
     */
    private fun commitContent() {
        val intent = Intent().apply {
            // Each field is trimmed and added only when it is non-empty, so a whitespace-only
            // entry such as "  " leaves its key absent from the result.
            val content = edt_content.text.toString().trim()
            if (content.isNotEmpty()) {
                putExtra(EXTRA_CONTENT, content)
            }

            val phone = edt_invoice_phone.text.toString().trim()
            if (phone.isNotEmpty()) {
                putExtra(EXTRA_PHONE, phone)
            }

            val address = address_edt_content.text.toString().trim()
            if (address.isNotEmpty()) {
                putExtra(EXTRA_ADDRESS, address)
            }

            val bank = bank_edt_content.text.toString().trim()
            if (bank.isNotEmpty()) {
                putExtra(EXTRA_BANK, bank)
            }

            val account = edt_invoice_account.text.toString().trim()
            if (account.isNotEmpty()) {
                putExtra(EXTRA_ACCOUNT, account)
            }

        }

        // The result is RESULT_OK even when every field was blank and the intent carries no
        // extras.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * Returns the given intent unchanged, and callers read the EXTRA_ keys from it directly.
         */
        fun resolve(data: Intent): Intent? {
            return data
        }

        /**
         * content is nullable; when it is null, each extra is put as a null string before the form
         * is opened.
         */
        fun launchForResult(activity: Activity, content: Intent? , request: Int) {
            val i = Intent(activity, InvoiceMoreActivity::class.java)
            i.putExtra(EXTRA_CONTENT, content?.getStringExtra(EXTRA_CONTENT))
            i.putExtra(EXTRA_ADDRESS, content?.getStringExtra(EXTRA_ADDRESS))
            i.putExtra(EXTRA_BANK, content?.getStringExtra(EXTRA_BANK))
            i.putExtra(EXTRA_ACCOUNT, content?.getStringExtra(EXTRA_ACCOUNT))
            i.putExtra(EXTRA_PHONE, content?.getStringExtra(EXTRA_PHONE))
            activity.startActivityForResult(i, request)
        }

        /**
         * The same keys serve as both launch extras and result extras, which lets a result be fed
         * straight back in as content.
         */
        const val EXTRA_CONTENT = "EXTRA_CONTENT"
        const val EXTRA_ADDRESS = "EXTRA_ADDRESS"
        const val EXTRA_BANK = "EXTRA_BANK"
        const val EXTRA_ACCOUNT = "EXTRA_ACCOUNT"
        const val EXTRA_PHONE = "EXTRA_PHONE"
    }
}
