/*
 * Declares an empty view model for a discount screen, with no state or methods.
 */
package com.dralavex.smart.parking.viewmodel

import com.dralavex.smart.parking.common.BaseViewModel

class DiscountViewModel : BaseViewModel() {

}
