package com.galtefen.vdoc.core.utils;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;

/**
 * The XML descriptors of the platform: each descriptor <code>name</code> is the class path
 * resource <code>descriptors/name.xml</code>; every copy on the class path (the war's and the
 * modules' jars) is read and their children are merged under one root element.
 */
public final class XMLDescriptor {

    public static final String FOLDER = "descriptors/";

    private XMLDescriptor() {
    }

    /**
     * Merges all the descriptors of a name under a new root element.
     *
     * @param name the descriptor's name
     * @param rootName the root element of each descriptor file (files with another root are skipped)
     * @param loader the class loader to search, or null for the one of this class
     */
    public static Element loadAllDescriptions(String name, String rootName, ClassLoader loader) throws Exception {
        ClassLoader cl = loader != null ? loader : XMLDescriptor.class.getClassLoader();
        Document merged = DomHelper.newDocument();
        Element root = merged.createElement(rootName);
        merged.appendChild(root);
        Enumeration<URL> urls = cl.getResources(FOLDER + name + ".xml");
        while (urls.hasMoreElements()) {
            Element docRoot;
            try (InputStream in = urls.nextElement().openStream()) {
                docRoot = DomReader.stdRead(in).getDocumentElement();
            }
            if (!rootName.equals(docRoot.getNodeName())) {
                continue;
            }
            for (Node n = docRoot.getFirstChild(); n != null; n = n.getNextSibling()) {
                root.appendChild(merged.importNode(n, true));
            }
        }
        return root;
    }
}
