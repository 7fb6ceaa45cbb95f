// Stand-in for Android-PickerView's TimePickerBuilder: collects the options a TimePickerView uses.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(internal val context: Context, internal val listener: OnTimeSelectListener) {
    internal var type = booleanArrayOf(true, true, true, false, false, false)
    internal var titleSize = 18
    internal var outSideCancelable = true
    internal var bgColor = 0xffffffff.toInt()
    internal var date: Calendar? = null
    internal var startDate: Calendar? = null
    internal var endDate: Calendar? = null
    internal var textColorCenter = 0xff2a2a2a.toInt()
    internal var textColorOut = 0xffa8a8a8.toInt()

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setTitleSize(size: Int) = apply { titleSize = size }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    /** Date columns never wrap here, so this is accepted and has no effect. */
    fun isCyclic(cyclic: Boolean) = this
    fun setBgColor(color: Int) = apply { bgColor = color }
    fun setDate(date: Calendar?) = apply { this.date = date }
    fun setRangDate(start: Calendar?, end: Calendar?) = apply { startDate = start; endDate = end }
    /** Labels of the year..second columns; the platform picker draws its own. */
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) = this
    fun isCenterLabel(centerLabel: Boolean) = this
    /** The picker is always shown in a dialog here. */
    fun isDialog(dialog: Boolean) = this
    fun setTextColorCenter(color: Int) = apply { textColorCenter = color }
    fun setTextColorOut(color: Int) = apply { textColorOut = color }
    fun build() = TimePickerView(this)
}
