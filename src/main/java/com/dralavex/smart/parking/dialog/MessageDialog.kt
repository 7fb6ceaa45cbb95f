/*
 * A one-button dialog that shows a title and message passed in its arguments Bundle. show() writes
 * the three keys, and initUi and onSingleClick read them back, so the key strings must match in
 * both places. Fragment arguments are kept across recreation, so the text and the flag survive it.
 */
package com.dralavex.smart.parking.dialog

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView

import com.dralavex.smart.mvvm.BaseDialog
import com.dralavex.smart.parking.R
import com.yizisu.basemvvm.utils.textFrom

class MessageDialog : BaseDialog() {
    override fun getLayoutResOrView(): Any? {
        return R.layout.dialog_message
    }

    override fun initUi(savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.dialogTitleTv).textFrom(arguments?.getString("title"))
        view.findViewById<TextView>(R.id.dialogMessageTv).textFrom(arguments?.getString("message"))
    }

    override fun getClickView(): List<View>? {
        return listOf(view.findViewById<TextView>(R.id.dialogBackTv))
    }

    override fun onSingleClick(view: View) {
        super.onSingleClick(view)
        when(view){
            this.view.findViewById<TextView>(R.id.dialogBackTv) ->{
                dismiss()
                // This runs after dismiss(). With the flag set, closing the dialog also triggers
                // back on the host activity. Missing arguments compare as false.
                if(arguments?.getBoolean("isFinishWhenDismiss") == true){
                    activity?.onBackPressed()
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    companion object {
        fun show(
                appCompatActivity: AppCompatActivity?,
                title: String?,
                message: String?,
                isFinishWhenDismiss: Boolean = false
        ) {
            val dialog = MessageDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putBoolean("isFinishWhenDismiss", isFinishWhenDismiss)
            dialog.arguments = bundle
            dialog.show(appCompatActivity)
        }
    }

}
