package com.lzy.okgo.callback;

// Stand-in for OkGo's StringCallback: the response body read as a String.

import android.util.Log;

import com.lzy.okgo.model.Response;

import okhttp3.ResponseBody;

public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }

    @Override
    public void onError(Response<String> response) {
        Log.w("OkGo", "request failed", response.getException());
    }
}
