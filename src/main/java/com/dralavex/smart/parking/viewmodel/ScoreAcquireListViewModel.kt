/*
 * Loads a paged list of score records, either earned or exchanged depending on type, and turns
 * each page into a list split into month sections for display. load picks the repository call from
 * type, runs the page through mapItems, and passes it with the refresh flag to invoke, which
 * targets scoreList.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiScoreBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.repository.PointsRepository
import com.dralavex.smart.parking.vo.SectionScoreVO

import java.util.Calendar

class ScoreAcquireListViewModel : PageViewModel() {
    private val scoreRepository = PointsRepository()

    /**
     * Chooses the source in load: 1 uses getScoreList, 2 uses getExchangeScoreList, and any other
     * value makes load do nothing because the chain starts from null.
     */
    var type = 1//1 获得积分 2 兑换积分


    private val _scoreAcquireList = MutableLiveData<PageResource<List<SectionScoreVO>>>()
    val scoreList: LiveData<PageResource<List<SectionScoreVO>>> get() = _scoreAcquireList

    override fun load(cursor: Long?, refresh: Boolean) {
        val single = when(type){
            1 -> {
                scoreRepository.getScoreList(cursor)
            }
            2 -> {
                scoreRepository.getExchangeScoreList(cursor)
            }
            else -> null
        }
        single?.map { mapItems(it) }
            ?.invoke(_scoreAcquireList, refresh)
    }


    private fun mapItems(oldItems: List<ApiScoreBO>): List<SectionScoreVO> {
        // Newest first by createTime, so records of the same month sit next to each other and
        // sections come out in descending date order.
        val sortedItems = oldItems.sortedWith(kotlin.Comparator { o1, o2 -> o2.createTime.compareTo(o1.createTime) })
        val items = mutableListOf<SectionScoreVO>()
        val instance = Calendar.getInstance()
        // -1 is never a month here (the values are 1 to 12 after the +1), so the first record
        // always opens a section.
        var lastMonth = -1
        var lastYear = -1
        for (item in sortedItems) {
            instance.time = item.createTime
            // Calendar.MONTH counts from 0, so January gives 0 and becomes 1.
            val curMonth = instance.get(Calendar.MONTH) + 1
            val curYear = instance.get(Calendar.YEAR)
            // A header is added whenever the month or year differs from the previous item's. March,
            // March, February gives "3月", item, item, "2月", item.
            if(curMonth != lastMonth || curYear != lastYear){
                items += SectionScoreVO(true, "${curMonth}月").apply {
                    month = curMonth
                    year = curYear
                }
                lastMonth = curMonth
                lastYear = curYear
            }
            items += SectionScoreVO(item)
        }
        return items
    }
}
