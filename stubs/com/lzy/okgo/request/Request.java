package com.lzy.okgo.request;

// Stand-in for OkGo's request base: url, tag and form params, sent through OkHttp's client from
// OkGo.getInstance(); the Callback is answered on the main thread.

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.CacheControl;
import okhttp3.FormBody;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return (R) this;
    }

    /** The params as an application/x-www-form-urlencoded body. */
    protected FormBody formBody() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        return form.build();
    }

    /** The OkHttp request for this method (POST, DELETE). */
    protected abstract okhttp3.Request.Builder method(okhttp3.Request.Builder builder);

    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        if (okGo.getCacheMode() == CacheMode.NO_CACHE) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        Call call = okGo.getOkHttpClient().newCall(method(builder).build());
        call.enqueue(new okhttp3.Callback() {
            private int retries = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retries < okGo.getRetryCount()) {
                    retries++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(callback, Response.<T>error(null, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T body;
                try {
                    body = callback.convertResponse(response);
                } catch (Throwable t) {
                    deliver(callback, Response.<T>error(null, t), false);
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    deliver(callback, Response.success(body), true);
                } else {
                    deliver(callback, Response.error(body,
                            new IOException("HTTP " + response.code() + " " + response.message())), false);
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final boolean success) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
