package com.galtefen.commons.utils;

/**
 * Helpers on objects.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** The object under the type the caller expects (unchecked). */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object o) {
        return (T) o;
    }
}
