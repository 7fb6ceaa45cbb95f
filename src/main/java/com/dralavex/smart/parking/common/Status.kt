/*
 * The three states a Resource carries, which handlers branch on with when.
 */
package com.dralavex.smart.parking.common

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
