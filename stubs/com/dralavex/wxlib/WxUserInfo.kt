// Stand-in for the WeChat sign-in result: the ids and token a sign-in would yield (all null: no user).
package com.dralavex.wxlib

class WxUserInfo(
    var openid: String? = null,
    var unionid: String? = null,
    var accessToken: String? = null
)
