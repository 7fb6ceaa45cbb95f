/*
 * Immutable bundle of the home screen's banners, parks and adverts as API models.
 */
package com.dralavex.smart.parking.vo

import com.dralavex.smart.parking.client.model.ApiAdvertBO
import com.dralavex.smart.parking.client.model.ApiBannerBO
import com.dralavex.smart.parking.client.model.ApiParkBO

data class HomeVO(
    val banners: List<ApiBannerBO>,
    val parks: List<ApiParkBO>,
    val adverts: List<ApiAdvertBO>
)
