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
public abstract class AbstractViewProvider implements Serializable {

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
        actions.add(new CtlHyperLink("delete", new CtlLocalizedText("LG_DELETE")));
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
}
