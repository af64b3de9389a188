package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.ISheetProvider;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheetPage;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlNavigationButton;
import com.galtefen.vdp.utils.XMLUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A sheet screen built from its definition: attribute provider names the sheet provider (built with
 * (INavigateContext, AbstractDocument, CtlAbstractSheet)), {@code <tab name label>} children hold
 * {@code <page name label>} pages; a page, and its {@code <section name label>} sub-sections, hold
 * {@code <entry name label [class]>} entries (as in XMLForm: the class edits the document's field named as the
 * entry) and may embed a view ({@code <view provider>}). Labels are static string ids.
 */
public class XMLSheet extends CtlAbstractSheet {

    private static final long serialVersionUID = 1L;

    public XMLSheet(INavigateContext context) {
        super(context);
    }

    @Override
    public void setScreenElement(Element screenElement) {
        super.setScreenElement(screenElement);
        Map<AbstractField, Element> fields = new LinkedHashMap<AbstractField, Element>();
        for (Element tabElement : XMLUtil.selectChildNodes(screenElement, "tab")) {
            Tab tab = new Tab(tabElement.getAttribute("name"), getStaticString(tabElement.getAttribute("label")));
            for (Element pageElement : XMLUtil.selectChildNodes(tabElement, "page")) {
                tab.getPages().getTabs().add(buildSection(pageElement, fields));
            }
            getTabsGroup().getTabs().add(tab);
        }
        String className = screenElement.getAttribute("provider");
        try {
            provider = (ISheetProvider) Class.forName(className).getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractSheet.class)
                    .newInstance(context, document, this);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new VDocException("Cannot build the sheet provider " + className, e);
        }
        document.setProvider(provider);
        if (!provider.prepareData()) {
            throw new VDocException("The sheet provider " + className + " has no data to show");
        }
        for (Map.Entry<AbstractField, Element> field : fields.entrySet()) {
            provider.load(field.getKey(), field.getValue());
        }
        provider.readyState();
        for (Tab tab : getTabsGroup().getTabs()) {
            if (!tab.isHidden() && getCurrentSection() == null) {
                setCurrentTab(tab);
            }
        }
        provider.completeState();
    }

    /** A page or sub-section of the element, its fields added to the map with their entry elements. */
    private CtlAbstractSheetPage buildSection(Element element, Map<AbstractField, Element> fields) {
        CtlAbstractSheetPage section = new CtlAbstractSheetPage(element.getAttribute("name"), getStaticString(element.getAttribute("label")));
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            Element child = node instanceof Element ? (Element) node : null;
            if (child == null) {
                continue;
            } else if ("entry".equals(child.getTagName())) {
                String name = child.getAttribute("name");
                AbstractField field = XMLForm.addEntry(section.getEntries().addEntry(name,
                        child.hasAttribute("label") ? getStaticString(child.getAttribute("label")) : ""), name, child, document);
                if (field != null) {
                    fields.put(field, child);
                }
            } else if ("section".equals(child.getTagName())) {
                section.getSubSections().add(buildSection(child, fields));
            } else if ("view".equals(child.getTagName())) {
                XMLView view = new XMLView(child, this);
                view.setEmbedded(true);
                section.setContent(view);
            }
        }
        return section;
    }

    /** Navigates to the context of the clicked navigation button. */
    public ActionListener getNavigationActionListener() {
        return e -> getNavigator().navigate(((CtlNavigationButton) e.getWidget()).getContext());
    }
}
