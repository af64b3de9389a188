/*
 * Reads a view's XML definition once, when built, and keeps the names of its columns in definition
 * order and the rows per page it asks for. A definition without a view part gives no columns and 0
 * rows.
 */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.views.query.Column;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns of an input table taken from a view definition (the view's columns, in order).
 */
public class InputTableViewModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> columns = new ArrayList<String>();

    private final int defaultRowsPerPage;

    public InputTableViewModel(View view, BaseInputTableComponent.TableView tableView) {
        // The column list stays empty when the definition holds no view part.
        Definition definition = ViewHelper.unmarshallView(view.getXmlDefinition());
        if (definition.getView() != null) {
            for (Column column : definition.getView().getColumn()) {
                columns.add(column.getName());
            }
        }
        // An items-per-page value of 25 gives 25; a missing view part or a missing value gives 0,
        // read as not set.
        defaultRowsPerPage = definition.getView() == null || definition.getView().getItemsPerPage() == null ? 0
                : definition.getView().getItemsPerPage().intValue();
    }

    public List<String> getColumns() {
        return columns;
    }

    /** The rows per page the view asks for (0: not set). */
    public int getDefaultRowsPerPage() {
        return defaultRowsPerPage;
    }
}
