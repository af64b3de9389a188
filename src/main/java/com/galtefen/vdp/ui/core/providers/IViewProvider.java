package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.composites.base.models.views.IViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

import java.util.List;

/**
 * The provider of a view: its model, its columns and its lines.
 */
public interface IViewProvider {

    IViewModel getModel();

    /** Sets the view up (its actions). */
    void init();

    List<ViewModelColumn> getColumns();

    List<ViewModelItem> getItems();

    /** Whether the user can select lines (a check box each). */
    void setSelectable(boolean selectable);
}
