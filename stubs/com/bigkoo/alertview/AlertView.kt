// Stand-in for the AlertView library: a platform AlertDialog with title, message, buttons (destructive then others, positions 0..n) and cancel (-1).
package com.bigkoo.alertview

import android.app.AlertDialog
import android.content.Context

class AlertView(
    private val title: String?,
    private val msg: String?,
    private val cancel: String?,
    destructive: Array<String>?,
    others: Array<String>?,
    private val context: Context,
    private val style: Style,
    private val onItemClickListener: OnItemClickListener?
) {
    enum class Style { ActionSheet, Alert }

    private val buttons: List<String> = (destructive?.toList() ?: emptyList()) + (others?.toList() ?: emptyList())

    /**
     * Shows a platform AlertDialog, unlike the library, which draws its own view over the
     * activity.
     */
    fun show() {
        val b = AlertDialog.Builder(context).setTitle(title)
        val click = { position: Int -> onItemClickListener?.onItemClick(this, position); Unit }
        // Up to three Alert buttons go in order to positive, negative and neutral (two others plus
        // cancel give 0, 1, -1); otherwise they become a list.
        if (style == Style.Alert && buttons.size + (if (cancel != null) 1 else 0) <= 3) {
            b.setMessage(msg)
            val labels = buttons.mapIndexed { i, s -> i to s } + (if (cancel != null) listOf(-1 to cancel) else emptyList())
            labels.getOrNull(0)?.let { (p, s) -> b.setPositiveButton(s) { _, _ -> click(p) } }
            labels.getOrNull(1)?.let { (p, s) -> b.setNegativeButton(s) { _, _ -> click(p) } }
            labels.getOrNull(2)?.let { (p, s) -> b.setNeutralButton(s) { _, _ -> click(p) } }
        } else {
            if (title == null) b.setTitle(msg)
            b.setItems(buttons.toTypedArray()) { _, which -> click(which) }
            cancel?.let { b.setNegativeButton(it) { _, _ -> click(-1) } }
        }
        b.show()
    }

    class Builder {
        private var context: Context? = null
        private var title: String? = null
        private var message: String? = null
        private var cancelText: String? = null
        private var style = Style.Alert

        fun setContext(context: Context) = apply { this.context = context }
        fun setStyle(style: Style) = apply { this.style = style }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setMessage(message: String?) = apply { this.message = message }
        fun setCancelText(cancelText: String?) = apply { this.cancelText = cancelText }
        fun build() = AlertView(title, message, cancelText, null, null,
            context ?: throw IllegalStateException("AlertView.Builder needs a context"), style, null)
    }
}
