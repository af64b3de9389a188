package com.galtefen.vdoc.sdk.interfaces;

/**
 * A resource definition, as the SDK sees it.
 */
public interface IResourceDefinition {

    String getName();
}
