package com.galtefen.vdp.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class StreamUtils {

    private static final Logger LOGGER = Logger.getLogger(StreamUtils.class);

    /** Closes the stream if there is one; a failure to close is logged, not thrown. */
    public static void CloseSafe(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LOGGER.warn("Unable to close " + stream + ": " + e);
            }
        }
    }
}
