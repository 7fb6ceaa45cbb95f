/*
 * Collects a user's identity verification (name, card number, and images of the card's front and
 * back) and submits it through VerifiedViewModel. initData asks the view model for any existing
 * card details, and the verifiedInfo observer either shows a pending panel or fills the form and
 * may lock it. Tapping either card image opens a single-image picker, and the request code chosen
 * there decides which side the returned path is stored under. The picker result, the downloaded
 * images and the submit button all write into the one shared verifiedBean, which uploadCardInfo
 * receives and whose outcome arrives through verifiedResult.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.luck.picture.lib.PictureSelector
import com.dralavex.smart.mvvm.BaseActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.bean.ApiRealNameAuthenticationBO
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.dialog.MessageDialog
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.utils.MyFileUtils
import com.dralavex.smart.parking.utils.PhotoUtils
import com.dralavex.smart.parking.viewmodel.VerifiedViewModel
import com.yizisu.basemvvm.utils.navigateTo
import com.yizisu.basemvvm.utils.setImageFromNet
import com.yizisu.basemvvm.utils.textFrom
import com.yizisu.basemvvm.utils.invisible
import kotlinx.android.synthetic.main.activity_verified.*

class VerifiedActivity : BaseActivity<VerifiedViewModel>() {

    // Single mutable holder for the form, kept for the activity's lifetime; image fields hold
    // local file paths that the picker or saveBitmap produced.
    private val verifiedBean = VerifiedBean()

    data class VerifiedBean(
        var name: String? = null,
        var cardNum: String? = null,
        var imageUrlFont: String? = null,
        var imageUrlBack: String? = null
    )

    // Only views in this list are routed to onSingleClick.
    override fun getClickView(): List<View>? {
        return listOf(
            upCardPicIv1,
            upCardPicIv2,
            btn_compile,
            txt_return,
            img_close
        )
    }

    override fun onSingleClick(view: View) {
        super.onSingleClick(view)
        when (view) {
            // REQUEST_FONT or REQUEST_BACK is passed to the picker so that onActivityResult can
            // tell which side the returned image belongs to.
            upCardPicIv1 -> {
                PhotoUtils.chooseSingle(this, REQUEST_FONT)
            }
            upCardPicIv2 -> {
                PhotoUtils.chooseSingle(this, REQUEST_BACK)
            }
            // Submits whatever the bean holds at that moment, so an image field is null if neither
            // a pick nor a download has filled it.
            btn_compile -> uploadVerifiedBean()
            txt_return, img_close -> onBackPressed()
        }
    }

    override fun getLayoutResOrView(): Any? {
        return R.layout.activity_verified
    }

    override fun initViewModel() {
        // A null resource is ignored through the early return. While an upload is loading, the
        // submit button is disabled so the bean cannot be sent twice, and it is re-enabled on both
        // success and error.
        mViewModel.verifiedResult.observe(this, Observer {
            when (it?.status ?: return@Observer) {
                Status.LOADING -> {
                    appbar.showProgress()
                    btn_compile.isEnabled = false
                }
                Status.SUCCESS -> {
                    appbar.hideProgress()
                    btn_compile.isEnabled = true
                    MessageDialog.show(
                        this,
                        "上传成功",
                        "我们将在7个工作日内审核完毕\n请耐心等待",
                        true
                    )
                }
                Status.ERROR -> {
                    appbar.hideProgress()
                    btn_compile.isEnabled = true
                    toastError(it)
                }
            }
        })
        // Same loading and button handling as verifiedResult, plus the bg overlay, which covers
        // the form only until the stored details arrive.
        mViewModel.verifiedInfo.observe(this, Observer {
            when (it?.status ?: return@Observer) {
                Status.LOADING -> {
                    bg.visible()
                    appbar.showProgress()
                    btn_compile.isEnabled = false
                }
                Status.SUCCESS -> {
                    bg.gone()
                    appbar.hideProgress()
                    btn_compile.isEnabled = true
                    showInfo(it.data)
                }
                Status.ERROR -> {
                    bg.gone()
                    appbar.hideProgress()
                    btn_compile.isEnabled = true
                    toastError(it)
                }
            }
        })
    }

    override fun initUi(savedInstanceState: Bundle?) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        mViewModel.detailCardInfo()
    }

    // Only RESULT_OK is handled, so a cancelled picker leaves both images unchanged. When the
    // image was cropped, the cropped file is used instead of the original path.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            setImageInView(
                if (selectList[0].isCut) {
                    selectList[0].cutPath
                } else {
                    selectList[0].path
                },
                requestCode
            )
        }
    }

    // requestCode selects the side. Any code other than the two constants is ignored.
    private fun setImageInView(fontImage: String?, requestCode: Int) {
        when (requestCode) {
            REQUEST_FONT -> {
                verifiedBean.imageUrlFont = fontImage
                upCardPicIv1?.setImageFromNet(fontImage)
            }
            REQUEST_BACK -> {
                verifiedBean.imageUrlBack = fontImage
                upCardPicIv2?.setImageFromNet(fontImage)
            }
        }
    }

    private fun downloadImageInView(fontImage: String?, requestCode: Int) {
        // The timestamp and the side give each download its own cache file, so neither reloading
        // nor the other side's download overwrites an earlier saved image.
        val fileName = MyFileUtils.getDiskCacheDir(this) + "/" + System.currentTimeMillis() + "_" + requestCode + ".jpg"
        // Returning true from both listener methods tells Glide the listener has handled the
        // result, so no target receives it and the listener sets the view itself.
        Glide.with(this).asBitmap().load(fontImage).addListener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean = true

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // The field is first set to the remote URL and then replaced by the local path
                // that saveBitmap returns. An upload after a successful download therefore sends a
                // local file, just like a freshly picked image.
                when (requestCode) {
                    REQUEST_FONT -> {
                        verifiedBean.imageUrlFont = fontImage
                        upCardPicIv1?.setImageBitmap(resource)
                        verifiedBean.imageUrlFont = MyFileUtils.saveBitmap(resource, fileName)
                    }
                    REQUEST_BACK -> {
                        verifiedBean.imageUrlBack = fontImage
                        upCardPicIv2?.setImageBitmap(resource)
                        verifiedBean.imageUrlBack = MyFileUtils.saveBitmap(resource, fileName)
                    }
                }
                return true
            }

        }).submit()
    }

    override fun onErrorByLiveData(errorMsg: String?, errorCode: Int) {
        super.onErrorByLiveData(errorMsg, errorCode)
        errorMsg?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    // The text is read at submit time, so edits after showInfo filled the fields are included.
    private fun uploadVerifiedBean() {
        verifiedBean.name = inputNameEt.text.toString()
        verifiedBean.cardNum = inputCardNumEt.text.toString()
        mViewModel.uploadCardInfo(verifiedBean)
    }

    private fun showInfo(data: ApiRealNameAuthenticationBO?) {
        // When examineState is 1, only the pending panel is shown and the submit button is hidden,
        // so the form is neither filled nor submittable.
        if (data?.examineState == 1) {//审核中
            authingLl.visible()
            btn_compile.invisible()
        } else {
            inputNameEt.setText(data?.name)
            inputCardNumEt.setText(data?.identityCarkNumber)
            // These calls only start the loads. The fields cleared just below are filled again by
            // the listener in downloadImageInView when each bitmap is ready.
            downloadImageInView(data?.identityCardFrontImg, REQUEST_FONT)
            downloadImageInView(data?.identityCardBackImg, REQUEST_BACK)
            verifiedBean.imageUrlFont = null
            verifiedBean.imageUrlBack = null
            // When authenticationType is 4, every input is disabled and submit is hidden, leaving
            // the form read-only. When it is 3, the form stays editable and the server's remark is
            // shown, or a fixed fallback text if the remark is null.
            if (data?.authenticationType == 4) {//认证成功
                appbar.tvTitle.textFrom("认证成功")
                inputNameEt.isEnabled = false
                inputNameEt.clearFocus()
                inputCardNumEt.isEnabled = false
                btn_compile.invisible()
                upCardPicIv1.isEnabled = false
                upCardPicIv2.isEnabled = false
            } else if (data?.authenticationType == 3) {//认证失败
                appbar.tvTitle.textFrom("认证失败")
                errorHintTv.visible()
                errorHintTv.textFrom(data?.remark ?: "无")
            }
        }
    }

    companion object {

        /**
         * These request codes are shared by the picker, onActivityResult and both image-setting
         * methods. They must stay distinct, or the two sides would overwrite each other.
         */
        const val REQUEST_FONT = 1001
        const val REQUEST_BACK = 1002

        /**
         * A null activity makes this a no-op.
         */
        fun start(activity: AppCompatActivity?) {
            activity?.navigateTo(VerifiedActivity::class.java)
        }
    }
}
