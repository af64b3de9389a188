package com.galtefen.vdoc.security.managers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;

import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdp.resource.classes.ITableCreation;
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
            SQL.executeQueryInNewConnection(SQL.getDriver().createIndexSimple(tableName, tableName + "_sid", Collections.singletonList("securityId")));
        } catch (SQLException e) {
            throw new FatalException(e);
        }
    }
}
