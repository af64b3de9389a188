package com.galtefen.vdp.utils.parameters;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a file posted in a multipart request (the widget of a file field gives one through findFileRecipient).
 */
public interface FileRecipient {

    /**
     * @param name the parameter name (the widget's id)
     * @param originalName the file's name on the client
     * @param content the posted bytes
     */
    void receiveFileParameter(String name, String originalName, InputStream content) throws IOException;
}
