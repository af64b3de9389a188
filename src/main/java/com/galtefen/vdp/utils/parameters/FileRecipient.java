package com.galtefen.vdp.utils.parameters;

/**
 * Takes a file posted in a multipart request (the widget of a file field gives one through findFileRecipient).
 */
public interface FileRecipient {
}
