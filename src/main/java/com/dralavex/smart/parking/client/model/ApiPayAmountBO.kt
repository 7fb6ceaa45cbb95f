package com.dralavex.smart.parking.client.model

import java.io.Serializable

open class ApiPayAmountBO : Serializable
