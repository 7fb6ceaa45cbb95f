package com.dralavex.smart.parking.bean

import java.io.Serializable

class ListResponseOfApiInvoiceOrderBean : Serializable
