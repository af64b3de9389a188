package com.galtefen.vdoc.sdk.interfaces;

/**
 * The key of a stored object; its string form (the key's digits) is written into direct URLs.
 */
public interface IStorageKey {

    String toString();

    long toLong();
}
