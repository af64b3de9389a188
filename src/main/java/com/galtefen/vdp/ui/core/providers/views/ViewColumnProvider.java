package com.galtefen.vdp.ui.core.providers.views;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.views.query.Column;
import com.galtefen.vdp.views.query.Definition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The column editor of the view sheet: the columns of the view definition in their order (each can be
 * moved up or removed), then the properties of the view's owner it does not show yet (each can be
 * added). The changes go straight into the definition's columns; save tells whether they need the
 * view's index to be rebuilt.
 */
public class ViewColumnProvider extends AbstractViewProvider implements ICollectionViewProvider<Column> {

    private static final long serialVersionUID = 1L;

    private View processView;
    private Definition viewDefinition;
    private Catalog catalog;
    private ResourceDefinition resourceDefinition;
    private boolean reindexNeeded;
    /** The column names when the definition was given, to tell a change of an indexed view. */
    private List<String> initialNames;
    /** The owner's properties offered as new columns. */
    private final List<String> propertyNames = new ArrayList<String>();

    public ViewColumnProvider(INavigateContext context, CtlAbstractView view) {
        super(context, view);
    }

    public void setProcessView(View processView) {
        this.processView = processView;
    }

    public void setViewDefinition(Definition viewDefinition) {
        this.viewDefinition = viewDefinition;
        if (initialNames == null) {
            initialNames = columnNames();
        }
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public void setResourceDefinition(ResourceDefinition resourceDefinition) {
        this.resourceDefinition = resourceDefinition;
    }

    public boolean isReindexNeeded() {
        return reindexNeeded;
    }

    public void setReindexNeeded(boolean reindexNeeded) {
        this.reindexNeeded = reindexNeeded;
    }

    /** The actions are the links of each line (no delete action for the whole table). */
    @Override
    public void init() {
        getActions().clear();
        onRefresh();
    }

    /** Reads again the owner's properties offered as columns. */
    public void onRefresh() {
        propertyNames.clear();
        ITableCreation owner = resourceDefinition != null ? resourceDefinition : catalog;
        if (owner != null) {
            for (Property property : owner.getPropertiesNoCache()) {
                propertyNames.add(property.getName());
            }
        }
    }

    /** The columns stay in the definition; an indexed view whose columns changed needs its index rebuilt. */
    @Override
    public void save() {
        if (viewDefinition != null && StringUtils.isNotEmpty(viewDefinition.getIndex()) && !columnNames().equals(initialNames)) {
            reindexNeeded = true;
        }
    }

    private List<String> columnNames() {
        List<String> names = new ArrayList<String>();
        if (viewDefinition != null) {
            for (Column column : viewDefinition.getView().getColumn()) {
                names.add(column.getName());
            }
        }
        return names;
    }

    public Collection<Column> getObjects() {
        List<Column> objects = new ArrayList<Column>();
        if (viewDefinition == null) {
            return objects;
        }
        objects.addAll(viewDefinition.getView().getColumn());
        List<String> shown = columnNames();
        for (String name : propertyNames) {
            if (!shown.contains(name)) {
                Column column = new Column();
                column.setName(name);
                objects.add(column);
            }
        }
        return objects;
    }

    public ViewModelItem fetchLine(Column column) {
        ViewModelItem item = new ViewModelItem(column);
        item.setValue("name", column.getName());
        item.setValue("label", ViewHelper.findColumnLabel(column, processView, catalog, resourceDefinition, getView().getNavigator().getApplicationFormat().getLanguage()));
        if (viewDefinition.getView().getColumn().contains(column)) {
            item.setValue("up", link("up", "LG_UP", column));
            item.setValue("remove", link("remove", "LG_REMOVE", column));
        } else {
            item.setValue("add", link("add", "LG_ADD", column));
        }
        return item;
    }

    private CtlHyperLink link(String name, String label, Column column) {
        CtlHyperLink link = new CtlHyperLink(name, new CtlLocalizedText(label));
        link.setParam(column);
        link.addActionListener(this::onActionEvent);
        return link;
    }

    /** add appends the column, up moves it one place up, remove takes it out of the view. */
    @Override
    public boolean onActionEvent(ActionEvent event) {
        String name = ((INamedWidget) event.getSource()).getName();
        Column column = (Column) ((Widget) event.getSource()).getParam();
        List<Column> columns = viewDefinition.getView().getColumn();
        if ("add".equals(name)) {
            columns.add(column);
        } else if ("up".equals(name)) {
            int index = columns.indexOf(column);
            if (index > 0) {
                columns.add(index - 1, columns.remove(index));
            }
        } else if ("remove".equals(name)) {
            delete(java.util.Collections.singletonList(column));
        } else {
            return super.onActionEvent(event);
        }
        return true;
    }

    protected void delete(List<?> elts) {
        viewDefinition.getView().getColumn().removeAll(elts);
    }
}
