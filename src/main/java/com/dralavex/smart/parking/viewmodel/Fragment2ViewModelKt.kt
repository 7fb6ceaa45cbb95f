package com.dralavex.smart.parking.viewmodel

/**
 * This is a file-private log tag named after the Fragment2ViewModel class.
 */
private const val TAG = "Fragment2ViewModel"
