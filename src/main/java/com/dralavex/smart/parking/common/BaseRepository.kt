package com.dralavex.smart.parking.common

import com.yizisu.basemvvm.mvvm.MvvmModel

/** Base of the repositories; a view model may keep one in its modelList. */
open class BaseRepository : MvvmModel()
