/*
 * Parses XML from text, bytes or a stream into a namespace-aware DOM; the text and byte forms feed
 * the stream form, so all three share one parser setup.
 */
package com.galtefen.commons.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.galtefen.vdoc.core.exceptions.VDocException;

/**
 * Reads XML documents (namespace aware, no external entities).
 */
public final class DomReader {

    private DomReader() {
    }

    /** Parses an XML text. */
    public static Document stdRead(String xml) {
        return stdRead(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static Document stdRead(byte[] data) {
        return stdRead(new ByteArrayInputStream(data));
    }

    public static Document stdRead(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            // With this feature a document that has any DOCTYPE declaration is refused, so parsing
            // fails instead of resolving entities.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            // Configuration, I/O and parse errors all come out as this one unchecked exception.
            throw new VDocException(e);
        }
    }
}
