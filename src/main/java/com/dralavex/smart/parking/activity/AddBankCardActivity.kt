/*
 * Runs a three-step bank card binding screen. Part1 takes the card number, part2 shows the bank
 * found for it and collects the holder's details, and part3 takes a verification code. Each tap on
 * btn_commit calls the view model step that matches the visible panel. The LiveData observers in
 * initViewModel then move the screen forward: bankInfoData success reveals part2, bankBindData
 * success reveals part3, and bankBindSuccessData success returns RESULT_OK and opens the result
 * screen. upBean collects the form fields across steps, and the refresh indicator marks each
 * pending request.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.RegexUtils
import com.dralavex.smart.mvvm.BaseTitleActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiBankCardBO
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.repository.BankCardRepository
import com.dralavex.smart.parking.utils.VerifyCodeCountDown
import com.dralavex.smart.parking.viewmodel.MyBankCardViewModel
import com.yizisu.basemvvm.utils.gone
import com.yizisu.basemvvm.utils.isVisible
import com.yizisu.basemvvm.utils.textFrom
import com.yizisu.basemvvm.utils.visible

import kotlinx.android.synthetic.main.activity_add_bank_card.*

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class AddBankCardActivity : BaseTitleActivity<MyBankCardViewModel>() {

    /**
     * All eight fields start null. showAddBankUi and bindBankCard fill them, and this one instance
     * is reused on every retry, so earlier values stay until they are overwritten.
     */
    private val upBean = BankCardRepository.BindCardBean(
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    )

    override fun getLayoutRes(titleTextView: TextView): Int {
        titleTextView.textFrom("添加银行卡")
        return R.layout.activity_add_bank_card
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stopRefresh()
        // Pull-to-refresh is turned off and onRefresh is empty, so the indicator appears only
        // through the startRefresh calls in the observers.
        swipeRefreshLayout.isEnabled = false
    }

    override fun initViewModel() {
        mViewModel.bankInfoData.observe(this, Observer {
            // Null emissions are ignored. A SUCCESS that carries no data throws
            // NullPointerException instead of moving on to part2.
            it ?: return@Observer
            when (it.status) {
                Status.SUCCESS -> {
                    btn_commit.isEnabled = true
                    showAddBankUi(it.data ?: throw NullPointerException())
                    stopRefresh()
                }
                Status.ERROR -> {
                    btn_commit.isEnabled = true
                    showMessageToast(it.message)
                    stopRefresh()
                }
                Status.LOADING -> {
                    UIUtil.hideKeyboard(this)
                    // The commit button stays disabled while LOADING, so another tap cannot start
                    // a second request; SUCCESS and ERROR both enable it again.
                    btn_commit.isEnabled = false
                    startRefresh()
                }
                else -> {

                }
            }
        })
        mViewModel.bankBindData.observe(this, Observer {
            it ?: return@Observer
            when (it.status) {
                Status.SUCCESS -> {
                    btn_commit.isEnabled = true
                    showBindPhoneUi()
                    stopRefresh()
                }
                Status.ERROR -> {
                    btn_commit.isEnabled = true
                    showMessageToast(it.message)
                    stopRefresh()
                }
                Status.LOADING -> {
                    btn_commit.isEnabled = false
                    startRefresh()
                }
                else -> {

                }
            }
        })
        mViewModel.bankBindSuccessData.observe(this, Observer {
            it ?: return@Observer
            when (it.status) {
                Status.SUCCESS -> {
                    btn_commit.isEnabled = true
                    // The result screen is opened only after the final bind succeeds; failures
                    // stay on part3 with a toast.
                    toNextActivity(true)
                    stopRefresh()
                }
                Status.ERROR -> {
                    btn_commit.isEnabled = true
                    showMessageToast(it.message)
                    stopRefresh()
                }
                Status.LOADING -> {
                    btn_commit.isEnabled = false
                    startRefresh()
                }
                else -> {

                }
            }
        })
        mViewModel.envSendVerifyCode.observe(this, Observer {
            it ?: return@Observer
            when (it.status) {
                Status.SUCCESS -> {
                    stopRefresh()
                    tv_send_verify.isEnabled = false
                    // tv_send_verify stays disabled here while VerifyCodeCountDown runs on it;
                    // only ERROR re-enables it directly.
                    VerifyCodeCountDown(60000, tv_send_verify).start()
                }
                Status.ERROR -> {
                    stopRefresh()
                    tv_send_verify.isEnabled = true
                }
                Status.LOADING -> {
                    tv_send_verify.isEnabled = false
                    startRefresh()
                }
                else -> {

                }
            }
        })
    }

    private fun toNextActivity(isSuccess: Boolean) {
        // RESULT_OK is set before finish, so the caller that used start() receives it for request
        // code 100.
        setResult(Activity.RESULT_OK)
        BindCardResultActivity.start(this, isSuccess)
        finish()
    }

    override fun initUi(savedInstanceState: Bundle?) {
        // Shared between the two callbacks: onTextChanged records whether the last edit added
        // text, and afterTextChanged reads it.
        var isAddText = false
        inputCardNumEt.addTextChangedListener(object : TextWatcher {
            // While typing, append a space after each group of four digits
            override fun afterTextChanged(s: Editable?) {

                // Edits that removed text are not formatted, so backspacing onto length 4, 9 or 14
                // does not put the space straight back.
                if (!isAddText) return
                if (s.isNullOrBlank()) return
                val next = s.toString()
                val length = next.length
                // 4, 9 and 14 are where the first three four-digit groups end, counting the spaces
                // already added. Typing the fourth digit turns "1234" into "1234 ", and the eighth
                // turns "1234 5678" into "1234 5678 ". No spaces are added past 14 characters.
                if (length != 4 && length != 9 && length != 14) {
                    return
                }
                val temp = next + ' '
                inputCardNumEt.textFrom(temp)
                // The cursor is put after the added space so typing continues at the end.
                inputCardNumEt.setSelection(temp.length)

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                if (charSequence == null) return
                // When a character is typed at the end, start is the old length and the new text
                // is one longer, so this is true. Deleting the last character makes the new length
                // equal start, so it is false.
                isAddText = charSequence.toString().length > start
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        part1.visible()
        part2.gone()
        part3.gone()
    }

    override fun onErrorByLiveData(errorMsg: String?, errorCode: Int) {
        super.onErrorByLiveData(errorMsg, errorCode)
    }

    override fun getClickView(): List<View>? {
        return listOf(btn_commit, tv_send_verify, clearEtTv)
    }

    override fun onSingleClick(view: View) {
        super.onSingleClick(view)
        when (view) {
            btn_commit -> {
                // The visible panel decides what commit does, checked in the order part1, part2,
                // part3.
                when {
                    part1.isVisible() -> {
                        mViewModel.queryBankInfoByNumber(inputCardNumEt.text.toString().trim())
                    }
                    part2.isVisible() -> {
                        bindBankCard()
                    }
                    part3.isVisible() -> {
                        // bindCard gets whatever data bankBindData last delivered, which may be
                        // null, together with the entered code.
                        mViewModel.bindCard(
                            mViewModel.bankBindData.value?.data,
                            userCodelEt.text.toString()
                        )
                    }
                }
            }
            tv_send_verify -> sendVerifyCode()
            clearEtTv -> {
                inputCardNumEt.setText(null)
            }
        }
    }

    private fun sendVerifyCode() {
        val phone = userPhoneEt.text.toString().trim()
        // An invalid phone shows a toast and returns before the button is disabled, so the user
        // can try again.
        if (!RegexUtils.isMobileSimple(phone)) {
            showMessageToast("请输入正确的手机号")
            return
        }
        // Disabled at once, before the request starts; the envSendVerifyCode observer enables it
        // again on ERROR.
        tv_send_verify.isEnabled = false
        mViewModel.sendVerifyCode(phone)
    }

    private fun showAddBankUi(data: ApiBankCardBO) {
        part1.gone()
        part3.gone()
        part2.visible()
        bankNameTv.textFrom(data.bankName)
        bankTypeTv.textFrom(data.type)
        // Stores the card number returned by the lookup.
        upBean.cardNo = data.cardNo
    }

    private fun showBindPhoneUi() {
        part1.gone()
        part2.gone()
        part3.visible()
        phoneNumberTv.textFrom(userPhoneEt.text)
        tv_send_verify.isEnabled = false
        // Entering part3 starts the same countdown as a successful envSendVerifyCode request.
        VerifyCodeCountDown(60000, tv_send_verify).start()

    }

    private fun bindBankCard() {
        upBean.name = userNameEt.text.toString().trim()
        upBean.idCard = userCardEt.text.toString().trim()
        upBean.mobile = userPhoneEt.text.toString().trim()
        upBean.validCode = userCodelEt.text.toString().trim()
        upBean.cardNo = inputCardNumEt.text.toString()
        upBean.backCode = safeCodeEt.text.toString()
        // Expiry is entered as month/year
        val split = yearAndMonthEt.text.toString()
        if (split.isNotBlank()) {
            if (split.contains("/")) {
                val list = split.split("/")
                if (list[0].isNotBlank() && list[1].isNotBlank()) {
                    if (TextUtils.isDigitsOnly(list[0]) && TextUtils.isDigitsOnly(list[1])) {
                        upBean.validYear = list[1]
                        upBean.validMonth = list[0]
                    } else {

                        Toast.makeText(this, "请按照格式输入有效期", Toast.LENGTH_SHORT).show()
                        return

                    }
                } else {

                    Toast.makeText(this, "请按照格式输入有效期", Toast.LENGTH_SHORT).show()
                    return

                }
            } else {

                Toast.makeText(this, "请按照格式输入有效期", Toast.LENGTH_SHORT).show()
                return

            }
        }
        // When this succeeds, the bankBindData observer switches the screen to part3.
        mViewModel.addBankCard(upBean)
    }

    companion object {
        fun start(activity: Activity?) {
            if (activity == null) return
            // A null activity does nothing; otherwise the screen is started for result with
            // request code 100.
            activity.startActivityForResult(Intent(activity, AddBankCardActivity::class.java), 100)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onBackPressed() {
        // Back on part3 clears the code and returns to part2. On part1 or part2 it leaves the
        // screen through the default handling, so part2 never goes back to part1.
        if (part3.isVisible()) {
            userCodelEt.text = null
            part3.gone()
            part2.visible()
            UIUtil.hideKeyboard(this)
        } else {
            super.onBackPressed()
        }
    }

    override fun onRefresh() {
    }
}
