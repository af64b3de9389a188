package com.galtefen.vdoc.sdk.interfaces;

/**
 * The definition of a storage's resources, as the SDK sees it.
 */
public interface IStorageResourceDefinition extends IResourceDefinition {

    boolean isSecured();

    boolean isStorageSecurity();
}
