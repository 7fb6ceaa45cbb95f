/*
 * Works as a Toolbar that inflates its own layout into itself and wires up a back button, title,
 * progress frame, divider and right-hand text. It applies the progressVisible, dividerVisible,
 * titleText and rightText XML attributes during construction. Order matters: the first init block
 * inflates, then the property initializers look up the children, then the second init block
 * configures them. After construction, callers change the title and toggle the progress frame and
 * divider through the public methods.
 */
package com.dralavex.smart.parking.views

import android.app.Activity
import android.content.Context
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.visible

class Appbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        Toolbar(context, attrs, defStyleAttr) {

    init {
        // the layout has to be in place before the child views below are looked up
        View.inflate(context, R.layout.view_appbar, this)
    }

    /**
     * Kotlin runs property initializers and init blocks top to bottom, so these lookups see the
     * inflated layout; a missing id fails construction because these types are non-null.
     */
    val appbarBack: View = findViewById(R.id.appbar_back)
    val tvTitle: TextView = findViewById(R.id.appbar_title)
    val progressbar: FrameLayout = findViewById(R.id.appbar_progressbar)
    val divider:View = findViewById(R.id.appbar_divider)
    val tvRightText:TextView = findViewById(R.id.appbar_right_text)

    init {

        // Back only does something when the view's context is an Activity; with any other context
        // the click is ignored.
        appbarBack.setOnClickListener { (context as? Activity)?.onBackPressed() }

        // The last two arguments are 0, so these four attributes come only from the XML attributes
        // and the theme; progress and divider default to hidden.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.Appbar, 0, 0);
        try {
            val isProgressVisible = typedArray.getBoolean(R.styleable.Appbar_progressVisible, false)
            setProgressbarVisible(isProgressVisible)
            val isDividerVisible = typedArray.getBoolean(R.styleable.Appbar_dividerVisible, false)
            setDividerVisible(isDividerVisible)

            val str = typedArray.getString(R.styleable.Appbar_titleText)
            // Without titleText the title keeps whatever the layout gives it.
            if (str != null) {
                setAppbarTitle(str)
            }

            val rightText = typedArray.getString(R.styleable.Appbar_rightText)
            if(rightText != null){
                tvRightText.text = rightText
                tvRightText.visible()
            }else{
                // With no rightText the view is GONE, so it takes no space in the bar.
                tvRightText.gone()
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup above throws.
            typedArray.recycle();
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden frame leaves no gap; showProgress and hideProgress
     * set the same two states.
     */
    fun setProgressbarVisible(isProgressVisible: Boolean) {
        if (isProgressVisible) {
            progressbar.visibility = View.VISIBLE
        } else {
            progressbar.visibility = View.GONE
        }
    }

    fun setAppbarTitle(title: String) {
        tvTitle.text = title
    }

    fun setDividerVisible(isDividerVisible: Boolean){
        divider.visibility = if(isDividerVisible) View.VISIBLE else View.GONE
    }

    fun showProgress(){
        progressbar.visibility = View.VISIBLE
    }

    fun hideProgress(){
        progressbar.visibility = View.GONE
    }
}
