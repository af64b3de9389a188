package com.galtefen.vdoc.security.interfaces;

/**
 * An object permissions are given on (a workflow for the creation of its documents).
 */
public interface Securable {

    String getProtocolURI();
}
