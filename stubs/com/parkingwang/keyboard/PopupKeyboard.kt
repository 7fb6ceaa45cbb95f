// Stand-in for the plate keyboard library's PopupKeyboard: a key panel at the bottom of the activity that fills the attached InputView (provinces for the first cell, letters and digits after).
package com.parkingwang.keyboard

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.parkingwang.keyboard.view.InputView

class PopupKeyboard(private val context: Context) {
    private val panel = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.rgb(0xd1, 0xd5, 0xdb))
        visibility = View.GONE
        isClickable = true
    }
    private var inputView: InputView? = null
    private var provinceMode: Boolean? = null

    var controller: KeyboardInputController? = null
        private set

    fun attach(inputView: InputView, activity: Activity) {
        this.inputView = inputView
        controller = KeyboardInputController(inputView)
        (panel.parent as? ViewGroup)?.removeView(panel)
        activity.findViewById<ViewGroup>(android.R.id.content)?.addView(panel,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Only cell 0 gets province keys; every later cell gets the same letters and digits,
        // whereas the library's keyboard changes its keys for each position by plate rules.
        inputView.onFieldSelected = { show(it == 0) }
    }

    fun dismiss() {
        panel.visibility = View.GONE
    }

    private fun show(province: Boolean) {
        if (provinceMode != province) {
            provinceMode = province
            panel.removeAllViews()
            val keys = (if (province) PROVINCES else LETTERS_DIGITS).map { it.toString() } + listOf(DELETE, DONE)
            keys.chunked(10).forEach { row ->
                val line = LinearLayout(context)
                row.forEach { line.addView(key(it), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(2, 2, 2, 2) }) }
                repeat(10 - row.size) { line.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f)) }
                panel.addView(line)
            }
        }
        panel.visibility = View.VISIBLE
        panel.bringToFront()
    }

    private fun key(label: String) = TextView(context).apply {
        text = label
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.WHITE)
        val pad = (resources.displayMetrics.density * 10).toInt()
        setPadding(0, pad, 0, pad)
        setOnClickListener {
            when (label) {
                DELETE -> inputView?.delete()
                DONE -> dismiss()
                else -> inputView?.input(label)
            }
        }
    }

    companion object {
        private const val PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼"
        private const val LETTERS_DIGITS = "1234567890QWERTYUPASDFGHJKLZXCVBNM"
        private const val DELETE = "删除"
        private const val DONE = "完成"
    }
}
