package com.galtefen.vdp.ui.core.providers.views;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.view.domain.CatalogView;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.domain.WorkflowContainerView;
import com.galtefen.vdp.view.entities.ViewEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The views of a catalog, a process (workflow container) or a storage resource definition (object = its id; the
 * screen's attribute owner names the view's owner field: catalog, workflowContainer or resourceDefinition), where the
 * view editor returns after saving a new view. A view's name opens its lines (the result screen of its kind).
 */
public class ViewsProvider extends AbstractViewProvider implements ICollectionViewProvider<View> {

    private static final long serialVersionUID = 1L;

    public ViewsProvider(INavigateContext context, CtlAbstractView view) {
        super(context, view);
    }

    /** A line's name opens the view; no other action. */
    @Override
    public void init() {
        getModel().setLinkNavigateContext(new NavigateContext(null, "open"));
    }

    public Collection<View> getObjects() {
        List<View> views = new ArrayList<View>();
        for (ViewEntity entity : BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select v from ViewEntity v where v." + getView().getScreenElement().getAttribute("owner") + ".id = :owner order by v.id", ViewEntity.class)
                .setParameter("owner", Long.valueOf(context.getObjectName())).getResultList()) {
            views.add(View.get(entity));
        }
        return views;
    }

    public ViewModelItem fetchLine(View view) {
        ViewModelItem item = new ViewModelItem(view);
        item.setValue("name", view.getName());
        return item;
    }

    /** Opens the lines of the view (the object of the clicked line). */
    @Override
    public boolean onActionEvent(ActionEvent event) {
        if ("open".equals(((INamedWidget) event.getSource()).getName())) {
            View view = (View) ((Widget) event.getSource()).getParam();
            NavigateContext open = new NavigateContext(view instanceof CatalogView ? "CatalogcommonViews"
                    : view instanceof WorkflowContainerView ? "WorkflowContainerviews" : "StorageResourceDefinitionView", "preview");
            open.setObjectName(String.valueOf(view.getId().toLong()));
            getView().getNavigator().navigate(open);
            return true;
        }
        return super.onActionEvent(event);
    }

    protected void delete(List<?> elts) {
        throw new VDocException("Views are deleted in the view editor");
    }
}
