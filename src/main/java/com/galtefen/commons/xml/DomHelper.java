package com.galtefen.commons.xml;

import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.galtefen.vdoc.core.exceptions.VDocException;

/**
 * Helpers building DOM documents.
 */
public final class DomHelper {

    private DomHelper() {
    }

    public static Document newDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new VDocException(e);
        }
    }

    /** Sets the attribute to the bytes in base64 (the "AsText" form: no line breaks). */
    public static void setAttributeBase64AsText(Element elem, String name, byte[] value) {
        if (value == null) {
            elem.removeAttribute(name);
        } else {
            elem.setAttribute(name, Base64.getEncoder().encodeToString(value));
        }
    }

    /** The bytes of a base64 attribute, or null when the attribute is missing or empty. */
    public static byte[] getAttributeBase64(Element elem, String name) {
        String value = elem.getAttribute(name);
        return value.isEmpty() ? null : Base64.getMimeDecoder().decode(value);
    }

    /**
     * The bytes of a base64 attribute, or null when it is missing or empty, unless required (then
     * it throws). asText: the value has no line breaks (as setAttributeBase64AsText writes it).
     */
    public static byte[] getAttributeBase64(Element elem, String name, boolean required, boolean asText) {
        String value = elem.getAttribute(name);
        if (value.isEmpty()) {
            if (required) {
                throw new VDocException("Missing attribute " + name);
            }
            return null;
        }
        return (asText ? Base64.getDecoder() : Base64.getMimeDecoder()).decode(value);
    }
}
