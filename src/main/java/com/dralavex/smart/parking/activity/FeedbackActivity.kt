/*
 * Collects a feedback or order-appeal submission: text, up to four gallery photos, and optional
 * preset complaint phrases, which are sent through FeedbackViewModel. onCreate reads the mode and
 * order code from the launching Intent, then builds the views, registers LiveData observers and
 * requests the service phone number. Photos chosen in the picker come back through
 * onActivityResult into localMedias, which commitFeedback reads. Each submit status from
 * envSendFeedback toggles the commit button, the appbar progress, and the switch between the
 * content and success panels.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.alertview.AlertView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding3.widget.textChanges
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ChoosePhotoAdapter
import com.dralavex.smart.parking.adapter.FeedbackOrderAdapter
import com.dralavex.smart.parking.client.model.ApiMemberFeedbackSaveVO
import com.dralavex.smart.parking.client.model.ApiParkingRecordBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.prettyDateOnlyFormat
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.viewmodel.FeedbackViewModel
import com.dralavex.smart.parking.views.Appbar
import com.dralavex.smart.parking.views.WrapContentViewPager
import com.yizisu.basemvvm.utils.toast

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * 意见反馈
 */
class FeedbackActivity : BaseActivity() {

    /**
     * viewModel and type must be assigned before initView, because initView branches on type and
     * may call loadParkingRecordDetail; LiveData replays its latest value to initEvent's later
     * observer, so an early result still reaches initOrders.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advice)
        viewModel = initViewModel(FeedbackViewModel::class.java)
        val type = intent.getIntExtra(EXTRA_TYPE, TYPE_NORMAL)
        this.type = type
        findViewById<Appbar>(R.id.appbar).setAppbarTitle(if (type == TYPE_ORDER) "订单申诉" else "意见反馈")
        // Null when the caller passed no order code, as with the default launch.
        orderCode = intent.getStringExtra(EXTRA_ORDER_CODE)
        initView()
        initEvent()
        initData()
    }


    /**
     * 被选中的图片
     */
    private var localMedias = ArrayList<LocalMedia>()

    /**
     * Holds photo paths plus one empty-string entry that acts as the "add photo" cell.
     */
    private lateinit var chooseAdapter: ChoosePhotoAdapter

    private lateinit var timePicker: TimePickerView
    /**
     * Set to today and updated by the picker, but commitFeedback never copies it into the request.
     */
    private lateinit var queryDate: Date

    private lateinit var viewModel: FeedbackViewModel
    /**
     * Only TYPE_NORMAL or TYPE_ORDER are compared elsewhere; it also goes into the request's type
     * field unchanged.
     */
    private var type = TYPE_NORMAL

    /**
     * 订单编号
     */
    private var orderCode: String? = null

    private fun initEvent() {
        viewModel.envSendFeedback.observe(this, Observer { onSendFeedback(it) })
        viewModel.parkingRecord.observe(this, Observer {
            it?.data?.let {
                initOrders(it)
            }
        })
    }

    /**
     * The pager adapter takes a list, so the single record is wrapped in a one-item list.
     */
    private fun initOrders(apiParkingRecordBO: ApiParkingRecordBO) {
        findViewById<WrapContentViewPager>(R.id.view_pager_orders).adapter = FeedbackOrderAdapter(this, arrayListOf(apiParkingRecordBO))
    }

    /**
     * LOADING disables commit and shows progress; ERROR re-enables commit and shows the server
     * message in a dialog so the user can retry; SUCCESS leaves commit disabled because the whole
     * content panel is hidden.
     */
    private fun onSendFeedback(it: Resource<Any>?) {
        it?.let {
            when (it.status) {
                Status.SUCCESS -> {
                    findViewById<Appbar>(R.id.appbar).hideProgress()
                    findViewById<LinearLayout>(R.id.ll_success).visible()
                    findViewById<LinearLayout>(R.id.ll_content).gone()
                }
                Status.ERROR -> {
                    findViewById<Button>(R.id.btn_commit).isEnabled = true
                    findViewById<Appbar>(R.id.appbar).hideProgress()
                    // 错误
                    AlertView.Builder()
                        .setStyle(AlertView.Style.Alert)
                        .setContext(this@FeedbackActivity)
                        .setTitle("错误")
                        .setMessage(it.message)
                        .setCancelText("取消")
                        .build().show()
                }
                Status.LOADING -> {
                    findViewById<Button>(R.id.btn_commit).isEnabled = false
                    findViewById<Appbar>(R.id.appbar).showProgress()
                }
            }
        }
    }

