package com.galtefen.vdp.ui.core.providers.selectors;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.ISelectableViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.view.domain.ResourceDefinitionView;
import com.galtefen.vdp.view.domain.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The data of the view editor's group-by selector: the properties of the owner (resource definition,
 * else catalog) of the view given as parameter "view" (its protocol URI); a line's key is the
 * property's name. A view not stored yet lists none.
 */
public class ViewPropertiesSelectorProvider extends AbstractViewProvider implements ICollectionViewProvider<Object>, ISelectableViewProvider {

    private static final long serialVersionUID = 1L;

    public ViewPropertiesSelectorProvider(INavigateContext context, CtlAbstractView view) {
        super(context, view);
    }

    public Collection<Object> getObjects() {
        List<Object> names = new ArrayList<Object>();
        Object uri = context.getParameterObject("view");
        View view = uri == null ? null : (View) ProtocolURIHelper.getResource(uri.toString());
        if (view != null) {
            ITableCreation owner = view instanceof ResourceDefinitionView ? view.getResourceDefinition() : view.getCatalog();
            for (Property property : owner.getPropertiesNoCache()) {
                names.add(property.getName());
            }
        }
        return names;
    }

    public ViewModelItem fetchLine(Object key) {
        ViewModelItem item = new ViewModelItem(key);
        item.setValue("name", key);
        return item;
    }

    public void beforeFetch() {
        // the properties are read at each fetch: nothing to prepare
    }

    public void afterFetch() {
        // nothing was prepared
    }

    protected void delete(List<?> elts) {
        throw new UnsupportedOperationException("Properties are not deleted from a selector");
    }
}
