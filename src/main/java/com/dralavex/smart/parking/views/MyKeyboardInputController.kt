package com.dralavex.smart.parking.views

import android.view.View
import com.parkingwang.keyboard.KeyboardInputController
import com.parkingwang.keyboard.view.InputView

/** The plate keyboard's controller, with the proxy that ties a plain view to the new-energy switch. */
open class MyKeyboardInputController(inputView: InputView) : KeyboardInputController(inputView) {
    /** The view switches the plate type when tapped and is selected while the type is new-energy. */
    open class ButtonProxyImpl(private val view: View) : KeyboardInputController.LockTypeProxy {
        override fun onNumberTypeChanged(isNewEnergyType: Boolean) {
            view.isSelected = isNewEnergyType
        }

        override fun setOnClickListener(listener: View.OnClickListener) = view.setOnClickListener(listener)
    }
}
