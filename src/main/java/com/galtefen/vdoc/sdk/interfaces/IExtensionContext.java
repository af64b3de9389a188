package com.galtefen.vdoc.sdk.interfaces;

/**
 * A cache shared by a series of protocol URI resolutions.
 */
public interface IExtensionContext {
}
