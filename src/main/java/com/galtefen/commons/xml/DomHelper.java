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

    /** Appends a new element of that name to the document (as its root) or to the element, and returns it. */
    public static Element addElement(org.w3c.dom.Node parent, String name) {
        Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        Element child = doc.createElement(name);
        parent.appendChild(child);
        return child;
    }

    /** Replaces the element's content by the text. */
    public static void setText(Element elem, String text) {
        elem.setTextContent(text);
    }

    /** A deep copy of the node owned by the document (not yet attached). */
    public static org.w3c.dom.Node copy(org.w3c.dom.Node node, Document doc) {
        return doc.importNode(node, true);
    }

    /** Appends deep copies of the source's children to the target; a null source adds nothing. */
    public static void copyChildren(Element from, Element to, Document doc) {
        if (from != null) {
            for (org.w3c.dom.Node n = from.getFirstChild(); n != null; n = n.getNextSibling()) {
                to.appendChild(doc.importNode(n, true));
            }
        }
    }

    /** Sets the source's attributes on the target; a null source sets none. */
    public static void copyAttributes(Element from, Element to, Document doc) {
        if (from != null) {
            org.w3c.dom.NamedNodeMap attributes = from.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                to.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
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
