/*
 * Shows a layout or View as a dialog in two phases that share the gravity field. onCreateView
 * wraps the content in a new FrameLayout and settles its layout params, first defaulting to CENTER
 * and then applying the subclass hook. onStart later turns that gravity into the window's
 * placement. Between the two, onViewCreated runs the setup hooks in order.
 */
package com.dralavex.smart.mvvm

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dralavex.smart.parking.app.App
import com.dralavex.smart.parking.extension.antiQuickClick

/**
 * A dialog of the layout (or View) from [getLayoutResOrView], centred unless
 * [onRootViewLayoutParams] changes its layout params (e.g. gravity BOTTOM). Once its view exists it
 * runs [initUi], [initData] and binds [getClickView]. [getView] is never null: before the view
 * exists (or after) it is an empty placeholder, so lookups in it find nothing.
 */
abstract class BaseDialog : DialogFragment() {
    /**
     * Created on first use; getView returns it whenever the fragment has no view of its own.
     */
    private val placeholder by lazy { View(App.mContext) }
    /**
     * Written in onCreateView and read in onStart. It stays CENTER if onCreateView returned
     * without content.
     */
    private var gravity = Gravity.CENTER

    abstract fun getLayoutResOrView(): Any?

    abstract fun initUi(savedInstanceState: Bundle?)

    abstract fun initData(savedInstanceState: Bundle?)

    open fun getClickView(): List<View>? = null

    open fun onSingleClick(view: View) {}

    open fun onRootViewLayoutParams(lp: FrameLayout.LayoutParams) {}

    override fun getView(): View = super.getView() ?: placeholder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = FrameLayout(inflater.context)
        // A value that is neither an Int nor a View makes this return null, so no root is built
        // and onViewCreated is not called.
        val content = when (val c = getLayoutResOrView()) {
            is Int -> inflater.inflate(c, root, false)
            is View -> c
            else -> return null
        }
        // An inflated layout already carries FrameLayout params generated by root. The
        // WRAP_CONTENT fallback covers a passed-in View without FrameLayout params.
        val lp = content.layoutParams as? FrameLayout.LayoutParams
                ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // UNSPECIFIED_GRAVITY is -1, so content that sets no layout_gravity is centred before the
        // hook sees it.
        if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) lp.gravity = Gravity.CENTER
        onRootViewLayoutParams(lp)
        // Read after the hook, so onStart places the window with whatever gravity the subclass
        // chose.
        gravity = lp.gravity
        root.addView(content, lp)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi(savedInstanceState)
        initData(savedInstanceState)
        getClickView()?.forEach { v -> v.antiQuickClick { onSingleClick(it) } }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Full width and wrapped height; with gravity BOTTOM the window then sits against the
            // bottom edge of the screen.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(gravity)
        }
    }

    fun show(activity: FragmentActivity?) {
        // A null activity shows nothing; the subclass's simple name is the fragment tag.
        activity?.let { show(it.supportFragmentManager, javaClass.simpleName) }
    }
}
