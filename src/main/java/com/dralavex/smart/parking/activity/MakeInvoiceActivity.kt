/*
 * Collects invoice details for one or more orders handed in by the launching screen and submits
 * them through MakeInvoiceViewModel. launchForResult packs the order ids, amount and type label
 * into extras, and onCreate copies them into fields before initView wires the controls and
 * observes the view model. The company/person toggle keeps invoiceType and the tax-number row in
 * step. Optional details come back from InvoiceMoreActivity into moreData. makeInvoice validates
 * the form, builds an ApiInvoiceSaveVO and hands it to the view model, whose LOADING, ERROR and
 * SUCCESS updates drive the save button, the success panel and the result returned to the caller.
 */
package com.dralavex.smart.parking.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiInvoiceSaveVO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.toastResource
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.viewmodel.MakeInvoiceViewModel
import kotlinx.android.synthetic.main.activity_make_invoice.*

class MakeInvoiceActivity : BaseActivity(), View.OnClickListener {

    // Last result intent from InvoiceMoreActivity, null until that screen returns one. It is
    // passed back to InvoiceMoreActivity when that screen is reopened and read by makeInvoice for
    // the optional fields.
    private var moreData: Intent? = null
    private lateinit var viewModel: MakeInvoiceViewModel

    // Order ids from the launching intent. makeInvoice refuses to submit when this is empty and
    // appends a trailing comma before sending.
    var orderIds: String = ""
    // Is 2 while the company option is selected and 1 for the person option. It starts at 2 to
    // match initView selecting txt_company.
    var invoiceType = 2
    var invoiceTitle = ""
    var invoiceTaxNum = ""
    // Amount text from the launcher, shown in txt_price and converted with toBigDecimal on submit,
    // so it must be decimal text such as "12.50".
    var invoiceAmount = ""
    var invoiceEmail = ""
    private var orderTypes = ""

