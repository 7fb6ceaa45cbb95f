package com.dralavex.smart.parking.common

import com.dralavex.smart.parking.activity.RefreshActivity

/** A screen of a paged list: onRefreshStart loads the first page, PageKnife binds the pages. */
abstract class PageActivity : RefreshActivity()
