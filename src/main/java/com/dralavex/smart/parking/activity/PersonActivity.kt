/*
 * Edits the member's profile: avatar, nickname, sex and birthday. Each editor sends one change
 * through PersonViewModel or ModifyNameViewModel. Every change result goes to onModified, which
 * reloads the profile; the userInfo observer then redraws the screen and updates the cached
 * userInfo. The avatar path comes back through onActivityResult from the picture picker started
 * with REQUEST_AVATAR.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.handleResource
import com.dralavex.smart.parking.extension.prettyDateOnlyFormat
import com.dralavex.smart.parking.utils.PhotoUtils
import com.dralavex.smart.parking.viewmodel.ModifyNameViewModel
import com.dralavex.smart.parking.viewmodel.PersonViewModel
import com.luck.picture.lib.PictureSelector
import com.yizisu.basemvvm.utils.setImageFromNet
import kotlinx.android.synthetic.main.activity_person.*
import java.util.Calendar

/** The member's avatar, nickname, sex and birthday; each change is saved at once and shown reloaded. */
class PersonActivity : BaseActivity() {

    private lateinit var viewModel: PersonViewModel
    private lateinit var nameViewModel: ModifyNameViewModel
    /**
     * Holds the last loaded profile, which seeds the name dialog and the date picker; it is null
     * before the first load.
     */
    private var userInfo: ApiUserInfoBO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person)
        viewModel = initViewModel(PersonViewModel::class.java)
        nameViewModel = initViewModel(ModifyNameViewModel::class.java)
        viewModel.userInfo.observe(this, Observer { handleResource(it, appbar) { info -> showInfo(info) } })
        viewModel.envModifyAvatar.observe(this, Observer { onModified(it) })
        viewModel.envModifyInfo.observe(this, Observer { onModified(it) })
        nameViewModel.envModifyNickName.observe(this, Observer { onModified(it) })
        rl_avatar.antiQuickClick { PhotoUtils.chooseSingle(this, REQUEST_AVATAR, true) }
        rl_name.antiQuickClick { editName() }
        rl_sex.antiQuickClick { chooseSex() }
        rl_birthday.antiQuickClick { chooseBirthday() }
        viewModel.loadUserInfo()
    }

    /**
     * Accepts any result type. The block it gives handleResource reloads the profile, so the
     * screen shows the values loaded after the change rather than the edited ones.
     */
    private fun <T> onModified(resource: Resource<T>?) = handleResource(resource, appbar) { viewModel.loadUserInfo() }

    private fun showInfo(info: ApiUserInfoBO?) {
        userInfo = info
        // Without a path the previous avatar image stays.
        if (info?.headImgPath != null) iv_avatar.setImageFromNet(info.headImgPath)
        tv_name.text = info?.nickname
        // A value of 1 shows 男 and 2 shows 女; any other value, or null, shows blank.
        tv_sex.text = when (info?.sex) { 1 -> "男"; 2 -> "女"; else -> "" }
        tv_birthday.text = info?.birthdate.prettyDateOnlyFormat()
    }

    private fun editName() {
        // The input starts filled with the current nickname.
        val input = EditText(this).apply { setText(userInfo?.nickname) }
        AlertDialog.Builder(this).setTitle(R.string.person_name).setView(input)
            .setPositiveButton(R.string.dialog_confirm) { _, _ ->
                input.text.toString().trim().takeIf { it.isNotEmpty() }?.let { nameViewModel.modifyNickName(it) }
            }
            .setNegativeButton(R.string.dialog_cancel, null).show()
    }

    private fun chooseSex() {
        AlertView(null, null, getString(R.string.dialog_cancel), null, arrayOf("男", "女"), this, AlertView.Style.ActionSheet,
            object : OnItemClickListener {
                override fun onItemClick(o: Any, position: Int) {
                    // The items are 男 then 女, so position 0 sends sex 1 and position 1 sends sex
                    // 2, matching showInfo. Only the sex argument is set, and negative positions
                    // send nothing.
                    if (position >= 0) viewModel.modifyInfo(null, position + 1, null)
                }
            }).show()
    }

    private fun chooseBirthday() {
        // Starts at the stored birthday or, without one, at today.
        val date = Calendar.getInstance().apply { userInfo?.birthdate?.let { time = it } }
        // Only year, month and day can be picked. The range runs from 1 January 1900 (month index
        // 0) to the current moment.
        TimePickerBuilder(this, OnTimeSelectListener { picked, _ -> viewModel.modifyInfo(picked, null, null) })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setDate(date)
            .setRangDate(Calendar.getInstance().apply { set(1900, 0, 1) }, Calendar.getInstance())
            .build().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are ignored.
        if (requestCode != REQUEST_AVATAR || resultCode != Activity.RESULT_OK) return
        val media = PictureSelector.obtainMultipleResult(data).firstOrNull() ?: return
        // Only the first result is used, and a cropped image sends its crop path instead of the
        // original.
        viewModel.modifyAvatar(if (media.isCut) media.cutPath else media.path)
    }

    companion object {
        private const val REQUEST_AVATAR = 1001
    }
}
