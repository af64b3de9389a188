package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers on collections.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** A list of the elements, each checked to be of the given type. */
    public static <T> List<T> cast(Collection<?> collection, Class<T> type) {
        List<T> result = new ArrayList<T>(collection.size());
        for (Object element : collection) {
            result.add(type.cast(element));
        }
        return result;
    }
}
