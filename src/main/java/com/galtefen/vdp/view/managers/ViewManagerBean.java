/*
 * Runs view SQL over JDBC and copies each result row into an array of Serializable values.
 * getViewResults reads one page, and the count and group-by methods reuse it for the first row or
 * for all rows. The name lookups pass the owner relation's name to ViewServiceBean.findLowerCase.
 */
package com.galtefen.vdp.view.managers;

import com.galtefen.vdp.view.services.ViewServiceBean;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.storage.tool.SqlValue;

/**
 * Runs the views' requests with their parameters; a page is read from the statement's scrollable
 * result, which the database limits to the rows up to the page's end.
 */
@Stateless
public class ViewManagerBean implements ViewManagerLocal {

    @Override
    public List<Serializable[]> getViewResults(String query, Collection<SqlValue> parameters, int start, int count) {
        List<Serializable[]> rows = new ArrayList<Serializable[]>();
        // Closed in finally, after try-with-resources has closed the statement and result set,
        // both on every return and on error.
        Connection cnx = SQL.getConnection();
        try (PreparedStatement ps = SQL.getPreparedStatement(cnx, query, parameters)) {
            if (count >= 0) {
                // Caps the fetch at the page's end: start 20 with count 10 fetches at most 30
                // rows, and count -1 sets no cap.
                ps.setMaxRows(start + count);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int columns = rs.getMetaData().getColumnCount();
                // absolute(start) puts the cursor on 1-based row start, so the loop's next() reads
                // the page's first row (0-based index start); fewer rows than start give an empty
                // page.
                if (start > 0 && !rs.absolute(start)) {
                    return rows;
                }
                // A negative count reads to the end; otherwise the loop stops after count rows.
                while ((count < 0 || rows.size() < count) && rs.next()) {
                    Serializable[] row = new Serializable[columns];
                    for (int i = 0; i < columns; i++) {
                        // JDBC columns are 1-based; a value whose class isn't Serializable throws
                        // ClassCastException.
                        row[i] = (Serializable) rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new FatalException(e);
        } finally {
            SQL.closeConnection(cnx);
        }
    }

    @Override
    public View getResourceDefinitionViewLowerCase(String name, ResourceDefinition resourceDefinition) {
        return ViewServiceBean.findLowerCase("resourceDefinition", resourceDefinition.getId().toLong(), name);
    }

    @Override
    public View getWorkflowContainerView(String name, com.galtefen.vdp.workflow.domain.WorkflowContainer workflowContainer) {
        return workflowContainer == null ? null : ViewServiceBean.findLowerCase("workflowContainer", workflowContainer.getId().toLong(), name);
    }

    @Override
    public View getCatalogView(String name, com.galtefen.vdp.catalog.domain.Catalog catalog) {
        return catalog == null ? null : ViewServiceBean.findLowerCase("catalog", catalog.getId().toLong(), name);
    }

    @Override
    public int getViewCountElements(String query, Collection<SqlValue> parameters) {
        List<Serializable[]> rows = getViewResults(query, parameters, 0, 1);
        // Reads column 0 of the first row; an empty result gives 0.
        return rows.isEmpty() ? 0 : ((Number) rows.get(0)[0]).intValue();
    }

    @Override
    public Map<Object, Integer> getViewGroupByCount(String query, Collection<SqlValue> parameters) {
        Map<Object, Integer> counts = new LinkedHashMap<Object, Integer>();
        for (Serializable[] row : getViewResults(query, parameters, 0, -1)) {
            // Column 1 is the key and column 0 the count; keys keep the query's order, and a
            // repeated key keeps its last count.
            counts.put(row[1], ((Number) row[0]).intValue());
        }
        return counts;
    }
}
