package com.galtefen.vdoc.sdk.interfaces;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * A file attached to a document: an upload still in a temporary file, or a file stored with the document.
 */
public interface IAttachment {

    String getName();

    void setName(String name);

    /** The name without any folder part. */
    String getShortName();

    long getSize();

    /** The address of the file in the application, from its context path (e.g. /navigation/fileupload?...). */
    String getURI();

    void getContent(OutputStream out) throws IOException;

    Date getModifiedDate();
}
