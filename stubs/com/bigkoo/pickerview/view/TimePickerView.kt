// Stand-in for Android-PickerView's TimePickerView: a dialog with the platform DatePicker (and TimePicker when hours/minutes are asked for), confirm/cancel, reporting the date to the listener.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView(private val builder: TimePickerBuilder) {
    private val context = builder.context
    private val dialog = Dialog(context)
    private val container = LinearLayout(context)
    private val datePicker = DatePicker(context)
    private val timePicker = TimePicker(context)

    init {
        val cal = builder.date ?: Calendar.getInstance()
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null)
        builder.startDate?.let { datePicker.minDate = it.timeInMillis }
        builder.endDate?.let { datePicker.maxDate = it.timeInMillis }
        timePicker.setIs24HourView(true)
        timePicker.currentHour = cal.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = cal.get(Calendar.MINUTE)

        container.orientation = LinearLayout.VERTICAL
        container.setBackgroundColor(builder.bgColor)
        val bar = LinearLayout(context)
        bar.addView(button("取消") { dismiss() })
        bar.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
        bar.addView(button("确定") { confirm(it) })
        container.addView(bar)
        container.addView(datePicker)
        // Only the hour and minute flags are read: the date picker always shows and seconds are
        // never offered, so confirm reports zero seconds, whereas the library shows exactly the
        // columns whose flags are true.
        if (builder.type.size > 4 && (builder.type[3] || builder.type[4])) container.addView(timePicker)

        val root = FrameLayout(context)
        root.addView(container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable)
    }

    private fun button(text: String, onClick: (View) -> Unit) = TextView(context).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleSize * 0.8f)
        setTextColor(Color.rgb(0x05, 0x7d, 0xff))
        val pad = (resources.displayMetrics.density * 12).toInt()
        setPadding(pad, pad, pad, pad)
        setOnClickListener { onClick(it) }
    }

    private fun confirm(v: View) {
        val cal = Calendar.getInstance()
        cal.clear()
        val withTime = timePicker.parent != null
        cal.set(datePicker.year, datePicker.month, datePicker.dayOfMonth,
            if (withTime) timePicker.currentHour else 0, if (withTime) timePicker.currentMinute else 0, 0)
        builder.listener.onTimeSelect(cal.time, v)
        dismiss()
    }

    fun getDialog(): Dialog = dialog

    /** The view holding the picker; its LayoutParams are FrameLayout.LayoutParams. */
    fun getDialogContainerLayout(): ViewGroup? = container

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
