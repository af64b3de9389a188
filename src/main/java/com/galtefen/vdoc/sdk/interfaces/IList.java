package com.galtefen.vdoc.sdk.interfaces;

/**
 * A value list of a catalog, as the SDK sees it.
 */
public interface IList {

    String getName();

    String getLabel();

    int getType();
}
