package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent;

import java.util.List;

/**
 * Hooks a document provider (or the table itself) answers before a table of child documents acts:
 * false stops the action.
 */
public interface ITableComponentSupport {

    boolean onCreateChild(BaseInputTableComponent table);

    boolean onOpenChild(BaseInputTableComponent table, CoreDocument child);

    boolean onDeleteChild(BaseInputTableComponent table, CoreDocument child);

    boolean onDeleteChildren(BaseInputTableComponent table, List<CoreDocument> children);
}
