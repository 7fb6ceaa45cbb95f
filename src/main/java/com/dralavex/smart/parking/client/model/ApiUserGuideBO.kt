/*
 * Serializable title and content pair, both non-null and empty by default.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiUserGuideBO : Serializable {
    var title: String = ""
    var content: String = ""
}