    /**
     * Replaces the phone text cached by initClickEvents once the server answers; a blank answer
     * shows a placeholder instead of an empty field.
     */
    private fun initData() {
        viewModel.serverPhoneLiveData.observe(this, Observer { if (it != null) {
            if (it.toString().isBlank()) {
                findViewById<TextView>(R.id.tv_mobile).text = "暂无"
            } else {
                findViewById<TextView>(R.id.tv_mobile).text = it.toString()
            }
        } })
        viewModel.getServerPhone()
    }

    /**
     * The date row is hidden in both modes, and only order mode shows the order pager and loads
     * its record.
     */
    private fun initView() {
        if (type == TYPE_NORMAL) {
            findViewById<FrameLayout>(R.id.fl_select_query_date).gone()
            findViewById<WrapContentViewPager>(R.id.view_pager_orders).gone()
        } else {
            findViewById<FrameLayout>(R.id.fl_select_query_date).gone()
            findViewById<WrapContentViewPager>(R.id.view_pager_orders).visible()
            viewModel.loadParkingRecordDetail(orderCode)
        }
        initClickEvents()
        initPhotoSelector()
        initTimePicker()
        // Every edit rewrites the counter, e.g. 12 typed characters show "(12/300)"; the
        // subscription goes into disposables so it ends with the activity.
        findViewById<EditText>(R.id.edt_content).textChanges().subscribe {
            findViewById<TextView>(R.id.txt_contentSize).text = "(${it.length}/300)"
        }.addTo(disposables)
    }

