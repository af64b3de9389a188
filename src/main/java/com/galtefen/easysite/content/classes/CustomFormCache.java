package com.galtefen.easysite.content.classes;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdp.form.domain.Form;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the formulas of forms once per form content: the formula (and condition) of each field element
 * and the formula of each fragment element of the form XML.
 */
public final class CustomFormCache {

    private static final Map<String, CustomFormObject> CACHE = new ConcurrentHashMap<String, CustomFormObject>();

    private CustomFormCache() {
    }

    /** The form's XML: its custom version when set, else its original one. */
    public static byte[] getXml(Form form) {
        return form.getCustomXml() != null && form.getCustomXml().length > 0 ? form.getCustomXml() : form.getOriginalXml();
    }

    public static Element parse(byte[] xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (Exception e) {
            throw new VDocException("Bad form XML", e);
        }
    }

    /** The formulas of a form, null without form or XML. */
    public static CustomFormObject getCustomFormObject(Form form) {
        byte[] xml = form == null ? null : getXml(form);
        if (xml == null) {
            return null;
        }
        String key = form.getName() + "#" + Arrays.hashCode(xml);
        CustomFormObject object = CACHE.get(key);
        if (object == null) {
            object = new CustomFormObject();
            collect(parse(xml), object);
            object.buildTree();
            CACHE.put(key, object);
        }
        return object;
    }

    private static void collect(Element element, CustomFormObject object) {
        String formula = element.getAttribute("formula");
        if (!formula.isEmpty()) {
            String target = "fragment".equals(element.getTagName()) ? element.getAttribute("id") : element.getAttribute("name");
            object.put(target, formula, element.getAttribute("condition"));
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                collect((Element) child, object);
            }
        }
    }
}
