package com.dralavex.smart.parking.api;

/** Callback of the Call-based controllers: success gets the parsed body, failed a BaseBean. */
public interface MyCallBackListener {
    <T> void success(T baseBean);

    <T> void failed(T baseBean);
}
