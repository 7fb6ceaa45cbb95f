/*
 * Score list entry that is either a header with a title or an item wrapping one score.
 */
package com.dralavex.smart.parking.vo

import com.chad.library.adapter.base.entity.SectionEntity
import com.dralavex.smart.parking.client.model.ApiScoreBO

class SectionScoreVO: SectionEntity<ApiScoreBO> {

    /**
     * Neither constructor sets these, so they stay null until assigned.
     */
    var year: Int? = null
    var month: Int? = null

    constructor(isHeader: Boolean, header: String): super(isHeader, header)

    constructor(apiScoreBO: ApiScoreBO): super(apiScoreBO)


}
