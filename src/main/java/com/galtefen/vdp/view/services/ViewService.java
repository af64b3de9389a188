package com.galtefen.vdp.view.services;

import javax.ejb.Local;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

/**
 * The stored views, as the view editor reads them.
 */
@Local
public interface ViewService {

    /** The view of a key (an IStorageKey, a number or its text), or null. */
    View getView(IContext context, Object key);

    /** The view of the process whose name is the given one in lower case, or null. */
    View getWorkflowContainerViewLowerCase(IContext context, String name, WorkflowContainer workflowContainer);

    /** The view of the catalog whose name is the given one in lower case, or null. */
    View getCatalogViewLowerCase(IContext context, String name, Catalog catalog);

    /**
     * Stores the headings of the view's columns in each language of its catalog (those it has no label
     * for get the heading ViewHelper.findColumnLabel gives now), so that they stay as saved.
     */
    void saveViewDynamicLabels(View view);
}
