package com.lzy.okgo.callback;

// Stand-in for OkGo's request callback: the body is converted on the network thread, the result
// is delivered on the main thread.

import com.lzy.okgo.model.Response;

/**
 * Unlike OkGo's Callback, this one has no onStart, onFinish or progress methods, so a callback
 * hears nothing before the request and gets no final call after onSuccess or onError.
 */
public interface Callback<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
