/*
 * Shows a full-width dialog at the bottom of the screen that lists map apps, each row visible only
 * when ProUtils reports that app is installed. A tap on a row closes the dialog and reports a
 * fixed index to the listener, while cancel only closes it.
 */
package com.dralavex.smart.parking.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.setVisible
import com.dralavex.smart.parking.utils.ProUtils
import kotlinx.android.synthetic.main.dialog_map_chance.*

/** Offers the installed map apps: 0 Baidu, 1 AMap. */
class MapChanceDialog(context: Context, private val listener: OnDialogClickListener) : Dialog(context) {
    interface OnDialogClickListener {
        fun onChooce(i: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_map_chance)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tv_baidu.setVisible(ProUtils.isBaiduMapInstalled())
        tv_amap.setVisible(ProUtils.isGdMapInstalled())
        tv_baidu.setOnClickListener { choose(0) }
        tv_amap.setOnClickListener { choose(1) }
        tv_cancel.setOnClickListener { dismiss() }
    }

    private fun choose(i: Int) {
        // The dialog is closed before the listener runs, so a listener that opens another screen
        // finds it already gone.
        dismiss()
        listener.onChooce(i)
    }
}
