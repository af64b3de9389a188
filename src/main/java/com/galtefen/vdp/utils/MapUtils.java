package com.galtefen.vdp.utils;

import java.util.Map;

/**
 * Helpers on maps.
 */
public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** Same keys with equal values. */
    public static boolean equals(Map<?, ?> a, Map<?, ?> b) {
        return a.equals(b);
    }
}
