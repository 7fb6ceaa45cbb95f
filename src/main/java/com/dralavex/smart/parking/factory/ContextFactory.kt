/*
 * Returns the application-wide Context held in App.mContext through a companion accessor, so
 * callers need no instance.
 */
package com.dralavex.smart.parking.factory

import android.content.Context

import com.dralavex.smart.parking.app.App

class ContextFactory {

    companion object {
        fun getContext(): Context {
            return App.mContext
        }
    }

}
