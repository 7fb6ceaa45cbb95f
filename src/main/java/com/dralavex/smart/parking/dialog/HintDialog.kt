/*
 * A dialog that shows a message with cancel and OK buttons, built on BaseDialog's layout, init and
 * click hooks. show() sets the message, OK label and listener before calling show(activity), so
 * initUi reads them from fields once the view exists. Later writes to message also update the text
 * on screen.
 */
package com.dralavex.smart.parking.dialog

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView

import com.dralavex.smart.mvvm.BaseDialog
import com.dralavex.smart.parking.R
import com.yizisu.basemvvm.utils.textFrom

class HintDialog : BaseDialog() {
    override fun getLayoutResOrView(): Any? {
        return R.layout.dialog_hint
    }

    /**
     * The setter also pushes the text into the live TextView. The safe call skips that when the
     * view holds no such id.
     */
    var message: CharSequence? = null
        set(value) {
            field = value
            view.findViewById<TextView>(R.id.hintMessageTv)?.text = value
        }

    private var okBtText: String? = null

    override fun initUi(savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.hintMessageTv).textFrom(message)
        // When null, the OK label keeps the text from the layout.
        okBtText?.let {
            view.findViewById<TextView>(R.id.hintOkTv).textFrom(it)
        }
    }

    companion object {
        fun show(activity: FragmentActivity?,msg: CharSequence?, okText : String ?= null,okListener: HintDialog.() -> Unit): HintDialog {
            val dialog = HintDialog()
            dialog.apply {
                message = msg
                okBtText = okText
                onOkClickListener = okListener
                show(activity)
            }
            return dialog
        }
    }

    override fun getClickView(): List<View>? {
        return listOf(view.findViewById<TextView>(R.id.hintCancelTv), view.findViewById<TextView>(R.id.hintOkTv))
    }

    var onOkClickListener : (HintDialog.()->Unit)? = null

    override fun onSingleClick(view: View) {
        super.onSingleClick(view)
        when(view){
            this.view.findViewById<TextView>(R.id.hintCancelTv) -> this.dismiss()
            this.view.findViewById<TextView>(R.id.hintOkTv) -> {
                // The dialog is passed as the receiver and is not dismissed here, so the listener
                // calls dismiss() itself if needed.
                onOkClickListener?.invoke(this)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }
}
