package com.lzy.okgo.request;

// Stand-in for OkGo's PostRequest: POST with the params form-encoded.

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder method(okhttp3.Request.Builder builder) {
        return builder.post(formBody());
    }
}
