package com.baidu.mapapi.search.core;

// Stand-in for the Baidu map SDK's search result base: the error state of an answer.

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
