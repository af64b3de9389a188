/*
 * Orders values with null before any non-null value and the rest by their own compareTo.
 */
package com.galtefen.commons.comparators;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders comparable values ascending, nulls first.
 */
public class SortComparator implements Comparator<Object>, Serializable {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            // Two nulls are equal; e.g. compare(null, 5) gives -1.
            return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
        }
        return ((Comparable) o1).compareTo(o2);
    }
}
