package com.galtefen.vdp.view.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdp.view.request.constraints.SQLWhereData;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * The request of a view of process documents: the documents (alias wi) joined to their values in
 * the catalog's data table (alias r), each document once (its id is the first selected column).
 */
public class WorkflowInstanceRequestGenerator extends AbstractRequestGenerator {

    private static final long serialVersionUID = 1L;

    /** The rows of the page: the document's id (column 0), then the display columns, indexed afresh on each request. */
    @Override
    public List<Serializable[]> getResults() {
        Map<String, Integer> indexes = new HashMap<String, Integer>();
        indexes.put("id", 0);
        setSelectColumnsIndexes(indexes);
        return super.getResults();
    }

    @Override
    protected String getSelectStatement(boolean doCount) {
        // a document may match several of the user's permissions, or several task instances: each counts once
        if (doCount) {
            return "SELECT COUNT(DISTINCT wi.id)";
        }
        return "SELECT DISTINCT wi.id";
    }

    @Override
    protected SQLWhereData initializeFromStatement() throws Exception {
        from.append(EJBUtils.getTableName(WorkflowInstanceEntity.class)).append(" wi INNER JOIN ").append(getMainTable()).append(" r ON r.id = wi.resourceId");
        joinedTables.add("vdp_workflow_instance");
        return isSecured() ? applySecurity() : null;
    }
}
