package com.galtefen.vdp.view.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.galtefen.vdp.view.request.constraints.SQLWhereData;

/**
 * The request of a view of storage resources: the rows (alias r) of the resource definition's data
 * table, each resource once (its id is the first selected column).
 */
public class ResourceRequestGenerator extends AbstractRequestGenerator {

    private static final long serialVersionUID = 1L;

    /** The rows of the page: the resource's id (column 0), then the display columns, indexed afresh on each request. */
    @Override
    public List<Serializable[]> getResults() {
        Map<String, Integer> indexes = new HashMap<String, Integer>();
        indexes.put("id", 0);
        setSelectColumnsIndexes(indexes);
        return super.getResults();
    }

    @Override
    protected String getSelectStatement(boolean doCount) {
        // a resource may match several of the user's permissions: each counts once
        if (doCount) {
            return isSecured() ? "SELECT COUNT(DISTINCT r.id)" : "SELECT COUNT(r.id)";
        }
        return isSecured() ? "SELECT DISTINCT r.id" : "SELECT r.id";
    }

    @Override
    protected SQLWhereData initializeFromStatement() throws Exception {
        from.append(getMainTable()).append(" r");
        return isSecured() ? applySecurity() : null;
    }
}
