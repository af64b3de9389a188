package com.galtefen.vdoc.sdk.interfaces;

/**
 * A list whose setting is stored as XML data.
 */
public interface IXmlList {

    byte[] getData();
}
