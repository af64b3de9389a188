package com.galtefen.commons.collections;

import java.util.LinkedHashMap;

/**
 * A map keeping its entries in the order they were put.
 */
public class OrderedMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;
}
