package com.galtefen.vdp.utils.parameters;

/**
 * Takes an XML request body.
 */
public interface XmlRecipient {
}
