package com.galtefen.easysite.content.classes;

import java.io.IOException;

import org.w3c.dom.Element;

import com.galtefen.commons.xml.DomWriter;

/**
 * Helpers on content definitions: the blocks that forms are made of.
 */
public final class ContentDefinitionHelper {

    private ContentDefinitionHelper() {
    }

    /** The block definition as the XML bytes that a form stores. */
    public static byte[] getBlockDefinitionByteArray(Element block) throws IOException {
        return DomWriter.stdWriteToBytes(block, true);
    }
}
