package com.dralavex.smart.parking.api

/** The OAuth2 password grant's user name (the mobile number) and password (the verify code). */
data class AuthCredentials(val username: String, val password: String)
