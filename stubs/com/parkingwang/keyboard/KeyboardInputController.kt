// Stand-in for the plate keyboard library's KeyboardInputController: ties an InputView to the keyboard and to a button that switches to new-energy plates.
package com.parkingwang.keyboard

import android.util.Log
import android.view.View
import com.parkingwang.keyboard.view.InputView

open class KeyboardInputController(private val inputView: InputView) {
    private var debug = false

    /** A button (or other view) that switches the plate type, told when the type changes. */
    interface LockTypeProxy {
        fun onNumberTypeChanged(isNewEnergyType: Boolean)
        fun setOnClickListener(listener: View.OnClickListener)
    }

    open class ButtonProxyImpl(private val view: View) : LockTypeProxy {
        override fun onNumberTypeChanged(isNewEnergyType: Boolean) {
            view.isSelected = isNewEnergyType
        }

        override fun setOnClickListener(listener: View.OnClickListener) = view.setOnClickListener(listener)
    }

    fun setDebugEnabled(enabled: Boolean): KeyboardInputController = apply { debug = enabled }

    fun bindLockTypeProxy(proxy: LockTypeProxy): KeyboardInputController = apply {
        proxy.setOnClickListener(View.OnClickListener {
            inputView.isNewEnergy = !inputView.isNewEnergy
            if (debug) Log.d("KeyboardInput", "new energy: ${inputView.isNewEnergy}")
        })
        inputView.onNumberTypeChanged = { proxy.onNumberTypeChanged(it) }
    }
}
