package com.dralavex.smart.parking.extension

import android.content.Context
import android.content.Intent
import com.dralavex.smart.parking.account.LoginActivity
import com.dralavex.smart.parking.utils.ProUtils

/**
 * True when the user is logged in; otherwise opens the login screen and returns false, so the
 * caller can stop (e.g. `if (!assertLogin()) return`).
 */
fun Context.assertLogin(): Boolean {
    if (ProUtils.isLogin()) return true
    startActivity(Intent(this, LoginActivity::class.java))
    return false
}

@JvmName("assertLoginOf")
fun assertLogin(context: Context): Boolean = context.assertLogin()
