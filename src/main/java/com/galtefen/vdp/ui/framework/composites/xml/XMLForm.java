package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A form screen built from its definition: attribute label (a static string id) gives the title,
 * {@code <section name label>} children hold {@code <entry name label [class]>} entries; an entry with a
 * class gets that input component, editing the document's field named as the entry (the entry element
 * gives the component its parameters). Attribute provider names the form provider.
 */
public class XMLForm extends CtlAbstractForm {

    private static final long serialVersionUID = 1L;

    public XMLForm(INavigateContext context) {
        super(context);
    }

    @Override
    public void setScreenElement(Element screenElement) {
        super.setScreenElement(screenElement);
        pageTitle = getStaticString(screenElement.getAttribute("label"));
        for (Node node = screenElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "section".equals(((Element) node).getTagName())) {
                Element element = (Element) node;
                CtlSection section = new CtlSection(element.getAttribute("name"), getStaticString(element.getAttribute("label")));
                for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element && "entry".equals(((Element) child).getTagName())) {
                        addEntry(section, (Element) child);
                    }
                }
                sections.add(section);
            }
        }
        createProvider(screenElement.getAttribute("provider"));
    }

    private void addEntry(CtlSection section, Element element) {
        String name = element.getAttribute("name");
        addEntry(section.addEntry(name, element.hasAttribute("label") ? getStaticString(element.getAttribute("label")) : ""), name, element, document);
    }

    /**
     * Puts in the entry the widget its element's class names (none without class): an input component, bound to
     * the document's field of that name (created) when it is a field component; any other widget is added to the
     * created field as its widget. @return the created field, or null
     */
    public static AbstractField addEntry(CtlSection.Entry entry, String name, Element element, AbstractDocument document) {
        String className = element.getAttribute("class");
        if (className.isEmpty()) {
            return null;
        }
        Widget component;
        try {
            component = (Widget) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new VDocException("Cannot build the input " + className + " of " + name, e);
        }
        AbstractField field = null;
        if (!(component instanceof BaseInputComponent) || component instanceof BaseFieldComponent) {
            field = new AbstractField(document, name);
            document.addField(field);
        }
        if (component instanceof BaseFieldComponent) {
            ((BaseFieldComponent) component).init(field, element);
        } else if (component instanceof BaseInputComponent) {
            ((BaseInputComponent) component).init(element);
        } else {
            field.addWidget(component);
        }
        entry.getWidgets().add(component);
        return field;
    }
}
