package com.galtefen.vdp.utils.parameters;

import java.io.IOException;

/**
 * Receives the parameters of a request: for each posted name the request parser asks the handler for the recipient
 * of the value (a string, a file or an XML body). A null recipient drops the value.
 */
public interface ParamsHandler {

    StringRecipient findStringRecipient(String name) throws IOException;

    FileRecipient findFileRecipient(String name, String origName) throws IOException;

    XmlRecipient findXmlRecipient() throws IOException;

    /** The longest string value, in characters, handed on; a longer one comes with a non-zero error code. */
    long getMaxStringParamSize();
}
