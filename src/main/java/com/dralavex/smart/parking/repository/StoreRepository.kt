/*
 * Keeps serializable values in the blankj disk cache by key and reads the last chosen area from
 * SPUtils preferences.
 */
package com.dralavex.smart.parking.repository

import android.content.Context

import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.dralavex.smart.parking.vo.AreaVO

import java.io.Serializable

class StoreRepository {

    fun save(key: String, o: Serializable) =
            CacheDiskUtils.getInstance().put(key, o)

    /**
     * The cast to T is unchecked, so a stored value of another type fails only where the caller
     * uses it.
     */
    fun <T> get(key: String): T? =
            CacheDiskUtils.getInstance().getSerializable(key) as T?

    fun clear(key: String) {
        CacheDiskUtils.getInstance().remove(key)
    }

    private fun context(): Context = Utils.getApp()

    fun loadCacheArea(): AreaVO {
        // branchId is -1 when no area has been saved.
        val branchId = SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID", -1L)
        val areaName = SPUtils.getInstance().getString("KEY_HISTORY_AREA_NAME")
        val cityName = SPUtils.getInstance().getString("KEY_HISTORY_CITY_NAME")
        return AreaVO(branchId, areaName, cityName)
    }

}
