/*
 * Null-tolerant emptiness check for lists, so callers need no separate null test.
 */
package com.privenex.parent.utils;

import java.util.List;

public class ListUtils {

    /** True for null or an empty list. */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
