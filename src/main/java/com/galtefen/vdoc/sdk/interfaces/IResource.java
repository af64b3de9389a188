package com.galtefen.vdoc.sdk.interfaces;

/**
 * A stored resource (document, storage or catalog entry).
 */
public interface IResource {

    /** The resource's protocol URI; null while it has not been saved. */
    String getProtocolURI();

    /** The value of a property (field) of the resource. */
    Object getValue(String propertyName);
}
