/*
 * Bill list entry that is either a header with a title, year and month, or an item wrapping one
 * member bill.
 */
package com.dralavex.smart.parking.vo

import com.chad.library.adapter.base.entity.SectionEntity
import com.dralavex.smart.parking.client.model.ApiMemberBillBO

class SectionBillVO : SectionEntity<ApiMemberBillBO> {
    var year: Int? = null
    var month: Int? = null

    constructor(isHeader: Boolean, header: String, year: Int?, month: Int?) : super(isHeader, header) {
        this.month = month
        this.year = year
    }

    /**
     * Item entries leave year and month null.
     */
    constructor(apiMemberBillBO: ApiMemberBillBO) : super(apiMemberBillBO)
}
