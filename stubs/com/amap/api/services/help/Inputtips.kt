// Stand-in for AMap's Inputtips (a remote place search): matches the keyword against Places.kt and hands the matches to the listener on the main thread (code 1000).
package com.amap.api.services.help

import android.content.Context
import android.os.Handler
import android.os.Looper

class Inputtips(context: Context, private val query: InputtipsQuery) {
    fun interface InputtipsListener {
        fun onGetInputtips(tips: List<Tip>?, code: Int)
    }

    private var listener: InputtipsListener? = null

    fun setInputtipsListener(listener: InputtipsListener?) {
        this.listener = listener
    }

    /**
     * Searches the fixed PLACES list on the calling thread, not AMap's servers in the background,
     * and always reports 1000.
     */
    fun requestInputtipsAsyn() {
        val tips = search()
        Handler(Looper.getMainLooper()).post { listener?.onGetInputtips(tips, SUCCESS) }
    }

    private fun search(): List<Tip> {
        val keyword = query.keyword?.trim().orEmpty()
        if (keyword.isEmpty()) return emptyList()
        val city = query.city?.trim()?.removeSuffix("市").orEmpty()
        return PLACES.filter { place ->
            (place.name.contains(keyword, true) || place.address.contains(keyword, true) || place.district.contains(keyword)) &&
                (!query.cityLimit || city.isEmpty() || place.city.contains(city))
        }.sortedBy { if (it.city.contains(city) && city.isNotEmpty()) 0 else 1 }.map { it.toTip() }
    }

    companion object {
        const val SUCCESS = 1000
    }
}
