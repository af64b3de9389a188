package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers on DOM trees.
 */
public final class XMLUtil {

    private XMLUtil() {
    }

    /** The first child element of that tag name, or null (also for a null parent). */
    public static Element selectChildElement(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        List<Element> children = selectChildNodes(parent, name);
        return children.isEmpty() ? null : children.get(0);
    }

    /** The child elements of a node with the given tag name, in document order. */
    /** The childName children of the parent's name children, in document order. */
    public static List<Element> selectChildNodes(Node parent, String name, String childName) {
        List<Element> children = new java.util.ArrayList<Element>();
        for (Element element : selectChildNodes(parent, name)) {
            children.addAll(selectChildNodes(element, childName));
        }
        return children;
    }

    public static List<Element> selectChildNodes(Node parent, String name) {
        List<Element> ret = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                ret.add((Element) n);
            }
        }
        return ret;
    }

    /** The nodes that the XPath expression selects from the node, in document order. */
    public static List<Node> selectNodes(Node node, String xpath) throws javax.xml.xpath.XPathExpressionException {
        org.w3c.dom.NodeList nodes = (org.w3c.dom.NodeList) javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate(xpath, node, javax.xml.xpath.XPathConstants.NODESET);
        List<Node> ret = new ArrayList<Node>();
        for (int i = 0; i < nodes.getLength(); i++) {
            ret.add(nodes.item(i));
        }
        return ret;
    }

    /** The root element of an XML file. */
    public static Element loadDocumentElement(String path) throws java.io.IOException {
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return com.galtefen.commons.xml.DomReader.stdRead(in).getDocumentElement();
        }
    }
}
