package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.core.providers.ISelectableViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.utils.XMLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The selector screen (selector/select) of a selector field: the views its selector element defines (the
 * element itself when it names a provider, else its view children; the first is the default one, which also
 * serves the field's type-ahead), and the items chosen in it: each line of the default view is a link choosing
 * or forgetting its key; apply() gives the chosen items to the field. The field is the context's parameter
 * "selectorField", else the default component of its "CURRENT_FIELD".
 */
public class XMLSelector extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    private final INavigateContext context;

    private List<CtlAbstractView> views;

    private final List<Object> selectedItems = new ArrayList<Object>();

    private boolean ordered;

    public XMLSelector(INavigateContext context) {
        this.context = context;
    }

    public INavigateContext getContext() {
        return context;
    }

    private SelectorInputComponent getSelector() {
        Object selector = context.getParameterObject("selectorField");
        if (selector == null && context.getParameterObject("CURRENT_FIELD") instanceof AbstractField) {
            selector = ((AbstractField) context.getParameterObject("CURRENT_FIELD")).getDefaultComponent();
        }
        if (!(selector instanceof SelectorInputComponent)) {
            throw new VDocException("The selector screen has no selector field");
        }
        return (SelectorInputComponent) selector;
    }

    public List<CtlAbstractView> getSelectorViews() {
        if (views == null) {
            SelectorInputComponent selector = getSelector();
            Element element = selector.getSelectorElement();
            List<Element> viewElements = element.hasAttribute("provider") ? Collections.singletonList(element) : XMLUtil.selectChildNodes(element, "view");
            if (viewElements.isEmpty()) {
                throw new VDocException("The selector defines no view");
            }
            views = new ArrayList<CtlAbstractView>();
            for (Element viewElement : viewElements) {
                XMLView view = new XMLView(context);
                view.setScreenElement(viewElement);
                views.add(view);
                selector.setQuickViewParameters(view.getProvider());
            }
        }
        return views;
    }

    public CtlAbstractView getDefaultView() {
        return getSelectorViews().get(0);
    }

    /** The view shown. */
    public CtlAbstractView getView() {
        return getDefaultView();
    }

    public AbstractViewProvider getProvider() {
        return getDefaultView().getProvider();
    }

    public void clearSelectedItems() {
        selectedItems.clear();
    }

    /** Whether the chosen items keep the order they were chosen in. */
    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    public boolean isOrdered() {
        return ordered;
    }

    /** Adds the key to the chosen items (once). */
    public void selectItem(Object key) {
        if (key != null && !selectedItems.stream().anyMatch(k -> getProvider().keyEquals(k, key))) {
            selectedItems.add(key);
        }
    }

    public List<Object> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The label of a key: its value in the default view's first search column when the view fetches lines by
     * key (null when it lists no such line), else its display path.
     */
    public String getObjectLabel(Object key) {
        String language = Navigator.getNavigator().getDefaultFormatService().getLanguage();
        if (getProvider() instanceof ISelectableViewProvider) {
            ISelectableViewProvider provider = (ISelectableViewProvider) getProvider();
            provider.beforeFetch();
            try {
                ViewModelItem item = provider.fetchLine(key);
                return item == null ? null
                        : ConverterService.convert(item.getValues().get(getDefaultView().getGlobalFilterColumns().get(0)), Navigator.getNavigator().getDefaultFormatService());
            } finally {
                provider.afterFetch();
            }
        }
        return key == null ? null : ProtocolURIHelper.getDisplayPath(key, language);
    }

    /** The currentSelection element of the selector element (the columns of the chosen items' view), or null. */
    public Element getCurrentSelectionElement() {
        return XMLUtil.selectChildElement(getSelector().getSelectorElement(), "currentSelection");
    }

    /** Chooses the key, or forgets it when chosen already; a single selector keeps only the last one. */
    public void toggleItem(Object key) {
        Object chosen = selectedItems.stream().filter(k -> getProvider().keyEquals(k, key)).findFirst().orElse(null);
        if (chosen != null) {
            selectedItems.remove(chosen);
        } else {
            if (!getSelector().isMultiple()) {
                selectedItems.clear();
            }
            selectedItems.add(key);
        }
    }

    /** Gives the chosen items to the field (the first one, or none, for a single selector). */
    public void apply() {
        SelectorInputComponent selector = getSelector();
        selector.setValue(selector.isMultiple() ? new ArrayList<Object>(selectedItems) : selectedItems.isEmpty() ? null : selectedItems.get(0));
    }

    /** The lines of the default view (its first search column), each a link choosing or forgetting its key. */
    public IWritable render() throws RenderException {
        CtlAbstractView view = getDefaultView();
        String column = view.getGlobalFilterColumns().get(0);
        CtlContainer list = new CtlContainer();
        list.add(new TemplateToken("<ul class=\"vui-selector-lines\">"));
        for (ViewModelItem item : view.getProvider().getItems()) {
            boolean chosen = selectedItems.stream().anyMatch(k -> getProvider().keyEquals(k, item.getKey()));
            CtlHyperLink link = new CtlHyperLink(chosen ? "unselect" : "select",
                    ConverterService.convert(item.getValues().get(column), Navigator.getNavigator().getDefaultFormatService()));
            link.setParam(item.getKey());
            link.addActionListener(event -> toggleItem(((CtlHyperLink) event.getSource()).getParam()));
            list.add(new TemplateToken(chosen ? "<li class=\"selected\">" : "<li>"));
            list.add(link);
            list.add(new TemplateToken("</li>"));
        }
        list.add(new TemplateToken("</ul>"));
        return list.render();
    }
}