    /**
     * Range runs from ten years before today up to today, and the flags show only year, month and
     * day wheels.
     */
    private fun initTimePicker() {

        var startDate = Calendar.getInstance()
        startDate.add(Calendar.YEAR, -10)
        var selectedDate = Calendar.getInstance()

        queryDate = selectedDate.time
        findViewById<TextView>(R.id.tv_query_date).text = queryDate.prettyDateOnlyFormat()

        timePicker = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            findViewById<TextView>(R.id.tv_query_date).text = date.prettyDateOnlyFormat()
            queryDate = date
        })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setTitleSize(20)
            .setOutSideCancelable(false)
            .isCyclic(false)
            .setBgColor(0xffffffff.toInt())
            .setDate(selectedDate)
            .setRangDate(startDate, selectedDate)
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .isDialog(true)
            .setTextColorCenter(0xff909090.toInt())
            .setTextColorOut(0xffe2e2e2.toInt())
            .build()

        // The dialog container is made full width and pinned to the bottom so the picker slides up
        // like a bottom sheet.
        var mDialog = timePicker.getDialog()
        var params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        timePicker.getDialogContainerLayout()?.setLayoutParams(params)
        mDialog.window?.apply {
            setWindowAnimations(R.style.picker_view_slide_anim)   //修改动画样式
            setGravity(Gravity.BOTTOM);   //改成Bottom,底部显示
            setDimAmount(0.1f)
        }
    }

    /**
     * Four columns match MAX_PHOTOS_COUNTS, so a full selection fits in one row.
     */
    private fun initPhotoSelector() {
        val rcvChoice = findViewById<RecyclerView>(R.id.rcv_photos)
        rcvChoice.layoutManager = GridLayoutManager(rcvChoice.context, 4)
        chooseAdapter = ChoosePhotoAdapter()
        rcvChoice.adapter = chooseAdapter
        // The initial empty entry is the add cell shown before any photo is chosen.
        chooseAdapter.addData("")
        // Both branches reopen the gallery, so tapping a photo or the add cell re-edits the whole
        // selection.
        chooseAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = chooseAdapter.getItem(position)
            item?.let {
                if (it.isEmpty()) {
                    selectPhoto(position)
                } else {
                    selectPhoto(position)
                }
            }
        }
    }

    /**
     * @description: 初始化所有点击事件
     */
    private fun initClickEvents() {
        // Initial value from preferences; initData later overwrites it with the server number.
        findViewById<TextView>(R.id.tv_mobile).text = SPUtils.getInstance().getString("CONTACTMOBILE")
        findViewById<Appbar>(R.id.appbar).tvRightText.antiQuickClick { FeedbackRecordActivity.launch(this@FeedbackActivity, type) }
        findViewById<Button>(R.id.btn_commit).antiQuickClick { commitFeedback() }
        findViewById<Button>(R.id.btn_return).antiQuickClick { finish() }
        findViewById<TextView>(R.id.tv_edit_date).antiQuickClick { timePicker.show() }
        // Dials only when the text looks like a mobile number, so the placeholder text is ignored.
        findViewById<TextView>(R.id.tv_mobile).antiQuickClick {
            if (RegexUtils.isMobileSimple(findViewById<TextView>(R.id.tv_mobile).text.toString()))
                PhoneUtils.dial(findViewById<TextView>(R.id.tv_mobile).text.toString())
        }
    }

    /**
     * @description: 选择图片
     */
    private fun selectPhoto(position: Int) {
        // position is not used: the gallery opens with the current localMedias preselected, and
        // the new full selection returns in onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMedia(localMedias)
            .maxSelectNum(MAX_PHOTOS_COUNTS)
            .minSelectNum(1)
            .selectionMode(PictureConfig.MULTIPLE)
            .isCamera(true)
            .compress(true).forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * 提交意见反馈
     */
    private fun commitFeedback() {
        // Checks run in order: trimmed text must be non-empty, then at least one photo must be
        // selected; either failure shows a toast and sends nothing.
        val contentValue = findViewById<EditText>(R.id.edt_content).text.toString().trim()
        val vo = ApiMemberFeedbackSaveVO()
        vo.pictureList = arrayListOf()
        if (TextUtils.isEmpty(contentValue)) {
            Toast.makeText(this, "内容不可为空", Toast.LENGTH_SHORT).show()
            return
        }
        vo.content(contentValue)
        // A cropped image's cutPath takes precedence over its original path, matching the paths
        // shown in the grid.
        val medias = localMedias.map { if (it.isCut) it.cutPath else it.path }
        if (medias.isNullOrEmpty()) {
            toast("至少上传一张照片")
            return
        }
        vo.pictureList = medias
        vo.type = this.type
        vo.sourceType = 1
        vo.orderCode = orderCode
        // Each checked box appends its phrase on a new line, in box order; e.g. text "abc" with
        // boxes 1 and 3 checked becomes "abc", phrase 1 and phrase 3 on three lines.
        findViewById<CheckBox>(R.id.checkBox1)?.let {
            if (it.isChecked) {
                vo.content(vo.content + "\n支付不抬杆")
            }
        }
        findViewById<CheckBox>(R.id.checkBox2)?.let {
            if (it.isChecked) {
                vo.content(vo.content + "\nAPP不显示入场记录")
            }
        }
        findViewById<CheckBox>(R.id.checkBox3)?.let {
            if (it.isChecked) {
                vo.content(vo.content + "\n交现金出场又扣费")
            }
        }

        // The outcome arrives asynchronously through envSendFeedback and is handled by
        // onSendFeedback.
        viewModel.sendFeedback(vo)
    }

    /**
     * Cancelled picks return early, so the previous selection stays intact.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Replaces the selection instead of merging, because selectPhoto passed the old
            // selection in as preselected.
            localMedias = (PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>)
            var localList = ArrayList<String>(localMedias.size)
            localMedias.forEach {
                // 有裁剪结果时取裁剪后的路径
                localList.add(if (it.isCut) it.cutPath else it.path)
            }
            findViewById<TextView>(R.id.tv_photo_counts).text = "${localMedias.size}/$MAX_PHOTOS_COUNTS"
            // The add cell is re-appended only while fewer than four photos are shown: three
            // photos give four items, four photos give four items with no add cell.
            chooseAdapter.setNewData(localList)
            if (chooseAdapter.data.size < MAX_PHOTOS_COUNTS) {
                chooseAdapter.addData("")
            }
        }
    }

    /**
     * Performs the same panel swap as the SUCCESS branch of onSendFeedback.
     */
    fun setData() {
        findViewById<LinearLayout>(R.id.ll_success).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
    }

    companion object {
        /**
         * Caps the gallery selection and drives both the "n/4" label and whether the add cell
         * appears.
         */
        private const val MAX_PHOTOS_COUNTS = 4
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val EXTRA_ORDER_CODE = "EXTRA_ORDER_CODE"

        const val TYPE_NORMAL = 1
        const val TYPE_ORDER = 2

        /**
         * 启动到当前Activity
         *
         * @param context
         */
        fun launch(context: Context, type: Int? = TYPE_NORMAL, orderCode: String? = null) {
            // onCreate falls back to TYPE_NORMAL when EXTRA_TYPE is missing, and to a null order
            // code when EXTRA_ORDER_CODE is missing.
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_ORDER_CODE, orderCode)
            context.startActivity(intent)
        }
    }

}
