package com.dralavex.smart.parking.app

object Constants {
    /** Bill list type for all bills: no type filter (charge is 1, expense 2). */
    @JvmField
    val BILL_TYPE_ALL: Int? = null

    /** Booking record status labels; 20 is the paid, finished booking, 40 the refunded one. */
    @JvmField
    val BOOK_RECORD_STATUS: Map<Int?, String> = mapOf(10 to "预约中", 20 to "已完成", 30 to "已过期", 40 to "已取消")

    /** Parking order status labels; 5 and 20 are unpaid, 30 until 50 paid. */
    @JvmField
    val ORDER_STATUS: Map<Int?, String> = mapOf(5 to "待支付", 10 to "停车中", 20 to "欠费", 30 to "已支付", 40 to "已完成", 50 to "已退款")
}
