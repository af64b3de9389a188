package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;

import java.util.Collection;
import java.util.List;

/**
 * The detailed view of the items chosen in a selector field: one line per key of its value (column "label": the
 * label the selector's view gives the key, else its display path),
 * whose delete action removes the key from the field.
 */
public class SelectedItemsViewProvider extends AbstractViewProvider implements ICollectionViewProvider<Object>, ISelectableViewProvider {

    private static final long serialVersionUID = 1L;

    private SelectorInputComponent selectorField;

    public SelectedItemsViewProvider(INavigateContext context, CtlAbstractView view) {
        super(context, view);
    }

    public void setSelectorField(SelectorInputComponent selectorField) {
        this.selectorField = selectorField;
    }

    public Collection<Object> getObjects() {
        return selectorField.getValueAsList();
    }

    public ViewModelItem fetchLine(Object key) {
        ViewModelItem item = new ViewModelItem(key);
        String label = key instanceof ExternalElement ? ((ExternalElement) key).getLabel() : selectorField.getXMLSelector().getObjectLabel(key);
        item.setValue("label", label != null ? label : selectorField.getLabel(key));
        return item;
    }

    public void beforeFetch() {
        // the lines come from the field's value: nothing to prepare
    }

    public void afterFetch() {
        // nothing was prepared
    }

    protected void delete(List<?> elts) {
        for (Object key : elts) {
            selectorField.removeSelectedKey(key);
        }
    }
}
