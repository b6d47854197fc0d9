package com.lzy.okgo.interceptor;

// Stand-in for OkGo's HttpLoggingInterceptor: an OkHttp interceptor that logs each exchange to a
// java.util.logging Logger named by the tag, at the level set with setColorLevel.

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    /** How much of each exchange is printed. */
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long MAX_BODY = 64 * 1024;

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        if (level == null) {
            throw new NullPointerException("printLevel == null");
        }
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean bodies = level == Level.BODY;

        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (headers) {
            out.append('\n').append(request.headers());
        }
        RequestBody requestBody = request.body();
        if (bodies && requestBody != null && requestBody.contentLength() <= MAX_BODY) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            out.append('\n').append(buffer.readString(UTF8));
        }
        logger.log(colorLevel, out.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log(colorLevel, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1000000L;
        out = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url()).append(" (").append(ms).append("ms)");
        if (headers) {
            out.append('\n').append(response.headers());
        }
        if (bodies && response.body() != null) {
            out.append('\n').append(response.peekBody(MAX_BODY).string());
        }
        logger.log(colorLevel, out.toString());
        return response;
    }
}