    companion object {
        /**
         * Matched in onActivityResult to recognise results coming back from InvoiceMoreActivity.
         */
        private const val REQUEST_MORE_INFO = 1001
        /**
         * The caller receives RESULT_OK under its own request code only after
         * onEnvMakeInvoiceChanged sees a successful save.
         */
        fun launchForResult(
            activity: Activity,
            orderIdStr: String,
            amount: String,
            orderTypes: String,
            request: Int
        ) {
            val intent = Intent(activity, MakeInvoiceActivity::class.java)
            intent.putExtra(EXTRA_ORDER_ID_STR, orderIdStr)
            intent.putExtra(EXTRA_ORDER_AMOUNT, amount)
            intent.putExtra(EXTRA_ORDER_TYPES, orderTypes)
            activity.startActivityForResult(intent, request)
        }

        const val TAG = "MakeInvoiceActivity"
        const val EXTRA_ORDER_ID_STR = "EXTRA_ORDER_ID_STR"
        const val EXTRA_ORDER_AMOUNT = "EXTRA_ORDER_AMOUNT"
        const val EXTRA_ORDER_TYPES = "EXTRA_ORDER_TYPES"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_invoice)
        viewModel = initViewModel(MakeInvoiceViewModel::class.java)
        // The extras must be read before initView, which displays invoiceAmount and orderTypes.
        orderIds = intent.getStringExtra(EXTRA_ORDER_ID_STR)
        invoiceAmount = intent.getStringExtra(EXTRA_ORDER_AMOUNT)
        orderTypes = intent.getStringExtra(EXTRA_ORDER_TYPES)
        initView()
    }

    override fun onClick(v: View?) {
        // The two type labels act as a radio pair: tapping either one flips both selections, so
        // tapping the label that is already selected switches to the other type. For example, with
        // company selected, tapping txt_company selects person, sets invoiceType to 1 and hides
        // the tax-number row.
        when (v?.id) {
            R.id.txt_company -> {
                if (txt_company.isSelected) {
                    txt_company.isSelected = false
                    txt_person.isSelected = true
                    invoiceType = 1
                    // The tax-number row and its divider are shown only for company invoices,
                    // matching the length check in makeInvoice.
                    ll_invoiceCode.visibility = View.GONE
                    view_invoiceCode.visibility = View.GONE
                } else {
                    txt_company.isSelected = true
                    txt_person.isSelected = false
                    invoiceType = 2
                    ll_invoiceCode.visibility = View.VISIBLE
                    view_invoiceCode.visibility = View.VISIBLE
                }
            }
            R.id.txt_person -> {
                if (txt_person.isSelected) {
                    txt_person.isSelected = false
                    txt_company.isSelected = true
                    invoiceType = 2
                    ll_invoiceCode.visibility = View.VISIBLE
                    view_invoiceCode.visibility = View.VISIBLE
                } else {
                    txt_person.isSelected = true
                    txt_company.isSelected = false
                    invoiceType = 1
                    ll_invoiceCode.visibility = View.GONE
                    view_invoiceCode.visibility = View.GONE
                }
            }
            R.id.txt_invoice_desc -> {
                loadInvoiceDesc()
            }
            R.id.btn_history_invoice_list -> {
                startActivity(Intent(this, InvoiceHistoryActivity::class.java))
            }
        }
    }

    private fun loadInvoiceDesc() {
        val url = "https://member-api.example/api/guide_detail_app?id=7"
        WebViewActivity.launch(this, "发票说明", url)
    }

    @SuppressLint("SetTextI18n")
    private fun makeInvoice() {
        // Fields are reread on every save, so edits made after a failed attempt are picked up.
        invoiceTitle = edt_invoice_title.text.toString().trim()
        invoiceTaxNum = edt_invoice_num.text.toString().trim()
        invoiceEmail = edt_email.text.toString().trim()

        // Checks run in order and stop at the first failure with a toast. Nothing is sent until
        // every check passes.
        if (invoiceTitle.isEmpty()) {
            Toast.makeText(this, "请输入正确的发票抬头", Toast.LENGTH_SHORT).show()
            return
        }
        if (txt_company.isSelected == true) {
            // Only trimmed lengths of 15, 18 or 20 pass, so a 17-character number is rejected. For
            // person invoices the tax number is sent unchecked, even if it is empty.
            if (invoiceTaxNum.length != 15 && invoiceTaxNum.length != 18 && invoiceTaxNum.length != 20) {
                Toast.makeText(this, "税号为15位、18或者20位码", Toast.LENGTH_SHORT).show()
                return
            }
        }
        if (!RegexUtils.isEmail(invoiceEmail)) {
            Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show()
            return
        }
        if (orderIds.isEmpty()) {
            Toast.makeText(this, "没有检测到订单号", Toast.LENGTH_SHORT).show()
            return
        }

        if (invoiceAmount.isEmpty()) {
            Toast.makeText(this, "没有检测到发票金额", Toast.LENGTH_SHORT).show()
            return
        }

        val invoice = ApiInvoiceSaveVO()
        invoice.email = invoiceEmail
        invoice.ids = orderIds
        // Normalises the list so "12,34" becomes "12,34,", while "12,34," is left unchanged.
        if (!invoice.ids.endsWith(",")) {
            invoice.ids = invoice.ids + ","
        }
        invoice.money = invoiceAmount.toBigDecimal()
        // These optional fields all stay null when InvoiceMoreActivity has never returned data.
        invoice.remarks = moreData?.getStringExtra(InvoiceMoreActivity.EXTRA_CONTENT)
        invoice.address = moreData?.getStringExtra(InvoiceMoreActivity.EXTRA_ADDRESS)
        invoice.bankAccount = moreData?.getStringExtra(InvoiceMoreActivity.EXTRA_ACCOUNT)
        invoice.companyPhone = moreData?.getStringExtra(InvoiceMoreActivity.EXTRA_PHONE)
        invoice.bankName = moreData?.getStringExtra(InvoiceMoreActivity.EXTRA_BANK)

        invoice.taxNum = invoiceTaxNum
        invoice.titleName = invoiceTitle
        invoice.titleType = invoiceType
        // Uses the value stored under this key; if the key is absent, SPUtils returns its default
        // instead.
        invoice.branchId = SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID")

        // The outcome arrives later through envMakeInvoice, which initView observes.
        viewModel.makeInvoice(invoice)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Each click subscription is added to disposables. moreData is passed along so the details
        // screen opens with the values entered earlier.
        txt_more.antiQuickClick().subscribe {
            InvoiceMoreActivity.launchForResult(this, moreData, REQUEST_MORE_INFO)
        }.addTo(disposables)
        // Falls back to a default label when the launcher passes no order types or only blank
        // ones.
        if (!orderTypes.isNullOrBlank()) {
            tv_order_type.text = orderTypes
        } else {
            tv_order_type.text = "*停车费*  "
        }
        txt_company.setOnClickListener(this)
        txt_person.setOnClickListener(this)
        txt_invoice_desc.setOnClickListener(this)
        btn_history_invoice_list.setOnClickListener(this)
        // The initial selection matches invoiceType's starting value of 2 and the tax-number row
        // being visible.
        txt_company.isSelected = true
        txt_price.text = "¥ $invoiceAmount"
        btn_return.antiQuickClick().subscribe {
            finish()
        }.addTo(disposables)
        btn_save.antiQuickClick().subscribe {
            makeInvoice()
        }.addTo(disposables)
        viewModel.envMakeInvoice.observe(this, Observer {
            onEnvMakeInvoiceChanged(it)
        })
    }

    // invokeAppbar runs for every update, including null. After that, a null resource returns
    // without touching the form. LOADING disables save to block repeat submissions, ERROR
    // re-enables it and shows the error, and SUCCESS swaps the form for the success panel and sets
    // RESULT_OK.
    private fun onEnvMakeInvoiceChanged(resource: Resource<Any>?) {
        invokeAppbar(resource)
        when (resource?.status ?: return) {
            Status.SUCCESS -> {
                ll_content.gone()
                ll_success.visible()
                setResult(RESULT_OK)
            }
            Status.ERROR -> {
                btn_save.isEnabled = true
                toastResource(resource)
            }
            Status.LOADING -> {
                btn_save.isEnabled = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_MORE_INFO -> {
                // Any returned data is accepted regardless of resultCode. A null intent leaves
                // moreData and the label unchanged, and moreData is replaced only when resolve
                // returns non-null.
                data?.let {
                    InvoiceMoreActivity.resolve(data)?.let {
                        moreData = it
                    }

                    // If all five fields are empty, the gray hint is restored; if any one is
                    // filled, the label switches to a filled marker in black.
                    if (TextUtils.isEmpty(data.getStringExtra(InvoiceMoreActivity.EXTRA_CONTENT)) &&
                        TextUtils.isEmpty(data.getStringExtra(InvoiceMoreActivity.EXTRA_ACCOUNT)) &&
                        TextUtils.isEmpty(data.getStringExtra(InvoiceMoreActivity.EXTRA_PHONE)) &&
                        TextUtils.isEmpty(data.getStringExtra(InvoiceMoreActivity.EXTRA_ADDRESS)) &&
                        TextUtils.isEmpty(data.getStringExtra(InvoiceMoreActivity.EXTRA_BANK))
                    ) {
                        txt_more.text = getString(R.string.invoice_more_hint)
                        txt_more.setTextColor(ContextCompat.getColor(this, R.color.auxgray))
                    } else {
                        txt_more.text = "已填写"
                        txt_more.setTextColor(resources.getColor(R.color.black))
                    }

                }
            }

        }
    }
}
