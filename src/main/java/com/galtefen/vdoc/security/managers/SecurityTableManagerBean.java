/*
 * Keeps the securityId and securityPath columns of a resource definition's data rows in step with
 * its security mode, using bulk UPDATE statements. Storage security gives each row its own id as
 * securityId, then rebuilds every row's path from its parent links. Standard security gives every
 * row, and the definition's rows of the resource table, the definition's id. The path rebuild
 * reads all rows once into maps, fetches the paths of parents held in other tables, then resolves
 * each path recursively with a memo and writes it back on the same connection.
 */
package com.galtefen.vdoc.security.managers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceTableEntity;
import com.galtefen.vdp.storage.schema.ColumnLong;
import com.galtefen.vdp.storage.schema.ColumnSchema;
import com.galtefen.vdp.storage.schema.ColumnVarChar;
import com.galtefen.vdp.storage.tool.SQL;

/**
 * The security table manager.
 */
@Stateless
public class SecurityTableManagerBean implements SecurityTableManagerLocal {

    /** Creates the table, indexed on securityId, at once outside the caller's transaction. */
    @Override
    public void createSecurityTable(ITableCreation tableObject) {
        String tableName = tableObject.getSecurityTableName();
        List<ColumnSchema> columns = new ArrayList<ColumnSchema>();
        columns.add(new ColumnLong("securityId", null, ColumnSchema.NOT_NULL));
        columns.add(new ColumnLong("permissionId", null, ColumnSchema.NOT_NULL));
        columns.add(new ColumnVarChar("subjectUri", null, ColumnSchema.NOT_NULL));
        try {
            SQL.executeQueryInNewConnection(SQL.getDriver().createTable(tableName, columns, (String) null, 1));
            // The index is named after the table plus "_sid", so table "t" gets index "t_sid", and
            // it needs the create before it.
            SQL.executeQueryInNewConnection(SQL.getDriver().createIndexSimple(tableName, tableName + "_sid", Collections.singletonList("securityId")));
        } catch (SQLException e) {
            // The interface declares no SQLException, so it leaves wrapped in FatalException,
            // which must be unchecked.
            throw new FatalException(e);
        }
    }

    @Override
    public void activateResourceDefinitionStorageSecurityPath(ResourceDefinition definition) {
        // Every row becomes its own security id before the hierarchy pass writes the paths.
        SQL.execute("UPDATE " + definition.getDataTableName() + " SET securityId = id");
        modifyResourceDefinitionStorageHierarchy(definition);
    }

    @Override
    public void deactivateResourceDefinitionStorageSecurityPath(ResourceDefinition definition) {
        SQL.execute("UPDATE " + definition.getDataTableName() + " SET securityId = NULL, securityPath = NULL");
    }

    @Override
    public void activateResourceDefinitionStandardSecurityPath(ResourceDefinition definition) {
        // Every row shares the definition entity's id as security id, whatever its parent, and
        // loses any path left by storage security.
        SQL.execute("UPDATE " + definition.getDataTableName() + " SET securityId = ?, securityPath = NULL", definition.getEntity().getId());
        // The definition's rows of the resource table, matched by definitionId, get the same id.
        SQL.execute("UPDATE " + EJBUtils.getTableName(ResourceTableEntity.class) + " SET securityId = ? WHERE definitionId = ?", definition.getEntity().getId(), definition.getEntity().getId());
    }

    @Override
    public void deactivateResourceDefinitionStandardSecurityPath(ResourceDefinition definition) {
        SQL.execute("UPDATE " + definition.getDataTableName() + " SET securityId = NULL, securityPath = NULL");
        // Unlike the storage deactivation, this also clears the definition's rows of the resource
        // table.
        SQL.execute("UPDATE " + EJBUtils.getTableName(ResourceTableEntity.class) + " SET securityId = NULL WHERE definitionId = ?", definition.getEntity().getId());
    }

    /**
     * The path of a resource is "/" followed by the ids of its ancestors and its own, each followed
     * by "/"; its parent is the value of the parent property, else of the alternate parent property
     * (in this table, or a row of the parent's table whose path is taken as it is).
     */
    @Override
    public void modifyResourceDefinitionStorageHierarchy(ResourceDefinition definition) {
        String table = definition.getDataTableName();
        Property parent = definition.getParentProperty();
        Property alternate = definition.getAlternateParentProperty();
        Map<Long, Long> parents = new HashMap<Long, Long>();
        Map<Long, String> foreignParents = new HashMap<Long, String>();
        try (Connection cnx = SQL.getConnection()) {
            // Columns are id, then the parent column if there is one, then the alternate one, so
            // the alternate is column 3 with a parent property and column 2 without.
            String select = "SELECT id" + (parent != null ? ", " + parent.getDataColumnName() : "") + (alternate != null ? ", " + alternate.getDataColumnName() : "") + " FROM " + table;
            try (PreparedStatement ps = cnx.prepareStatement(select); ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Long p = null;
                    String foreignTable = null;
                    // getObject tests for SQL NULL first, because getLong gives 0 for it. The
                    // parent value wins, and the alternate is read only when the parent is null.
                    if (parent != null && rs.getObject(2) != null) {
                        p = rs.getLong(2);
                        foreignTable = parent.getForeignTableName();
                    } else if (alternate != null && rs.getObject(parent != null ? 3 : 2) != null) {
                        p = rs.getLong(parent != null ? 3 : 2);
                        foreignTable = alternate.getForeignTableName();
                    }
                    // Every row is kept, with a null parent when it has none, so every row gets a
                    // path.
                    parents.put(rs.getLong(1), p);
                    // A parent in another table has its stored path read now. For example, parent
                    // 7 there with path "/4/7/" gives row 5 the path "/4/7/5/".
                    if (p != null && !table.equals(foreignTable)) {
                        foreignParents.put(rs.getLong(1), foreignPath(cnx, foreignTable, p));
                    }
                }
            }
            // Memo shared by the recursive calls, so an ancestor's path is built once even when
            // many rows share it.
            Map<Long, String> paths = new HashMap<Long, String>();
            for (Long id : parents.keySet()) {
                // For example, rows 1 (no parent), 2 (parent 1) and 3 (parent 2) get "/1/",
                // "/1/2/" and "/1/2/3/".
                SQL.execute(cnx, "UPDATE " + table + " SET securityPath = ? WHERE id = ?", path(id, parents, foreignParents, paths, 0), id);
            }
        } catch (SQLException e) {
            throw new FatalException(e);
        }
    }

    private static String foreignPath(Connection cnx, String table, long id) throws SQLException {
        try (PreparedStatement ps = cnx.prepareStatement("SELECT securityPath FROM " + table + " WHERE id = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // A missing row or a null path treats the parent as a root, so id 7 gives "/7/".
                return rs.next() && rs.getString(1) != null ? rs.getString(1) : "/" + id + "/";
            }
        }
    }

    private static String path(Long id, Map<Long, Long> parents, Map<Long, String> foreignParents, Map<Long, String> paths, int depth) {
        String path = paths.get(id);
        if (path == null) {
            Long parent = parents.get(id);
            // A foreign parent is checked first, and its path is used as it is.
            if (foreignParents.containsKey(id)) {
                path = foreignParents.get(id) + id + "/";
            } else if (parent == null || !parents.containsKey(parent) || depth > parents.size()) {
                path = "/" + id + "/";
            } else {
                path = path(parent, parents, foreignParents, paths, depth + 1) + id + "/";
            }
            paths.put(id, path);
        }
        return path;
    }
}
