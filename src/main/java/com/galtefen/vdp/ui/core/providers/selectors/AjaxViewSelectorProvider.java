/*
 * Serves the lines of a quick selector from a list in the catalog of the field's document.
 * getObjects keeps the list values whose label, in the field's language, contains the searched
 * text ignoring case, and fetchLine turns each kept value into a one-column line holding that
 * label. The setters must run before any fetch, because the field is required to find the list.
 * getColumns also registers the single column as a global filter column of the view. Deleting
 * always throws.
 */
package com.galtefen.vdp.ui.core.providers.selectors;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.ISelectableViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The data of a quick selector: the values of a list of the field's catalog (named by listName, else by
 * protocolUri) whose label holds the searched text; a line shows the value's label in the filter column.
 */
public class AjaxViewSelectorProvider extends AbstractViewProvider implements ICollectionViewProvider<Object>, ISelectableViewProvider {

    private static final long serialVersionUID = 1L;

    /**
     * Null means no filter: every value of the list is listed.
     */
    private String searchValue;
    private CoreField field;
    private String listName;
    private String protocolUri;
    /**
     * Null or empty falls back to the column "label".
     */
    private String filterColumnName;

    public AjaxViewSelectorProvider(INavigateContext context, CtlAbstractView view) {
        super(context, view);
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public void setField(CoreField field) {
        this.field = field;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setProtocolUri(String protocolUri) {
        this.protocolUri = protocolUri;
    }

    public void setFilterColumnName(String filterColumnName) {
        this.filterColumnName = filterColumnName;
    }

    private String getColumnName() {
        return filterColumnName == null || filterColumnName.isEmpty() ? "label" : filterColumnName;
    }

    /** The one column, which the view's search filters on. */
    @Override
    public java.util.List<ViewModelColumn> getColumns() {
        // The column is added only while the model has none, so later calls return the same
        // one-column list.
        if (getModel().getColumns().isEmpty()) {
            getModel().getColumns().add(new ViewModelColumn(getColumnName()));
            // The check stops a second copy of the column from being added when the view already
            // filters on it.
            if (!getView().getGlobalFilterColumns().contains(getColumnName())) {
                getView().getGlobalFilterColumns().add(getColumnName());
            }
        }
        return getModel().getColumns();
    }

    private List getList() {
        // Throws before any lookup when there is no field or its document has no catalog.
        if (field == null || field.getDocument().getCatalog() == null) {
            throw new VDocException("A quick selector needs a field of a catalog's document");
        }
        // listName is tried first; protocolUri is used only when no list has that name.
        List list = field.getDocument().getCatalog().getList(listName);
        if (list == null) {
            list = field.getDocument().getCatalog().getList(protocolUri);
        }
        if (list == null) {
            throw new VDocException("No list " + listName + " / " + protocolUri + " for the quick selector");
        }
        return list;
    }

    public Collection<Object> getObjects() {
        // The list is looked up again on each call, and again by fetchLine for each line.
        List list = getList();
        Collection<Object> values = new ArrayList<Object>();
        for (String value : list.getValues()) {
            String label = list.getValueLabel(value, field.getLanguage());
            // Example: search " Par " becomes "par" and keeps "Paris" and "Parma". With a search
            // set, a value without a label is dropped; an empty search keeps every labelled value.
            if (searchValue == null || (label != null && label.toLowerCase().contains(searchValue.trim().toLowerCase()))) {
                // The value itself, not its label, becomes the line's key that fetchLine receives.
                values.add(value);
            }
        }
        return values;
    }

    public ViewModelItem fetchLine(Object key) {
        ViewModelItem item = new ViewModelItem(key);
        // The key must be a String list value; the label is read in the field's language.
        item.setValue(getColumnName(), getList().getValueLabel((String) key, field.getLanguage()));
        return item;
    }

    public void beforeFetch() {
        // the lines come from the list: nothing to prepare
    }

    public void afterFetch() {
        // nothing was prepared
    }

    protected void delete(java.util.List<?> elts) {
        // Every delete throws, so a delete action reaching this provider fails.
        throw new VDocException("The values of a list are not deleted from a selector");
    }
}
