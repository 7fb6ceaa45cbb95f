/*
 * Pages through bills and turns each page into a sectioned list. load maps the repository result
 * through mapItems before invoke publishes it into _billList.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiMemberBillBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.vo.SectionBillVO
import java.util.ArrayList
import java.util.Calendar

class BillListViewModel : PageViewModel() {

    private val accountRepository = AccountRepository()

    var type: Int? = null

    private val _billList = MutableLiveData<PageResource<List<SectionBillVO>>>()
    val billList: LiveData<PageResource<List<SectionBillVO>>>
        get() = _billList

    override fun load(ltTime: Long?, isFirst: Boolean) {
        val single = accountRepository.getBillList(type, ltTime).map(::mapItems)
        invoke(single, _billList, isFirst)
    }

    // Sorts bills newest first and inserts a month header before each month's bills
    private fun mapItems(oldItems: List<ApiMemberBillBO>): List<SectionBillVO> {
        // An empty list has no elements, so returning it through the cast gives an empty section
        // list with no headers.
        if (oldItems.isEmpty()) return oldItems as List<SectionBillVO>
        val sortedItems = oldItems.sortedWith(Comparator { bo: ApiMemberBillBO, bo2: ApiMemberBillBO ->
            bo2.createTime.compareTo(bo.createTime)
        })
        val newItems = ArrayList<SectionBillVO>()
        // -1 matches no real month or year, so the first bill always gets a header.
        var lastMonth = -1
        var lastYear = -1
        val calendar = Calendar.getInstance()
        for (it in sortedItems) {
            calendar.time = it.createTime
            val month = calendar.get(Calendar.MONTH) + 1
            val year = calendar.get(Calendar.YEAR)
            // Checking the year as well keeps the same month of different years apart. For bills
            // sorted March, March, January the output is header 3月, two bills, header 1月, one
            // bill. Each page is mapped on its own, so a page that continues the previous page's
            // month starts with its own header.
            if (month != lastMonth || year != lastYear) {
                lastMonth = month
                lastYear = year
                newItems.add(SectionBillVO(true ,"${month}月", year, month))
            }
            newItems.add(SectionBillVO(it))
        }
        return newItems
    }



}
