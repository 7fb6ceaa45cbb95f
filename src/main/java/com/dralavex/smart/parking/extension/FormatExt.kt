package com.dralavex.smart.parking.extension

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date in the given pattern, "" for null. */
fun Date?.prettyFormat(pattern: String): String =
        if (this == null) "" else SimpleDateFormat(pattern, Locale.CHINA).format(this)

/** e.g. "2019-05-01 08:30:00". */
fun Date?.prettyFullFormat(): String = prettyFormat("yyyy-MM-dd HH:mm:ss")

@JvmName("prettyFullFormatOf")
fun prettyFullFormat(date: Date?): String = date.prettyFullFormat()

/** e.g. "2019-05-01". */
fun Date?.prettyDateOnlyFormat(): String = prettyFormat("yyyy-MM-dd")

@JvmName("prettyDateOnlyFormatOf")
fun prettyDateOnlyFormat(date: Date?): String = date.prettyDateOnlyFormat()

/** Milliseconds as a clock, e.g. 899000 -> "00:14:59". */
fun Long.prettyDuration(): String {
    val s = this / 1000
    return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
}

/** Milliseconds in hours and minutes, e.g. 5400000 -> "1小时30分钟", 600000 -> "10分钟". */
fun Long.prettyDurationChinese(): String {
    val minutes = this / 60000
    return if (minutes >= 60) "${minutes / 60}小时${minutes % 60}分钟" else "${minutes}分钟"
}

/** Milliseconds down to seconds, leading zero units left out, e.g. "1天2小时3分钟4秒", "5分钟0秒". */
fun Long.prettyFullDurationChinese(): String {
    val s = this / 1000
    val units = listOf(s / 86400 to "天", s / 3600 % 24 to "小时", s / 60 % 60 to "分钟", s % 60 to "秒")
    return units.dropWhile { it.first == 0L && it.second != "秒" }.joinToString("") { "${it.first}${it.second}" }
}

/** Two decimals, e.g. 12.5 -> "12.50"; null -> "0.00". */
fun BigDecimal?.prettyPriceFormat(): String = (this ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString()

@JvmName("prettyPriceFormatOf")
fun prettyPriceFormat(price: BigDecimal?): String = price.prettyPriceFormat()

/** e.g. "¥12.50". */
fun BigDecimal?.prettyPriceWithCurrencySign(): String = "¥" + prettyPriceFormat()

@JvmName("prettyPriceWithCurrencySignOf")
fun prettyPriceWithCurrencySign(price: BigDecimal?): String = price.prettyPriceWithCurrencySign()

/** True for null and for any zero (0, 0.00). */
fun BigDecimal?.isZero(): Boolean = this == null || signum() == 0

/** A mainland mobile number: 11 digits starting with 1. */
fun String.isValidPhone(): Boolean = matches(Regex("^1\\d{10}$"))

/** Hides the middle four digits of an 11-digit number, e.g. "138****5678"; other text stays as is. */
fun String.maskPhone(): String = if (length == 11) replaceRange(3, 7, "****") else this
