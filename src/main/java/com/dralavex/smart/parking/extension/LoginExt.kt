package com.dralavex.smart.parking.extension

import android.content.Context
import com.dralavex.smart.parking.utils.ProUtils

/**
 * True when the user is logged in; otherwise opens the login screen and returns false, so the
 * caller can stop (e.g. `if (!assertLogin()) return`).
 */
fun Context.assertLogin(): Boolean {
    if (ProUtils.isLogin()) return true
    // TODO(uibase): start com.dralavex.smart.parking.account.LoginActivity here once it exists:
    //  startActivity(Intent(this, LoginActivity::class.java))
    return false
}

@JvmName("assertLoginOf")
fun assertLogin(context: Context): Boolean = context.assertLogin()
