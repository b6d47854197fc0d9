/*
 * Null-tolerant emptiness check for maps, so callers need no separate null test.
 */
package com.privenex.parent.utils;

import java.util.Map;

public class MapUtils {

    /** True for null or an empty map. */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
