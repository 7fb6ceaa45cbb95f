// Stand-in for the plate keyboard library's InputView: a row of plate cells (7, or 8 for new-energy plates) filled by PopupKeyboard; tapping a cell selects it.
package com.parkingwang.keyboard.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Here attrs only reach LinearLayout, and text size and cell look are fixed, unlike the library's
 * InputView, which reads its text size and cell drawable from its own XML attributes.
 */
class InputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val cells = List(8) { index ->
        TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTextColor(Color.BLACK)
            minHeight = (resources.displayMetrics.density * 44).toInt()
            setOnClickListener { select(index) }
        }
    }
    private var selected = -1

    internal var onFieldSelected: ((index: Int) -> Unit)? = null
    internal var onNumberTypeChanged: ((isNewEnergy: Boolean) -> Unit)? = null

    var isNewEnergy = false
        internal set(value) {
            if (field == value) return
            field = value
            cells[7].visibility = if (value) View.VISIBLE else View.GONE
            if (!value) cells[7].text = ""
            if (selected > maxLength - 1) select(maxLength - 1)
            onNumberTypeChanged?.invoke(value)
        }

    private val maxLength get() = if (isNewEnergy) 8 else 7

    /** The plate typed so far. */
    val number: String get() = cells.take(maxLength).joinToString("") { it.text }

    internal val selectedIndex get() = selected

    init {
        orientation = HORIZONTAL
        cells.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        cells[7].visibility = View.GONE
        refresh()
    }

    /** Fills the cells from the start of number (e.g. a province prefix); 8 characters switch to a new-energy plate. */
    fun updateNumber(number: String?) {
        val text = number.orEmpty().take(8)
        if (text.length == 8) isNewEnergy = true
        cells.forEachIndexed { i, cell -> cell.text = text.getOrNull(i)?.toString() ?: "" }
        refresh()
    }

    fun performFirstFieldView() = select(0)

    /** Selects the first empty cell, or the last cell when all are filled. */
    fun performLastPendingFieldView() {
        select(cells.take(maxLength).indexOfFirst { it.text.isEmpty() }.let { if (it < 0) maxLength - 1 else it })
    }

    internal fun input(text: String) {
        if (selected < 0) select(0)
        cells[selected].text = text
        if (selected < maxLength - 1) select(selected + 1) else refresh()
    }

    internal fun delete() {
        if (selected < 0) return
        if (cells[selected].text.isEmpty() && selected > 0) select(selected - 1)
        cells[selected].text = ""
        refresh()
    }

    private fun select(index: Int) {
        selected = index
        refresh()
        onFieldSelected?.invoke(index)
    }

    private fun refresh() {
        val density = resources.displayMetrics.density
        cells.forEachIndexed { i, cell ->
            cell.background = GradientDrawable().apply {
                setColor(Color.WHITE)
                setStroke(density.toInt().coerceAtLeast(1), if (i == selected) Color.rgb(0x05, 0x7d, 0xff) else Color.LTGRAY)
            }
        }
    }
}
