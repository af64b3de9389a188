package com.galtefen.vdp.view.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.galtefen.vdp.view.request.constraints.Constraint;

/**
 * Builds and runs the SQL of a view's list: rows of the selected columns, their count and the
 * counts per value of a column, under the request's constraints and the connected user's security.
 */
public interface IRequestGenerator {

    void addConstraint(Constraint constraint);

    /** The rows of the page (start, count), one value per selected column (see getSelectColumnIndex). */
    List<Serializable[]> getResults();

    int getCountElements();

    /** The number of rows per value of the column. */
    Map<Object, Integer> getGroupByCount(String completePropertyName);

    boolean isColumnSortable(String propertyCompleteName);

    boolean isColumnFilterable(String propertyCompleteName);

    /** The SQL column of a column name, with the joins it needs added to the request. */
    AbstractRequestGenerator.PropertyData addPropertyColumn(String completePropertyName) throws Exception;

    AbstractRequestGenerator.PropertyData addPropertyColumn(String completePropertyName, int operator) throws Exception;

    /** The value of a formula of a filter, for the connected user and the caller's context. */
    Object evaluateFunctionValue(String function);
}
