package com.galtefen.vdp.view.managers;

import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;

import com.galtefen.vdp.storage.tool.SqlValue;

/**
 * Runs the SQL of the views' requests on the database.
 */
@Local
public interface ViewManagerLocal {

    /** The rows from start (0 = first) on, count of them (-1 = all), one value per selected column. */
    List<Serializable[]> getViewResults(String query, Collection<SqlValue> parameters, int start, int count);

    /** The value of the count query. */
    int getViewCountElements(String query, Collection<SqlValue> parameters);

    /** The counts of a group-by count query (rows: count, group value) by group value. */
    Map<Object, Integer> getViewGroupByCount(String query, Collection<SqlValue> parameters);

    /** The view of the resource definition whose name is the given one in lower case, or null. */
    View getResourceDefinitionViewLowerCase(String name, ResourceDefinition resourceDefinition);

    /** The view of the workflow container with that name (any case), or null (also for a null container). */
    View getWorkflowContainerView(String name, com.galtefen.vdp.workflow.domain.WorkflowContainer workflowContainer);

    /** The view of the catalog with that name (any case), or null (also for a null catalog). */
    View getCatalogView(String name, com.galtefen.vdp.catalog.domain.Catalog catalog);
}
