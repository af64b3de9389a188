/*
 * Creates, alters and drops the database tables that store the data of a catalog or resource
 * definition, tied to the container transaction of a stateful session. The public calls mostly
 * record their target in fields. beforeCompletion then creates or alters the data, collection and
 * security tables and removes the storage of a deleted property. afterCompletion, on commit, runs
 * the queued DDL, adds the queued foreign keys and drops the tables of deleted owners; on rollback
 * it drops what was created and restores the security tables, history tables and foreign keys that
 * were dropped. Each DDL statement goes through modifyDDLTable, which runs it at once or queues it
 * depending on the database type.
 */
package com.galtefen.vdp.resource.services;

import com.galtefen.commons.utils.JDBCHelper;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.base.BaseSessionEJB;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.exceptions.SyntaxException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.TableHelper;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.managers.ResourceHistoryManagerBean;
import com.galtefen.vdp.storage.map.StorageMap;
import com.galtefen.vdp.storage.schema.ColumnBigDecimal;
import com.galtefen.vdp.storage.schema.ColumnBinary;
import com.galtefen.vdp.storage.schema.ColumnDouble;
import com.galtefen.vdp.storage.schema.ColumnFloat;
import com.galtefen.vdp.storage.schema.ColumnInteger;
import com.galtefen.vdp.storage.schema.ColumnKey;
import com.galtefen.vdp.storage.schema.ColumnLong;
import com.galtefen.vdp.storage.schema.ColumnLongVarChar;
import com.galtefen.vdp.storage.schema.ColumnSchema;
import com.galtefen.vdp.storage.schema.ColumnTimestamp;
import com.galtefen.vdp.storage.schema.ColumnVarChar;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Stateful, so the fields set by one call are still there when the container calls the
 * SessionSynchronization callbacks of the same transaction; with container-managed transactions
 * the container calls afterBegin, beforeCompletion and afterCompletion around the commit or
 * rollback.
 */
@Stateful
@TransactionManagement(TransactionManagementType.CONTAINER)
public class ResourceTableServiceBean extends BaseSessionEJB implements SessionSynchronization, ResourceTableServiceLocal, ResourceTableServiceRemote {
    private static final long serialVersionUID = 1L;

    private static Logger log = Logger.getLogger(ResourceTableService.class);

    /**
     * Key column of each data table; afterCompletion also uses "id" as the referenced column of
     * every foreign key it adds.
     */
    public static String COLUMN_ID = "id";

    /**
     * Created with a default of 0 in each data table that createDataTable builds.
     */
    public static String COLUMN_DEFINITION_ID = "res_Definition";

    /**
     * The two security columns are added only when tableObject.canBeSecured() is true.
     */
    public static String COLUMN_SECURITY_ID = "securityId";

    public static String COLUMN_SECURITY_PATH = "securityPath";

    /**
     * Set by generateDataTable(Catalog); beforeCompletion uses it only when resourceDefinition is
     * null.
     */
    protected Catalog catalog;

    /**
     * Set by generateDataTable(ResourceDefinition); it takes precedence over catalog in
     * beforeCompletion and in the rollback restores of afterCompletion.
     */
    protected ResourceDefinition resourceDefinition;

    /**
     * Set true by beforeCompletion when it had to assign a new data table name, which selects
     * createDataTable instead of alterDataTable and picks the verb in the error log.
     */
    protected boolean creation = false;

    /**
     * Constraints collected while tables are built; they are created only in afterCompletion after
     * a commit, when every referenced table exists and a target definition's table name can be
     * read.
     */
    protected List<ForeignKeyInfo> foreignKeysToAdd = new ArrayList<ForeignKeyInfo>();

    /**
     * Constraints recorded by removeForeignKey; afterCompletion re-creates them only on rollback.
     */
    protected List<ForeignKeyInfo> foreignKeysToRestore = new ArrayList<ForeignKeyInfo>();

    /**
     * Catalog whose data and collection tables afterCompletion drops once the transaction has
     * committed.
     */
    protected Catalog processCatalogToDelete = null;

    /**
     * Property whose column or collection table beforeCompletion removes through removeColumn.
     */
    protected Property propertyToDelete = null;

    /**
     * Parent definition of propertyToDelete; when null, removeColumn works on the property's
     * catalog instead.
     */
    protected ResourceDefinition propertyToDeleteRD = null;

    /**
     * Set when removeSecurityTables dropped a table; a rollback then re-creates it through
     * addSecurityTables.
     */
    protected boolean restoreSecurityTableOnRollback = false;

    /**
     * Set when removeHistoryTable dropped the history tables; a rollback then re-creates them
     * through addHistoryTable.
     */
    protected boolean restoreHistoryTableOnRollback = false;

    protected ResourceTableService instance;

    /**
     * Tables this session created, in creation order; a rollback drops each of them and ignores
     * any error.
     */
    protected List<String> tablesCreated = new ArrayList<String>();

    /**
     * Columns added to existing tables by createTableColumn, grouped by table name; a rollback
     * drops each of them.
     */
    protected Map<String, List<String>> tableColumnsCreated = new HashMap<String, List<String>>();

    /**
     * DDL run after a commit.
     */
    protected List<String> afterCompletionSQL = new ArrayList<String>();

    /**
     * MySQL connection on which removeForeignKeys turned foreign_key_checks off; the finally
     * blocks of beforeCompletion and afterCompletion turn the checks back on, close the connection
     * and set the field to null.
     */
    private Connection connection = null;

    /**
     * One foreign key from tableName.columnName to the id column of a target table, which is
     * either given by name or as a definition in rdTarget whose table name is read at commit time.
     */
    protected class ForeignKeyInfo implements Serializable {
        private static final long serialVersionUID = -8554730549162659143L;

        public String tableName;

        public String columnName;

        public String target;

        public ResourceDefinition rdTarget;

        public String constraintName;

        /**
         * Constructor for a target table known by name; constraintName may be null, as for the
         * resource_id key of a data collection table.
         */
        protected ForeignKeyInfo(String tableName, String columnName, String target, String constraintName) {
            this.tableName = tableName;
            this.columnName = columnName;
            this.target = target;
            this.constraintName = constraintName;
        }

        /**
         * Constructor for a target known only as a definition; target stays null until
         * afterCompletion reads the definition's data table name.
         */
        protected ForeignKeyInfo(String tableName, String columnName, ResourceDefinition rdTarget, String constraintName) {
            this.tableName = tableName;
            this.columnName = columnName;
            this.rdTarget = rdTarget;
            this.constraintName = constraintName;
        }
    }

