package com.lzy.okgo.request;

// Stand-in for OkGo's DeleteRequest: DELETE with the params form-encoded in the body.

public class DeleteRequest<T> extends Request<T, DeleteRequest<T>> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder method(okhttp3.Request.Builder builder) {
        return builder.delete(formBody());
    }
}
