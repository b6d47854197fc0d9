package com.lzy.okgo.cache;

// Stand-in for OkGo's cache modes: only NO_CACHE is used (every request goes to the network).

public enum CacheMode {
    /**
     * NO_CACHE is the only mode in this stub, whereas OkGo also has modes that read its cache,
     * such as FIRST_CACHE_THEN_REQUEST.
     */
    NO_CACHE
}
