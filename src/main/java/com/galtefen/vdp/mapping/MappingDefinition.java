/*
 * Loads a resource definition's mapping XML through getDefinition and sorts the root's child
 * elements by tag. On-load mappings go into a list, on-change mappings are grouped by property,
 * handler function names are grouped by event, and the script text is kept. The getters return the
 * live collections, which stay empty, or null for the script, until a file has been read. Calling
 * getDefinition again on the same instance appends every element a second time.
 */
package com.galtefen.vdp.mapping;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The mappings of a resource definition, read from the class path resource mappings/&lt;definition
 * name&gt;.xml: &lt;onLoad class=".."/&gt; mappings, &lt;onChange property=".." class=".."/&gt; mappings,
 * &lt;handler event="onChange:property" function=".."/&gt; script handlers and the &lt;script&gt; (JavaScript)
 * whose functions are the document's callbacks.
 */
public class MappingDefinition {

    private final CoreDocument document;

    private final ArrayList<Element> onLoadSubscriptions = new ArrayList<Element>();
    private final Hashtable<String, ArrayList<Element>> onChangeSubscriptions = new Hashtable<String, ArrayList<Element>>();
    private final HashMap<String, ArrayList<String>> scriptHandlers = new HashMap<String, ArrayList<String>>();
    private String script;

    public MappingDefinition(CoreDocument document) {
        this.document = document;
    }

    public CoreDocument getDocument() {
        return document;
    }

    /** Reads the mappings of the definition; false when it has none. */
    public boolean getDefinition(ResourceDefinition definition) {
        if (definition == null) {
            return false;
        }
        // The definition's name goes into the resource path as it is. A missing file gives false,
        // not an error.
        InputStream in = MappingDefinition.class.getClassLoader().getResourceAsStream("mappings/" + definition.getName() + ".xml");
        if (in == null) {
            return false;
        }
        // Try-with-resources closes the stream whether parsing succeeds or throws.
        try (InputStream stream = in) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
            // Only direct children of the root are read; elements nested deeper are not looked at.
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                // Text, comment and other non-element nodes between the elements are skipped.
                if (!(node instanceof Element)) {
                    continue;
                }
                Element element = (Element) node;
                switch (element.getTagName()) {
                case "onLoad":
                    onLoadSubscriptions.add(element);
                    break;
                case "onChange":
                    // Mappings of the same property keep their order in the file.
                    onChangeSubscriptions.computeIfAbsent(element.getAttribute("property"), k -> new ArrayList<Element>()).add(element);
                    break;
                case "handler":
                    scriptHandlers.computeIfAbsent(element.getAttribute("event"), k -> new ArrayList<String>()).add(element.getAttribute("function"));
                    break;
                case "script":
                    // When there are several script elements, the last one's text is kept.
                    script = element.getTextContent();
                    break;
                // Unknown tags are ignored without error.
                default:
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            // Any parser or reading failure is wrapped with the definition's name.
            throw new VDocException("Cannot read the mappings of " + definition.getName(), e);
        }
    }

    public ArrayList<Element> getOnLoadSubscriptions() {
        return onLoadSubscriptions;
    }

    public Hashtable<String, ArrayList<Element>> getOnChangeSubscriptions() {
        return onChangeSubscriptions;
    }

    public HashMap<String, ArrayList<String>> getScriptHandlers() {
        return scriptHandlers;
    }

    public String getScript() {
        return script;
    }
}
