/*
 * Shows confirm/cancel alert dialogs built with AlertView and runs the given callback only when
 * the confirm button is chosen. The shorter overload fills in a fixed default title and delegates
 * to the titled one.
 */
package com.dralavex.smart.parking.factory

import android.content.Context

import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.dralavex.smart.parking.R

object DialogFactory {
    fun confirm(context: Context, msg: String, confirm: () -> Unit) {
        confirm(context, "温馨提示", msg, confirm)
    }

    fun confirm(context: Context, title: String, msg: String, confirm: () -> Unit) {
        // The button array lists confirm before cancel, and that order is what makes position 0 in
        // the listener mean confirm.
        AlertView(title, msg,
            null, arrayOf(context.getString(
            R.string.dialog_confirm),
            context.getString(R.string.dialog_cancel)), null,
            context, AlertView.Style.Alert, object : OnItemClickListener {
                override fun onItemClick(o: Any, position: Int) {
                    // Only the first button (confirm) triggers the callback
                    if (position == 0) {
                        confirm()
                    }
                }
            }).show()
    }
}
