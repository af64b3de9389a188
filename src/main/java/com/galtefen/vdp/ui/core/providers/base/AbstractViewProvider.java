package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.AbstractCollectionViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The provider of a view screen: its lines (through {@link ICollectionViewProvider}), its model, and the actions
 * offered on each line (delete by default), which reach {@link #onActionEvent(ActionEvent)}.
 */
public abstract class AbstractViewProvider implements Serializable, com.galtefen.vdp.ui.core.providers.IViewProvider {

    private static final long serialVersionUID = 1L;

    protected final INavigateContext context;

    private final CtlAbstractView view;

    private final AbstractCollectionViewModel model = new AbstractCollectionViewModel() {
        private static final long serialVersionUID = 1L;
    };

    private final List<CtlAbstractAction> actions = new ArrayList<CtlAbstractAction>();

    public AbstractViewProvider(INavigateContext context, CtlAbstractView view) {
        this.context = context;
        this.view = view;
    }

    /** Sets up the view once, before its first render: offers the delete action. */
    public void init() {
        actions.clear();
        actions.add(new CtlHyperLink("delete", new CtlLocalizedText("LG_DELETE")));
    }

    private boolean selectable;

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * The columns of the view: the column elements (attribute name) of its screen element, else the values of
     * its first line; read once into the model.
     */
    public List<com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn> getColumns() {
        List<com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn> columns = model.getColumns();
        if (columns.isEmpty()) {
            org.w3c.dom.Element element = view == null ? null : view.getScreenElement();
            if (element != null) {
                for (org.w3c.dom.Element column : com.galtefen.vdp.utils.XMLUtil.selectChildNodes(element, "column")) {
                    columns.add(new com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn(column.getAttribute("name")));
                }
            }
            if (columns.isEmpty()) {
                List<ViewModelItem> items = getItems();
                if (!items.isEmpty()) {
                    for (String name : items.get(0).getValues().keySet()) {
                        columns.add(new com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn(name));
                    }
                }
            }
        }
        return columns;
    }

    /**
     * Whether the view draws its column headers (a click on a sortable one sorts by it), its search box, page sizes,
     * pager, count and group-by counts; the provider then lists the page the view's state (start, rows per page,
     * sort, search) asks for.
     */
    public boolean isNavigable() {
        return false;
    }

    public boolean isColumnSortable(String column) {
        return false;
    }

    /** The number of lines of all pages, or -1 when the view does not count them. */
    public int getCountElements() {
        return -1;
    }

    /** The number of lines per value of the view's group-by column, or null for none. */
    public java.util.Map<Object, Integer> getGroupByCounts() {
        return null;
    }

    /** The renderer of the view's export (a workbook of its lines), or null for a view without export. */
    public com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer getExportRenderer() {
        return null;
    }

    /** Whether two keys of lines name the same object (equal, or the same protocol URI). */
    public boolean keyEquals(Object key1, Object key2) {
        if (java.util.Objects.equals(key1, key2)) {
            return true;
        }
        return key1 instanceof com.galtefen.vdoc.sdk.supports.IProtocolSupport && key2 instanceof com.galtefen.vdoc.sdk.supports.IProtocolSupport
                && java.util.Objects.equals(((com.galtefen.vdoc.sdk.supports.IProtocolSupport) key1).getProtocolURI(),
                        ((com.galtefen.vdoc.sdk.supports.IProtocolSupport) key2).getProtocolURI());
    }

    public CtlAbstractView getView() {
        return view;
    }

    public AbstractCollectionViewModel getModel() {
        return model;
    }

    /** The actions of each line (an empty list offers none). */
    public List<CtlAbstractAction> getActions() {
        return actions;
    }

    /** The lines of the view, one per object the provider lists. */
    @SuppressWarnings("unchecked")
    public List<ViewModelItem> getItems() {
        ICollectionViewProvider<Object> provider = (ICollectionViewProvider<Object>) this;
        List<ViewModelItem> items = new ArrayList<ViewModelItem>();
        for (Object object : provider.getObjects()) {
            ViewModelItem item = provider.fetchLine(object);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /** An action of a line (its widget's param is the line's object): delete deletes it. @return whether it was handled */
    public boolean onActionEvent(ActionEvent event) {
        if ("delete".equals(((INamedWidget) event.getSource()).getName())) {
            delete(Collections.singletonList(((Widget) event.getSource()).getParam()));
            return true;
        }
        return false;
    }

    protected abstract void delete(List<?> elts);

    /** Stores what the view edits (a provider editing lines in place overrides it); a plain list edits nothing. */
    public void save() {
        // the lines of a plain list are stored by the actions that change them
    }
}
