// Place list the Inputtips stand-in searches (stands in for the remote place database): well-known spots of 杭州市.
package com.amap.api.services.help

import com.amap.api.services.core.LatLonPoint

internal class Place(val id: String, val name: String, val city: String, val district: String, val adcode: String,
                     val address: String, val latitude: Double, val longitude: Double) {
    fun toTip() = Tip(id, name, city + district, address, LatLonPoint(latitude, longitude), adcode)
}

/**
 * Holds only seventeen places, all in one city, where AMap searches a nationwide database; a
 * cityLimit query naming any other city finds nothing.
 */
internal val PLACES = listOf(
    Place("P001", "西湖", "杭州市", "西湖区", "330106", "龙井路1号", 30.2425, 120.1500),
    Place("P002", "武林广场", "杭州市", "拱墅区", "330105", "武林广场", 30.2718, 120.1637),
    Place("P003", "杭州大厦", "杭州市", "拱墅区", "330105", "武林广场1号", 30.2747, 120.1635),
    Place("P004", "西湖文化广场", "杭州市", "拱墅区", "330105", "中山北路", 30.2784, 120.1652),
    Place("P005", "杭州东站", "杭州市", "上城区", "330102", "天城路1号", 30.2906, 120.2126),
    Place("P006", "杭州站", "杭州市", "上城区", "330102", "环城东路1号", 30.2433, 120.1826),
    Place("P007", "湖滨步行街", "杭州市", "上城区", "330102", "东坡路", 30.2575, 120.1650),
    Place("P008", "龙翔桥", "杭州市", "上城区", "330102", "延安路", 30.2618, 120.1650),
    Place("P009", "河坊街", "杭州市", "上城区", "330102", "河坊街", 30.2448, 120.1687),
    Place("P010", "杭州市民中心", "杭州市", "上城区", "330102", "市民街", 30.2456, 120.2110),
    Place("P011", "黄龙体育中心", "杭州市", "西湖区", "330106", "黄龙路1号", 30.2670, 120.1366),
    Place("P012", "浙江大学玉泉校区", "杭州市", "西湖区", "330106", "浙大路38号", 30.2656, 120.1232),
    Place("P013", "灵隐寺", "杭州市", "西湖区", "330106", "法云弄1号", 30.2415, 120.0987),
    Place("P014", "城西银泰城", "杭州市", "拱墅区", "330105", "丰潭路380号", 30.2950, 120.1120),
    Place("P015", "杭州奥体中心", "杭州市", "滨江区", "330108", "飞虹路", 30.2296, 120.2298),
    Place("P016", "滨江区政府", "杭州市", "滨江区", "330108", "江汉路", 30.2084, 120.2115),
    Place("P017", "萧山国际机场", "杭州市", "萧山区", "330109", "机场大道", 30.2295, 120.4344)
)
