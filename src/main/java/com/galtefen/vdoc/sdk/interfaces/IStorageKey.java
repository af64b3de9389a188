package com.galtefen.vdoc.sdk.interfaces;

/**
 * The key of a stored object; its string form is the key's digits.
 */
public interface IStorageKey {

    long toLong();
}