    /**
     * Looks up the EJBContext through JNDI and keeps the business object of the interface the
     * current call came in through. A NamingException leaves instance unchanged, which is null if
     * no earlier lookup succeeded, and afterCompletion then skips cleanEJB.
     */
    private void keepInstance() {
        try {
            InitialContext ic = new InitialContext();
            SessionContext context = (SessionContext) ic.lookup("java:comp/EJBContext");
            instance = (ResourceTableService) context.getBusinessObject(context.getInvokedBusinessInterface());
        } catch (NamingException e) {
        }
    }

    /**
     * Only records the catalog and marks it as generating; the table work happens in
     * beforeCompletion, and afterCompletion clears the flag.
     */
    public void generateDataTable(Catalog catalog) {
        keepInstance();
        catalog.setGeneratingTable(true);
        this.catalog = catalog;
    }

    /**
     * Records the definition for beforeCompletion. Only when the definition is being deleted does
     * it go further: it drops the foreign keys of all its properties at once, whether or not they
     * have a data column, unless its catalog is also being deleted.
     */
    public void generateDataTable(ResourceDefinition resourceDefinition) {
        keepInstance();
        resourceDefinition.setGeneratingTable(true);
        Connection connection = SQL.getConnection();
        try {
            this.resourceDefinition = resourceDefinition;
            if (!resourceDefinition.isDeleting()) {
                // The connection opened above is still closed by the finally block on this early
                // return.
                return;
            }
            if (!resourceDefinition.getCatalog().isDeleting()) {
                removeForeignKeys(connection, getTableProperties(resourceDefinition, false), resourceDefinition, null);
            }
        } catch (Exception e) {
            // Any failure, runtime exceptions included, leaves as a FatalException.
            throw new FatalException(e);
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * Drops the foreign keys of every property of the definition, passing both the definition and
     * its catalog; the drop statements themselves may still be queued by modifyDDLTable.
     */
    public void removeResourceDefinitionForeignKeys(ResourceDefinition resourceDefinition) {
        keepInstance();
        Connection connection = SQL.getConnection();
        try {
            removeForeignKeys(connection, getTableProperties(resourceDefinition, false), resourceDefinition, resourceDefinition.getCatalog());
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * Same as the definition variant, but with a null definition, so removeForeignKey works on the
     * catalog's data table.
     */
    public void removeResourceDefinitionForeignKeys(Catalog catalog) {
        keepInstance();
        Connection connection = SQL.getConnection();
        try {
            removeForeignKeys(connection, getTableProperties(catalog, false), null, catalog);
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * Records the property and its parent for removeColumn in beforeCompletion. A type 100
     * property that is not a foreign key and has no data column keeps its values as rows of the
     * owner's data collection table, so those rows are deleted at once here.
     */
    public void deleteProperty(Property property) {
        keepInstance();
        propertyToDelete = property;
        propertyToDeleteRD = property.getParentDefinition();
        if (property.getType() == 100 && !property.isForeignKey() && property.getDataColumnName() == null) {
            // Delete collection rows
            try (Connection cnx = SQL.getConnection()) {
                // The owner is the parent definition, or the property's catalog when there is no
                // parent.
                ITableCreation tableCreation = null;
                if (propertyToDeleteRD != null) {
                    tableCreation = propertyToDeleteRD;
                } else {
                    tableCreation = propertyToDelete.getCatalog();
                }
                // The single constraint property_id equal to the property's id selects the rows of
                // this property only.
                StorageMap constraints = new StorageMap();
                constraints.putLong("property_id", propertyToDelete.getId().toLong());
                PreparedStatement ps = SQL.delete(cnx, tableCreation.getDataCollectionTableName(), constraints);
                ps.execute();
                ps.close();
            } catch (SQLException e) {
                throw new VDocException(e);
            }
        }
    }

    /**
     * Only records the catalog; its tables are dropped by afterCompletion once the transaction has
     * committed.
     */
    public void deleteProcessCatalog(Catalog catalog) {
        keepInstance();
        processCatalogToDelete = catalog;
    }

    @Remove
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void cleanEJB() {
    }

    /**
     * Creates the list of a table on first use; a column added twice is listed twice.
     */
    private void addCreatedColumn(String tableName, String columnName) {
        List<String> columns = tableColumnsCreated.get(tableName);
        if (columns == null) {
            columns = new ArrayList<String>();
            tableColumnsCreated.put(tableName, columns);
        }
        columns.add(columnName);
    }

    /**
     * Builds the fixed columns, then one or more columns for each property that has no data column
     * yet, and creates the data table keyed on id, the data collection table with its index, the
     * per-property collection tables and, when isStorageSecurity is set, the security table. These
     * CREATE statements run directly rather than through modifyDDLTable.
     */
    protected void createDataTable(ITableCreation tableObject) throws SyntaxException {
        List<ColumnSchema> columns = new ArrayList<ColumnSchema>();
        columns.add(new ColumnKey(COLUMN_ID));
        columns.add(new ColumnLong(COLUMN_DEFINITION_ID, new Long(0), Types.INTEGER));
        if (tableObject.canBeSecured()) {
            columns.add(new ColumnLong(COLUMN_SECURITY_ID));
            columns.add(new ColumnLongVarChar(COLUMN_SECURITY_PATH));
        }
        Connection connection = null;
        try {
            connection = SQL.getConnection();
            // getColumns assigns and saves each column name; types 15 and 100 get no column here
            // and are handled by createCollectionTables afterwards.
            for (Property property : getTableProperties(tableObject, true)) {
                getColumns(columns, tableObject, property);
            }
        } catch (SQLException e) {
            throw new FatalException(e);
        } finally {
            SQL.closeConnection(connection);
        }
        try {
            // The name is registered before the CREATE runs, so a rollback also tries to drop a
            // table whose creation failed, and its drop error is ignored.
            tablesCreated.add(tableObject.getDataTableName());
            String sql = SQL.getDriver().createTable(tableObject.getDataTableName(), columns, "id", 1);
            SQL.executeQueryInNewConnection(sql);

            tablesCreated.add(tableObject.getDataCollectionTableName());
            // add data collection table
            List<ColumnSchema> collectionColumns = new ArrayList<ColumnSchema>();
            collectionColumns.add(new ColumnLong("resource_id", new Long(0), Types.INTEGER));
            // Queued, unnamed foreign key from each collection row to the owning data row.
            foreignKeysToAdd.add(new ForeignKeyInfo(tableObject.getDataCollectionTableName(), "resource_id", tableObject.getDataTableName(), null));
            collectionColumns.add(new ColumnLong("property_id", new Long(0), Types.INTEGER));
            collectionColumns.add(new ColumnLong("rank", new Long(0), Types.INTEGER));
            collectionColumns.add(new ColumnLongVarChar("value", null, 0));
            sql = SQL.getDriver().createTable(tableObject.getDataCollectionTableName(), collectionColumns, (String) null, 1);
            SQL.executeQueryInNewConnection(sql);
            Collection<String> indexColumns = new ArrayList<String>();
            indexColumns.add("resource_id");
            indexColumns.add("property_id");
            // The index name carries the owner id, so an owner with id 42 gets
            // v_idx_resourceCol_42.
            sql = SQL.getDriver().createIndexSimple(tableObject.getDataCollectionTableName(), "v_idx_resourceCol_" + tableObject.getId(), indexColumns);
            SQL.executeQueryInNewConnection(sql);

            createCollectionTables(tableObject);

            if (tableObject.isStorageSecurity()) {
                addSecurityTables(tableObject);
            }
        } catch (Exception e) {
            // A SyntaxException from getColumns escapes the first block as it is, since that block
            // catches only SQLException; failures in this block become FatalException.
            throw new FatalException(e);
        }
    }

    /**
     * For each property still without a data column name that is type 15, or a type 100 foreign
     * key, chooses a free table name, saves it as the property's data column name and creates a
     * table with resource_id and rank, then key, label and type for type 15 or link_id otherwise,
     * plus an index on resource_id. Because the name is saved, a later call skips that property.
     */
    protected void createCollectionTables(ITableCreation resourceDefinition) throws Exception {
        for (Property property : getTableProperties(resourceDefinition, true)) {
            if ((property.isForeignKey() && property.getType() == 100) || property.getType() == 15) {
                fillPropertyForeignTableName(resourceDefinition, property);
                tablesCreated.add(property.getDataColumnName());
                // add data collection table
                List<ColumnSchema> collectionColumns = new ArrayList<ColumnSchema>();
                collectionColumns.add(new ColumnLong("resource_id", new Long(0), Types.INTEGER));
                // Named with getForeignKeyResourceName, the same name removeForeignKey drops and
                // records for restoring.
                foreignKeysToAdd.add(new ForeignKeyInfo(property.getDataColumnName(), "resource_id", resourceDefinition.getDataTableName(), property.getForeignKeyResourceName(resourceDefinition)));
                collectionColumns.add(new ColumnLong("rank", new Long(0), Types.INTEGER));
                if (property.getType() == 15) {
                    collectionColumns.add(new ColumnVarChar("key", null, 0));
                    collectionColumns.add(new ColumnLongVarChar("label", null, 0));
                    collectionColumns.add(new ColumnVarChar("type", null, 0));
                } else {
                    collectionColumns.add(new ColumnLong("link_id", new Long(0), Types.INTEGER));

                    // link_id is constrained only when the property has a foreign resource
                    // definition; the target is the definition found through the owner's property
                    // of the same name and is resolved at commit.
                    if (property.getForeignResourceDefinition() != null) {
                        foreignKeysToAdd.add(new ForeignKeyInfo(property.getDataColumnName(), "link_id",
                                resourceDefinition.getProperty(property.getName()).getForeignResourceDefinition(), property.getForeignKeyName(resourceDefinition)));
                    }
                }
                String sql = SQL.getDriver().createTable(property.getDataColumnName(), collectionColumns, (String) null, 1);
                SQL.executeQueryInNewConnection(sql);
                Collection<String> indexColumns = new ArrayList<String>();
                indexColumns.add("resource_id");
                // The index name carries the property id, so property 7 gets v_idx_resourceProp_7.
                sql = SQL.getDriver().createIndexSimple(property.getDataColumnName(), "v_idx_resourceProp_" + property.getId(), indexColumns);
                SQL.executeQueryInNewConnection(sql);
            }
        }
    }

    /**
     * get columns of property resource table
     * 
     * @param columns
     * @param tableObject
     * @param property
     * @throws SQLException
     * @throws SyntaxException
     */
    protected void getColumns(List<ColumnSchema> columns, ITableCreation tableObject, Property property) throws SQLException, SyntaxException {
        // Each supported type first assigns a column name. Types 6 and 7 add suffixed columns: a
        // base name amount yields amount_B and amount_E. isPropertyNameAvailable refuses names
        // ending in these suffixes, so a property named amount_B cannot take the same column.
        switch (property.getType()) {
        case 1:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnLong(property.getDataColumnName(), null, 0));
            // A type 1 foreign key queues a constraint on the data table, resolved at commit when
            // there is a foreign definition and taken from getForeignTableName now otherwise.
            if (property.isForeignKey()) {
                if (property.getForeignResourceDefinition() != null) {
                    foreignKeysToAdd.add(new ForeignKeyInfo(tableObject.getDataTableName(), property.getDataColumnName(), property.getForeignResourceDefinition(),
                            property.getForeignKeyName(tableObject)));
                } else {
                    foreignKeysToAdd.add(new ForeignKeyInfo(tableObject.getDataTableName(), property.getDataColumnName(), property.getForeignTableName(), property.getForeignKeyName(tableObject)));
                }
            }
            break;
        case 2:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnFloat(property.getDataColumnName(), null, 0));
            break;
        case 3:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnLongVarChar(property.getDataColumnName(), null, 0));
            break;
        case 4:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnTimestamp(property.getDataColumnName(), null, 0));
            break;
        case 5:
        case 90:
        case 101:
        case 102:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnBinary(property.getDataColumnName(), null, 0));
            break;
        case 6:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnTimestamp(property.getDataColumnName() + "_B", null, 0));
            columns.add(new ColumnTimestamp(property.getDataColumnName() + "_E", null, 0));
            break;
        case 7:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnVarChar(property.getDataColumnName() + "_K", null, 0));
            columns.add(new ColumnLongVarChar(property.getDataColumnName() + "_L", null, 0));
            columns.add(new ColumnVarChar(property.getDataColumnName() + "_T", null, 0));
            break;
        case 12:
        case 14:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnInteger(property.getDataColumnName(), null, 0));
            break;
        case 13:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnDouble(property.getDataColumnName(), null, 0));
            break;
        // No data table column: type 15 and foreign-key type 100 get their own table in
        // createCollectionTables, and other type 100 values are rows of the data collection table
        // keyed by property_id, which deleteProperty deletes.
        case 15:
        case 100:
            break;
        case 16:
            fillPropertyDataColumnName(tableObject, property);
            columns.add(new ColumnBigDecimal(property.getDataColumnName(), null, 0));
            break;
        default:
            // Properties handled before the unsupported one have already saved their new column
            // names.
            throw new SyntaxException("Unsupported property type : " + property.getType() + " ( " + property.getName() + ")");
        }
    }

    /**
     * Adds a column for each property that has no data column yet, creates any missing collection
     * tables, and adds or removes the security table to match isStorageSecurity; unlike
     * createDataTable it adds no fixed columns.
     */
    protected void alterDataTable(ITableCreation tableObject) throws SyntaxException {
        List<ColumnSchema> columns = new ArrayList<ColumnSchema>();
        Connection connection = null;
        try {
            connection = SQL.getConnection();
            for (Property property : getTableProperties(tableObject, true)) {
                getColumns(columns, tableObject, property);
            }
        } catch (SQLException e) {
            throw new FatalException(e);
        } finally {
            SQL.closeConnection(connection);
        }
        for (ColumnSchema column : columns) {
            // Goes through createTableColumn, so each column is recorded for rollback and, on
            // Oracle, only queued until after commit.
            createTableColumn(tableObject, column);
        }
        try {
            createCollectionTables(tableObject);
            if (tableObject.isStorageSecurity()) {
                addSecurityTables(tableObject);
            } else {
                // A drop done here sets restoreSecurityTableOnRollback, since the drop runs in its
                // own connection and a rollback of this transaction does not bring the table back.
                removeSecurityTables(tableObject);
            }
        } catch (Exception e) {
            throw new FatalException(e);
        }
    }

    /**
     * With dataTableNullProperties true it returns only the properties that have no data column
     * name yet, meaning they have not been stored; with false it returns all of them. Either way
     * the result may be empty.
     */
    protected Collection<Property> getTableProperties(ITableCreation tableObject, boolean dataTableNullProperties) {
        Collection<Property> properties = new ArrayList<Property>();
        for (Property property : tableObject.getPropertiesNoCache()) {
            if (dataTableNullProperties) {
                if (property.getDataColumnName() != null) {
                    continue;
                }
            }
            properties.add(property);
        }
        return properties;
    }

    /**
     * Records the column before issuing the ADD, so the rollback drop is tried even when the ADD
     * failed or, on Oracle, was only queued.
     */
    private void createTableColumn(ITableCreation tableObject, ColumnSchema column) {
        addCreatedColumn(tableObject.getDataTableName(), column.getColumnName());
        String sql = SQL.getDriver().addColumn(tableObject.getDataTableName(), column, 1);
        modifyDDLTable(sql, DDLOperation.ADD_COLUMN);
    }

    /**
     * Selects the execution path in modifyDDLTable.
     */
    private enum DDLOperation {
        ADD_CONSTRAINT, DROP_CONSTRAINT, CREATE_TABLE, DROP_TABLE, ADD_COLUMN, DROP_COLUMN, AFTER_COMPLETION
    }

    /**
     * Runs one DDL statement according to database type and operation. AFTER_COMPLETION always
     * runs at once in a new connection, so a rollback of the current transaction does not undo it.
     * For type 3, column adds, column drops and table drops are queued in afterCompletionSQL. For
     * type 2 only the drops are queued, constraint drops too (at once, they would wait on the locks
     * of the caller's transaction, such as its deleted collection rows). Everything else on types 2
     * and 3 runs in a new connection, and type 1 runs through SQL.execute.
     */
    private void modifyDDLTable(String sql, DDLOperation operation) {
        // retry is reset at the start of each attempt, so only the lock-error branch of the catch
        // leads to another pass.
        boolean retry = true;
        for (int i = 0; i < 60 && retry; i++) { // wait until 1 mn to get the lock
            try {
                retry = false;
                if (operation == DDLOperation.AFTER_COMPLETION) {
                    // MySQL gets the statements that turn foreign_key_checks off and on along with
                    // the DDL, so that referencing constraints do not block the deferred drops.
                    if (SQL.getDatabaseType() == SQL.DBTYPE_MYSQL) {
                        SQL.executeQueryInNewConnection(sql, "SET foreign_key_checks = 0", "SET foreign_key_checks = 1");
                    } else {
                        SQL.executeQueryInNewConnection(sql);
                    }
                } else if (SQL.getDatabaseType() == SQL.DBTYPE_SQLSERVER) {
                    SQL.execute(sql);
                } else if (SQL.getDatabaseType() == SQL.DBTYPE_ORACLE) {
                    if (operation == DDLOperation.DROP_COLUMN || operation == DDLOperation.DROP_TABLE || operation == DDLOperation.ADD_COLUMN) {
                        afterCompletionSQL.add(sql);
                    } else {
                        SQL.executeQueryInNewConnection(sql);
                    }
                } else if (SQL.getDatabaseType() == SQL.DBTYPE_MYSQL) {
                    if (operation == DDLOperation.DROP_COLUMN || operation == DDLOperation.DROP_TABLE || operation == DDLOperation.DROP_CONSTRAINT) {
                        afterCompletionSQL.add(sql);
                    } else {
                        SQL.executeQueryInNewConnection(sql);
                    }
                }
            } catch (SQLException e) {
                // Only a type 3 error with code 54 whose message contains ORA-00054 is retried.
                // Each retry sleeps one second, so at most 60 attempts are made. Any other
                // SQLException, the lock error of the last attempt, or an interrupt while sleeping,
                // becomes a FatalException.
                if (i < 59 && SQL.getDatabaseType() == SQL.DBTYPE_ORACLE && e.getErrorCode() == 54 && e.getMessage() != null && e.getMessage().contains("ORA-00054")) {
                    retry = true;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        throw new FatalException(ie);
                    }
                } else {
                    throw new FatalException(e);
                }
            }
        }
    }

    /**
     * Builds the candidate name r_ plus the cleaned, lowercased catalog name, cut to 15
     * characters, then tries that name and numbered variants. A candidate is taken only if neither
     * it nor its Col, Sec, His and Hif tables exist. The loop checks the base name and the
     * suffixes 2 to 98, then throws.
     */
    protected String findDataTableName(String catalogName) throws SQLException {
        Connection connection = null;
        try {
            connection = SQL.getConnection();
            String initName = "r_" + TableHelper.removeInvalidCharacters(catalogName).toLowerCase();
            if (initName.length() > 15) {
                // Example: wor_LongCatalogName gives r_wor_longcatalogname, which is cut to
                // r_wor_longcatal; a numeric suffix is appended after the cut, so the result can
                // exceed 15 characters.
                initName = initName.substring(0, 15);
            }
            String tableName = initName;
            int index = 2;
            do {
                if (!JDBCHelper.isTableExists(connection, tableName) && !JDBCHelper.isTableExists(connection, tableName + "Col") && !JDBCHelper.isTableExists(connection, tableName + "Sec")
                        && !JDBCHelper.isTableExists(connection, tableName + "His") && !JDBCHelper.isTableExists(connection, tableName + "Hif")) {
                    return tableName;
                }
                tableName = initName + index;
            } while (++index <= 99);
            throw new RuntimeException("Cannot find available table name : " + initName);
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * Rejects reserved words, "id", names starting with "res_", names ending in _k, _l, _t, _b or _e,
     * and any data column name already used in this table, ignoring case.
     */
    private boolean isPropertyNameAvailable(ITableCreation tableObject, String columnName) {
        if (JDBCHelper.isNameReserved(columnName)) {
            // check reserved keywords
            return false;
        }
        // check reserved column names
        if (columnName.toLowerCase().equals("id") || columnName.toLowerCase().startsWith("res_")) {
            return false;
        }
        // check reserved automatic column name
        if (columnName.toLowerCase().endsWith("_k") || columnName.toLowerCase().endsWith("_l") || columnName.toLowerCase().endsWith("_t") || columnName.toLowerCase().endsWith("_b") || columnName.toLowerCase().endsWith("_e")) {
            return false;
        }
        // check already allocated column name
        Collection<Property> props = tableObject.getPropertiesNoCache();
        // The property being named still has a null data column name, and equalsIgnoreCase never
        // matches null, so it does not block itself.
        for (Property prop : props) {
            if (columnName.equalsIgnoreCase(prop.getDataColumnName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the cleaned property name, cut to 26 characters, and appends 2, 3 and so on until
     * isPropertyNameAvailable accepts it. A property named id is refused and becomes id2. The
     * suffixes 2 to 98 are checked before the method throws. The chosen name is saved on the
     * property without events.
     */
    protected void fillPropertyDataColumnName(ITableCreation tableObject, Property property) throws SQLException {
        String initName = TableHelper.removeInvalidCharacters(property.getName());
        if (initName.length() > 26) {
            initName = initName.substring(0, 26);
        }
        String columnName = initName;
        int index = 2;
        while (!isPropertyNameAvailable(tableObject, columnName)) {
            columnName = initName + index;
            if (++index > 99) {
                throw new RuntimeException("Cannot find available column name : " + initName);
            }
        }
        property.setDataColumnName(columnName);
        property.saveNoEvents();
    }

    /**
     * Builds owner data table name plus an underscore plus the cleaned property name, cut to 28
     * characters, and appends 2 to 98 until no table of that name exists. With the data table
     * r_wor_orders, a property lines gives r_wor_orders_lines. The name is saved as the property's
     * data column name.
     */
    protected void fillPropertyForeignTableName(ITableCreation tableObject, Property property) throws SQLException {
        Connection connection = null;
        try {
            connection = SQL.getConnection();
            String initName = tableObject.getDataTableName() + "_" + TableHelper.removeInvalidCharacters(property.getName());
            if (initName.length() > 28) initName = initName.substring(0, 28);
            String tableName = initName;
            int index = 2;
            while (JDBCHelper.isTableExists(connection, tableName)) {
                tableName = initName + index;
                if (++index > 99) {
                    throw new RuntimeException("Cannot find available collection table name : " + initName);
                }
            }
            property.setDataColumnName(tableName);
            property.saveNoEvents();
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * Creates the table only if it is missing and records it for rollback only then, so a rollback
     * does not drop a security table that existed before.
     */
    protected void addSecurityTables(ITableCreation tableObject) throws Exception {
        Connection connection = null;
        try {
            connection = SQL.getConnection();
            if (!JDBCHelper.isTableExists(connection, tableObject.getSecurityTableName())) {
                VDocManagers.getSecurityTableManager().createSecurityTable(tableObject);
                tablesCreated.add(tableObject.getSecurityTableName());
            }
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * Drops only an existing table and marks it for re-creation on rollback.
     */
    protected void removeSecurityTables(ITableCreation tableObject) throws Exception {
        Connection connection = null;
        try {
            connection = SQL.getConnection();
            if (JDBCHelper.isTableExists(connection, tableObject.getSecurityTableName())) {
                removeTable(tableObject.getSecurityTableName());
                restoreSecurityTableOnRollback = true;
            }
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * Creates the history table keyed on id and a history fields table keyed on the history id and
     * property id pair, and queues four foreign keys. A catalog id gets the prefix C, so
     * definition 12 yields v_his_tab12 while catalog 12 yields v_his_tabC12. Within this class it
     * is called only from the rollback branch of afterCompletion.
     */
    protected void addHistoryTable(ITableCreation tableObject) throws Exception {
        Connection connection = null;
        try {
            connection = SQL.getConnection();
            if (!JDBCHelper.isTableExists(connection, tableObject.getHistoryTableName())) {
                String id = null;
                if (tableObject instanceof ResourceDefinition) {
                    id = tableObject.getId().toString();
                } else
                    id = "C" + tableObject.getId().toString();
                // add history table
                List<ColumnSchema> collectionColumns = new ArrayList<ColumnSchema>();
                collectionColumns.add(new ColumnKey(ResourceHistoryManagerBean.COLUMN_ID, 16));
                collectionColumns.add(new ColumnLong(ResourceHistoryManagerBean.COLUMN_RESOURCE_ID, Types.INTEGER));
                collectionColumns.add(new ColumnTimestamp(ResourceHistoryManagerBean.COLUMN_MODIFIED_DATE, 5));
                collectionColumns.add(new ColumnLong(ResourceHistoryManagerBean.COLUMN_USER_ID, Types.INTEGER));
                collectionColumns.add(new ColumnLongVarChar(ResourceHistoryManagerBean.COLUMN_COMMENT));
                collectionColumns.add(new ColumnBinary(ResourceHistoryManagerBean.COLUMN_CONTENT));
                String sql = SQL.getDriver().createTable(tableObject.getHistoryTableName(), collectionColumns, COLUMN_ID, 1);
                SQL.executeQueryInNewConnection(sql);
                tablesCreated.add(tableObject.getHistoryTableName());
                // add Foreign key constraints in history table
                foreignKeysToAdd.add(new ForeignKeyInfo(tableObject.getHistoryTableName(), ResourceHistoryManagerBean.COLUMN_RESOURCE_ID, tableObject.getDataTableName(), "v_his_tab" + id));
                foreignKeysToAdd.add(new ForeignKeyInfo(tableObject.getHistoryTableName(), ResourceHistoryManagerBean.COLUMN_USER_ID, EJBUtils.getTableName(User.class), "v_his_user" + id));

                // add History fields table
                collectionColumns = new ArrayList<ColumnSchema>();
                collectionColumns.add(new ColumnLong(ResourceHistoryManagerBean.FIELD_COLUMN_HISTORY_ID, Types.INTEGER));
                collectionColumns.add(new ColumnLong(ResourceHistoryManagerBean.FIELD_COLUMN_PROPERTY_ID, Types.INTEGER));
                List<String> keys = new ArrayList<String>();
                keys.add(ResourceHistoryManagerBean.FIELD_COLUMN_HISTORY_ID);
                keys.add(ResourceHistoryManagerBean.FIELD_COLUMN_PROPERTY_ID);
                sql = SQL.getDriver().createTable(tableObject.getHistoryFieldsTableName(), collectionColumns, keys, 1);
                SQL.executeQueryInNewConnection(sql);
                tablesCreated.add(tableObject.getHistoryFieldsTableName());

                // add Foreign key constraints in history fields table
                foreignKeysToAdd.add(new ForeignKeyInfo(tableObject.getHistoryFieldsTableName(), ResourceHistoryManagerBean.FIELD_COLUMN_HISTORY_ID, tableObject.getHistoryTableName(),
                        "v_his_fhis" + id));
                foreignKeysToAdd.add(new ForeignKeyInfo(tableObject.getHistoryFieldsTableName(), ResourceHistoryManagerBean.FIELD_COLUMN_PROPERTY_ID, EJBUtils.getTableName(Property.class),
                        "v_his_fprop" + id));
            }
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * The fields table is dropped first because its history id column is constrained to the
     * history table.
     */
    protected void removeHistoryTable(ITableCreation tableObject) throws Exception {
        Connection connection = null;
        try {
            connection = SQL.getConnection();
            if (JDBCHelper.isTableExists(connection, tableObject.getHistoryTableName())) {
                // remove History Fields table
                removeTable(tableObject.getHistoryFieldsTableName());
                // remove History Table
                removeTable(tableObject.getHistoryTableName());
                restoreHistoryTableOnRollback = true;

            }
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * Uses the AFTER_COMPLETION path whatever the database, so the drop runs at once in its own
     * connection and a rollback does not undo it.
     */
    protected void removeTable(String tableName) {
        modifyDDLTable(SQL.getDriver().dropTable(tableName), DDLOperation.AFTER_COMPLETION);
    }

    /**
     * Does nothing for a property without a data column. A type 15 or foreign-key type 100
     * property loses its whole collection table. Any other property loses its data column or
     * columns, unless its definition or catalog is already deleted and its tables are dropped as a
     * whole.
     */
    protected void removeColumn(Property propertyToDelete, ResourceDefinition rd) {
        if (propertyToDelete.getDataColumnName() == null)
            return;
        ITableCreation tableCreation = null;
        if (rd != null) {
            tableCreation = rd;
        } else {
            tableCreation = propertyToDelete.getCatalog();
        }
        Connection connection = null;
        try {
            connection = SQL.getConnection();
            String sql = null;
            if (propertyToDelete.getType() == 15 || (propertyToDelete.isForeignKey() && propertyToDelete.getType() == 100)) {

                // A missing collection table is only logged.
                if (JDBCHelper.isTableExists(connection, propertyToDelete.getDataColumnName())) {
                    sql = SQL.getDriver().dropTable(propertyToDelete.getDataColumnName());
                    modifyDDLTable(sql, DDLOperation.DROP_TABLE);
                } else {
                    log.error("Table does not exist : " + propertyToDelete.getDataColumnName());
                }
            } else {
                if (rd != null) {
                    if (rd.isDeleted() || propertyToDelete.getCatalog().isDeleted()) {
                        return;
                    }
                } else {
                    if (propertyToDelete.getCatalog().isDeleted()) {
                        return;
                    }
                }
                // Suffixed columns are dropped one by one without foreign key handling; only a
                // single-column property can carry a foreign key constraint, so only the last case
                // asks for it.
                if (propertyToDelete.getType() == 6) {
                    removeColumnInternal(propertyToDelete, tableCreation, connection, propertyToDelete.getDataColumnName() + "_B", false);
                    removeColumnInternal(propertyToDelete, tableCreation, connection, propertyToDelete.getDataColumnName() + "_E", false);
                } else if (propertyToDelete.getType() == 7) {
                    removeColumnInternal(propertyToDelete, tableCreation, connection, propertyToDelete.getDataColumnName() + "_K", false);
                    removeColumnInternal(propertyToDelete, tableCreation, connection, propertyToDelete.getDataColumnName() + "_L", false);
                    removeColumnInternal(propertyToDelete, tableCreation, connection, propertyToDelete.getDataColumnName() + "_T", false);
                } else {
                    removeColumnInternal(propertyToDelete, tableCreation, connection, propertyToDelete.getDataColumnName(), true);
                }
            }
        } catch (Exception e) {
            throw new FatalException(e);
        } finally {
            SQL.closeConnection(connection);
        }
    }

    /**
     * Drops the optional foreign key first, since a constraint on the column would otherwise hold
     * it, then issues the DROP_COLUMN, which is queued until after commit on Oracle and MySQL. A
     * missing column is only logged.
     */
    public void removeColumnInternal(Property propertyToDelete, ITableCreation tableCreation, Connection connection, String dataColumnName, boolean removeForeignKey) throws SQLException {
        // Drop foreign key constraint and column
        if (JDBCHelper.isColumnExists(connection, tableCreation.getDataTableName(), dataColumnName)) {
            if (removeForeignKey) {
                if (tableCreation instanceof ResourceDefinition) {
                    removeForeignKey(connection, propertyToDelete, (ResourceDefinition) tableCreation, propertyToDelete.getCatalog(), false);
                } else {
                    removeForeignKey(connection, propertyToDelete, null, propertyToDelete.getCatalog(), false);
                }
            }
            String sql = SQL.getDriver().dropColumn(tableCreation.getDataTableName(), dataColumnName);
            modifyDDLTable(sql, DDLOperation.DROP_COLUMN);
        } else {
            log.error("Column does not exist : " + tableCreation.getDataTableName() + "." + dataColumnName);
        }
    }

    /**
     * Drops the security table when used, then the collection table, then the data table that the
     * collection table's resource_id points at.
     */
    protected void removeTables(ResourceDefinition resourceDefinition) {
        if (resourceDefinition.isStorageSecurity()) {
            removeTable(resourceDefinition.getSecurityTableName());
        }
        removeTable(resourceDefinition.getDataCollectionTableName());
        removeTable(resourceDefinition.getDataTableName());
    }

    /**
     * A catalog has no security table to drop here.
     */
    protected void removeTables(Catalog catalog) {
        removeTable(catalog.getDataCollectionTableName());
        removeTable(catalog.getDataTableName());
    }

    /**
     * On MySQL nothing is dropped: instead foreign_key_checks is turned off on a connection kept
     * in the field until a completion callback resets it. On the other databases each property's
     * constraints are dropped with globalDelete set.
     */
    private void removeForeignKeys(Connection connection, Collection<Property> properties, ResourceDefinition resourceDefinition, Catalog catalog) {
        if (SQL.getDatabaseType() == SQL.DBTYPE_MYSQL) {
            this.connection = SQL.getConnection();
            SQL.execute(this.connection, "SET foreign_key_checks = 0");
        } else {
            for (Property property : properties) {
                removeForeignKey(connection, property, resourceDefinition, catalog, true);
            }
        }
    }

    /**
     * Drops the resource_id constraint of a collection-table property, then, for a foreign key
     * property, either the link_id constraint of its collection table (type 100) or the constraint
     * on its data table column. Each constraint is recorded for restoring before its existence is
     * checked, and a rollback ignores errors from restoring one that was never dropped.
     */
    protected void removeForeignKey(Connection connection, Property property, ResourceDefinition resourceDefinition, Catalog catalog, boolean globalDelete) {
        ITableCreation tableCreation = (ITableCreation) (resourceDefinition == null ? catalog : resourceDefinition);
        String dataTableName = tableCreation.getDataTableName();

        if (property.getType() == 15 || (property.isForeignKey() && property.getType() == 100)) {
            String sql = SQL.getDriver().dropForeignKey(property.getDataColumnName(), property.getForeignKeyResourceName(tableCreation));
            foreignKeysToRestore.add(new ForeignKeyInfo(property.getDataColumnName(), "resource_id", tableCreation.getDataTableName(), property.getForeignKeyResourceName(tableCreation)));
            if (SQL.getDriver().existConstraint(connection, property.getForeignKeyResourceName(tableCreation), property.getDataColumnName())) {
                modifyDDLTable(sql, DDLOperation.DROP_CONSTRAINT);
            }
        }
        if (property.isForeignKey()) {
            // A foreign key property with a foreign definition but no definition is deleted;
            // outside a global delete, when its owner or project is being deleted, its constraint
            // is left in place.
            if (property.getForeignResourceDefinition() != null && property.getDefinition() == null) {
                // Object to remove.
                property.delete();
                if (!globalDelete && ((resourceDefinition != null && resourceDefinition.isDeleting()) || (catalog != null && catalog.isDeleting()) || catalog.getProject().isDeleting())) {
                    // owner is being deleted, constraint not dropped here
                    return;
                }
            }
            try {
                String sql = null;
                if (property.getType() == 100) {
                    sql = SQL.getDriver().dropForeignKey(property.getDataColumnName(), property.getForeignKeyName(tableCreation));
                    foreignKeysToRestore.add(new ForeignKeyInfo(property.getDataColumnName(), "link_id", property.getForeignTableName(), property.getForeignKeyName(tableCreation)));
                    if (SQL.getDriver().existConstraint(connection, property.getForeignKeyName(tableCreation), property.getDataColumnName())) {
                        modifyDDLTable(sql, DDLOperation.DROP_CONSTRAINT);
                    }
                } else {
                    sql = SQL.getDriver().dropForeignKey(dataTableName, property.getForeignKeyName(tableCreation));
                    foreignKeysToRestore.add(new ForeignKeyInfo(dataTableName, property.getDataColumnName(), property.getForeignTableName(), property.getForeignKeyName(tableCreation)));
                    if (SQL.getDriver().existConstraint(connection, property.getForeignKeyName(tableCreation), dataTableName)) {
                        modifyDDLTable(sql, DDLOperation.DROP_CONSTRAINT);
                    }
                }
            } catch (Exception e) {
                // Only logged, so removing a column or definition goes on after a failed
                // constraint drop.
                log.error("Cannot remove foreign key : " + e.getMessage(), e);
            }
        }
    }

    public void afterBegin() throws EJBException, RemoteException {
    }

    /**
     * Runs inside the transaction just before commit. A definition or catalog with no data table
     * name gets one (tab_ for internal definitions, sto_ for definitions of a storage catalog,
     * wor_ for catalogs) and is created; otherwise it is altered. Then the pending property is
     * removed and the VDocPersistence unit is flushed.
     */
    public void beforeCompletion() throws EJBException, RemoteException {
        try {
            if (resourceDefinition != null) {
                // A deleted definition needs no work here; afterCompletion drops its tables after
                // commit.
                if (!resourceDefinition.isDeleted()) {
                    // Example: an internal definition Invoice without a table gets
                    // findDataTableName("tab_Invoice"), which is r_tab_invoice when that name and
                    // its suffixed tables are free.
                    if (resourceDefinition.isInternal() && StringUtils.isEmpty(resourceDefinition.getDataTableName())) {
                        resourceDefinition.setDataTableName(findDataTableName("tab_" + resourceDefinition.getName()));
                        resourceDefinition.saveNoEvents();
                        creation = true;
                    } else if (resourceDefinition.getCatalog().isStorageCatalog() && StringUtils.isEmpty(resourceDefinition.getDataTableName())) {
                        resourceDefinition.setDataTableName(findDataTableName("sto_" + resourceDefinition.getName()));
                        resourceDefinition.saveNoEvents();
                        creation = true;
                    }
                    if (creation) {
                        createDataTable(resourceDefinition);
                    } else {
                        alterDataTable(resourceDefinition);
                    }
                }
            } else if (catalog != null) {
                if (StringUtils.isEmpty(catalog.getDataTableName())) {
                    catalog.setDataTableName(findDataTableName("wor_" + catalog.getName()));
                    catalog.saveNoEvents();
                    creation = true;
                }
                if (creation) {
                    createDataTable(catalog);
                } else {
                    alterDataTable(catalog);
                }
            }

            if (propertyToDelete != null) {
                removeColumn(propertyToDelete, propertyToDeleteRD);
            }

            // Creation of foreign keys is delegated to afterCompletion.

            VDocManagers.getCoreManager().flush("VDocPersistence", false, null);
        } catch (Exception e) {
            if (resourceDefinition != null) {
                log.error("Error " + (resourceDefinition.isDeleted() ? "deleting" : (creation ? "creating" : "altering")) + "table '" + resourceDefinition.getDataTableName() + "' : " + e.toString());
            }
            if (propertyToDelete != null) {
                log.error("Error deleting column '" + propertyToDelete.getDataColumnName() + "' : " + e.toString());
            }
            // The FatalException out of beforeCompletion keeps the transaction from committing, so
            // afterCompletion then runs its rollback branch.
            throw new FatalException(e);
        } finally {
            // Resets foreign_key_checks on the connection opened by removeForeignKeys and clears
            // the field, so afterCompletion does not repeat it.
            if (SQL.getDatabaseType() == SQL.DBTYPE_MYSQL && connection != null) {
                SQL.execute(connection, "SET foreign_key_checks = 1");
                SQL.closeConnection(connection);
                connection = null;
            }
        }
    }

    /**
     * The order matters on commit: queued DDL first, then foreign keys, then owner drops. On
     * rollback, everything recorded during the transaction is undone, with each error ignored.
     */
    public void afterCompletion(boolean committed) throws EJBException, RemoteException {
        try {
            // Queued DDL runs only after a commit: the drops it holds would destroy what a rollback
            // kept, and a type 3 column queued for adding is then never added.
            if (committed) {
                // Queued drops and Oracle column adds run first, so a constraint added next can
                // find its column; a failure here reaches the outer catch, is only logged, and
                // skips the remaining steps.
                for (String sql : afterCompletionSQL) {
                    modifyDDLTable(sql, DDLOperation.AFTER_COMPLETION);
                }
                for (ForeignKeyInfo fk : foreignKeysToAdd) {
                    // Only entries built with the definition constructor have rdTarget set.
                    if (fk.rdTarget != null) {
                        // The target name is read now so that a data table name assigned to the
                        // referenced definition during the transaction is used. A null target is
                        // logged and skipped like a failing constraint.
                        fk.target = VDPManagers.getResourceManager().getResourceDefinition(fk.rdTarget.getId()).getDataTableName();
                    }
                    if (fk.target == null) {
                        log.error("can't create foreign key target table is null : " + fk.constraintName);
                        continue;
                    }

                    // Each constraint runs in its own connection, so one failure is logged and the
                    // others are still tried.
                    String sql = SQL.getDriver().addForeignKey(fk.tableName, fk.columnName, fk.target, "id", fk.constraintName);
                    try {
                        SQL.executeQueryInNewConnection(sql);
                    } catch (Exception e) {
                        log.error("Error adding foreign key : " + sql, e);
                    }
                }
                // Runs after the foreign keys, and only for a definition that is now deleted.
                if (resourceDefinition != null) {
                    if (resourceDefinition.isDeleted()) {
                        removeTables(resourceDefinition);
                    }
                }
                if (processCatalogToDelete != null) {
                    removeTables(processCatalogToDelete);
                }
            } else {
                // Columns are dropped before tables. A drop can fail, for example for an Oracle
                // column whose queued add never ran, so each error is ignored.
                for (Map.Entry<String, List<String>> entry : tableColumnsCreated.entrySet()) {
                    for (String col : entry.getValue()) {
                        try {
                            SQL.executeQueryInNewConnection(SQL.getDriver().dropColumn(entry.getKey(), col));
                        } catch (Throwable e) {
                        }
                    }
                }
                // No foreign key queued in this transaction was created, because that happens only
                // on commit, so tables can be dropped in creation order.
                for (String table : tablesCreated) {
                    try {
                        SQL.executeQueryInNewConnection(SQL.getDriver().dropTable(table));
                    } catch (Throwable e) {
                    }
                }
                if (restoreSecurityTableOnRollback) {
                    // Recreate dropped table to avoid security errors.
                    try {
                        // Re-creates the security table for whichever owner this session worked
                        // on.
                        addSecurityTables((ITableCreation) (resourceDefinition == null ? catalog : resourceDefinition));
                    } catch (Throwable e) {
                    }
                }
                if (restoreHistoryTableOnRollback) {
                    // Recreate dropped history tables.
                    try {
                        addHistoryTable((ITableCreation) (resourceDefinition == null ? catalog : resourceDefinition));
                    } catch (Throwable e) {
                    }
                }
                if (foreignKeysToRestore != null) {
                    // All restore entries carry a target name, since removeForeignKey records them
                    // by table name.
                    for (ForeignKeyInfo fk : foreignKeysToRestore) {
                        try {
                            String sql = SQL.getDriver().addForeignKey(fk.tableName, fk.columnName, fk.target, "id", fk.constraintName);
                            SQL.executeQueryInNewConnection(sql);
                        } catch (Exception e) {

                        }
                    }
                }
            }
            // The generating flags are cleared on both outcomes, unless an exception skipped this
            // point.
            if (resourceDefinition != null) {
                resourceDefinition.setGeneratingTable(false);
            }
            if (catalog != null) {
                catalog.setGeneratingTable(false);
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            // When this branch resets a MySQL connection, cleanEJB is not called in this pass.
            if (SQL.getDatabaseType() == SQL.DBTYPE_MYSQL && connection != null) {
                SQL.execute(connection, "SET foreign_key_checks = 1");
                SQL.closeConnection(connection);
                connection = null;
            } else {
                // instance stays null when the JNDI lookup in keepInstance failed, and the removal
                // call is then skipped.
                if (instance != null) {
                    instance.cleanEJB();
                }
            }
        }
    }
}
