package com.galtefen.vdoc.sdk.supports;

/**
 * An object that has a protocol URI.
 */
public interface IProtocolSupport {

    String getProtocolURI();
}
