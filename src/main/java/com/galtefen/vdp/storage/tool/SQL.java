/*
 * Static JDBC helper that builds parameterized INSERT, UPDATE, DELETE and SELECT statements, runs
 * ad hoc statements with positional arguments and opens pooled connections through JNDI. The
 * database type is detected once from the default connection's product name and cached in a static
 * field. The class initializer uses that type to pick the SQLDriver whose identifier() quotes
 * column names for the builder methods, and createQuery uses it to pick the matching SQLQuery
 * subclass. Builder methods return prepared but unexecuted statements that the caller runs and
 * closes. The execute and select helpers close their own statements, and the overloads without a
 * Connection also open and close one. The InNewConnection helpers run one statement on a separate
 * thread with its own connection and wait at most two minutes for it.
 */
package com.galtefen.vdp.storage.tool;

import com.galtefen.vdp.storage.map.StorageMap;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class SQL
{

	/**
	 * Returned by getRowCount when the count query throws an SQLException.
	 */
	public static final int	UNDEFINED				= -1;

	public static final int	BUF_SIZE				= 65536;

	private static final Logger LOG = Logger.getLogger(SQL.class);

	/**
	 * DBTYPE_UNKNOWN means not yet detected; DBTYPE_ERROR marks a detection that already failed,
	 * so getDatabaseType() does not try again.
	 */
	public static final int DBTYPE_ERROR = -1;
	public static final int DBTYPE_UNKNOWN = 0;
	public static final int DBTYPE_SQLSERVER = 1;
	public static final int DBTYPE_MYSQL = 2;
	public static final int DBTYPE_ORACLE = 3;
	public static final int DBTYPE_H2 = 4;

	/**
	 * Starts as DBTYPE_UNKNOWN and is set by the first successful or failed getDatabaseType()
	 * call, after which it is returned as is.
	 */
	protected static int databaseType = DBTYPE_UNKNOWN;

	/**
	 * Set once by the static initializer; it stays null when detection throws or the detected type
	 * has no driver, and insert, update and delete read it through getDriver().
	 */
	protected static SQLDriver driver = null;

	static {
		// Detection opens a database connection while the class loads; every failure is only
		// logged at debug level, so loading the class never fails here.
		try {
			driver = getDriver(getDatabaseType());
		} catch (Throwable e) {
			LOG.debug("Cannot find database type", e);
		}
	}

	/**
	 * DBTYPE_H2, DBTYPE_UNKNOWN, DBTYPE_ERROR and any other value fall to the default branch and
	 * give null.
	 */
	public static SQLDriver getDriver(int databaseType) {
		switch (databaseType) {
			case DBTYPE_SQLSERVER:
				return new SQLDriverForSQLServer();
			case DBTYPE_MYSQL:
				return new SQLDriverForMySQL();
			case DBTYPE_ORACLE:
				return new SQLDriverForOracle();
			default:
				return null;
		}
	}

	/**
	 * Lower-cases every name, then restores the one mixed-case name the storage layer uses:
	 * "LINK_CLASSINFO" becomes "link_classInfo", while "Name" becomes "name".
	 */
	public static String convColumnName(String columnName)
	{
		columnName = columnName.toLowerCase();
		if (columnName.equals("link_classinfo"))
		{
			columnName = "link_classInfo";
		}
		return columnName;
	}

	/**
	 * Runs the query built by select() and reads the first column of the first row as an int, so
	 * the query's column list must be a count expression; no row gives 0 and an SQLException gives
	 * UNDEFINED.
	 */
	public static int getRowCount(final Connection cnx, final SQLQuery query) {
		int retVal = UNDEFINED;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = select(cnx, query);
			rs = ps.executeQuery();
			if (rs.next()) {
				retVal = rs.getInt(1);
			} else {
				retVal = 0;
			}
		} catch (SQLException e) {
			LOG.error(e);
		} finally {
			SQL.closeResultSet(rs);
			SQL.closeStatement(ps);
		}
		return retVal;
	}

	/**
	 * Builds "insert into T (a,b) values (?,?)" from the map's keys, with each column passed
	 * through the driver's identifier(); an empty map gives "insert into T () values ()". The
	 * caller executes and closes the returned statement.
	 */
	public static PreparedStatement insert(final Connection cnx, final String tableName, final StorageMap args) throws SQLException {
		PreparedStatement retVal = null;
		SQLDriver driver = SQL.getDriver();
		StringBuilder columnList = new StringBuilder("insert into " + tableName + " (");
		StringBuilder placeholderList = new StringBuilder(" (");
		int i = 0;
		Iterator keyIt = args.keys().iterator();
		while (keyIt.hasNext()) {
			i++;
			columnList.append(driver.identifier((String)keyIt.next()));
			placeholderList.append("?");
			if (keyIt.hasNext()) {
				columnList.append(",");
				placeholderList.append(",");
			}
		}
		columnList.append(") values" + placeholderList.toString() + ")");
		retVal = cnx.prepareStatement(columnList.toString());
		// The second pass binds the values and relies on keys() returning the same order as in the
		// first pass, so the n-th value lands on the n-th placeholder.
		keyIt = args.keys().iterator();
		i = 0;
		while (keyIt.hasNext()) {
			String col = (String)keyIt.next();
			SqlValue val = args.get(col);
			i++;
			SQL.setObject(retVal, i, val);
		}
		return retVal;
	}

	/** Update method
	 * 
	 * @param cnx Connection
	 * @param tableName String Table name
	 * @param updatedColumns StorageMap Name of columns as String and new Value as SqlValue
	 * @param constraintColumns StorageMap Name of columns as String and Constraint value as SqlValue
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public static PreparedStatement update(final Connection cnx, final String tableName, final StorageMap updatedColumns, final StorageMap constraintColumns) throws SQLException
	{
		if (cnx == null || StringUtils.isEmpty(tableName) || updatedColumns == null || constraintColumns == null)
		{
			throw new InvalidParameterException("Update call with null parameters");
		}
		
		// The driver is needed only to quote column names; it comes from the static field chosen
		// at class load.
		SQLDriver driver = SQL.getDriver();
		
		PreparedStatement retVal = null;
		String statement = "UPDATE ";
		statement = statement.concat(tableName);
		statement = statement.concat(" SET ");
		
		Iterator keyIt = updatedColumns.keys().iterator();
		while (keyIt.hasNext())
		{
			statement = statement.concat(driver.identifier((String) keyIt.next())).concat(" = ?");
			if (keyIt.hasNext())
			{
				statement = statement.concat(", ");
			}
		}
		
		// With an empty constraint map no WHERE clause is written, so the statement changes every
		// row of the table.
		boolean hasConstraints = !constraintColumns.isEmpty();
		if (hasConstraints)
		{
			statement = statement.concat(" WHERE ");
			keyIt = constraintColumns.keys().iterator();
			while (keyIt.hasNext())
			{
				statement = statement.concat(driver.identifier((String) keyIt.next())).concat(" = ?");
				if (keyIt.hasNext())
				{
					statement = statement.concat(" AND ");
				}
			}
		}
		
		retVal = cnx.prepareStatement(statement);
		
		// One counter runs through both binding loops because SET placeholders precede WHERE
		// placeholders in the text. For SET {a, b} and WHERE {id} the text is "UPDATE t SET a = ?,
		// b = ? WHERE id = ?", binding a at 1, b at 2 and id at 3.
		int i = 0;
		keyIt = updatedColumns.keys().iterator();
		while (keyIt.hasNext())
		{
			SqlValue val = updatedColumns.get((String) keyIt.next());
			i++;
			SQL.setObject(retVal, i, val);
		}

		if (hasConstraints)
		{
			keyIt = constraintColumns.keys().iterator();
			while (keyIt.hasNext())
			{
				SqlValue val = constraintColumns.get((String) keyIt.next());
				i++;
				SQL.setObject(retVal, i, val);
			}
		}
		
		return retVal;
	}

	/**
	 * Assembles the SELECT text from the query's parts, prepares it, then binds parameters in the
	 * order their placeholders appear. Each of the three condition lists is joined by AND, and the
	 * first condition written gets the WHERE.
	 */
	public static PreparedStatement select(Connection cnx, SQLQuery q) throws SQLException
	{
		PreparedStatement retVal = null;
		StringBuffer statement = new StringBuffer(512);

		// When the query needs paging, the whole select is wrapped: a type-specific beginning
		// here, a row-number column after the column list, and the paging clause and ending after
		// ORDER BY.
		if (q.requiresOffsetAndLimitClause())
			statement.append(q.buildOffsetAndLimitEncapsulationQueryBeginning());

		statement.append("SELECT ");
		if (q.distinct)
			statement.append("DISTINCT ");
		statement.append(q.columns);
		if (q.requiresOffsetAndLimitClause())
			statement.append(q.buildOffsetAndLimitEncapsulationQueryRowNumberColumn());
		statement.append(" FROM ");
		statement.append(q.tables);
		int whereCount = 0;

		Object[] c;

		// Each plain constraint is an array of column, operator and SqlValue, written as "column
		// operator ?"; its value is bound later from c[2].
		for (int i = 0; i < q.constraints.size(); i++)
		{
			c = q.constraints.get(i);
			whereCount++;
			if (whereCount == 1)
				statement.append(" WHERE ");
			else
				statement.append(" AND ");
			statement.append(c[0] + " " + c[1] + " ?");
		}

		// Static conditions are raw SQL fragments without placeholders, so they add nothing to the
		// binding loops. For constraint ("a", "=", v) and static "b IS NULL" the text reads "
		// WHERE a = ? AND b IS NULL".
		for (int i = 0; i < q.statics.size(); i++)
		{
			whereCount++;
			if (whereCount == 1)
				statement.append(" WHERE ");
			else
				statement.append(" AND ");
			statement.append(q.statics.get(i));
		}

		// Complex constraints hold a SQL fragment in c[0] and its SqlValue array in c[1]; the
		// fragment may contain any number of placeholders, which must match that array's length.
		for (int i = 0; i < q.complexConstraints.size(); i++)
		{
			c = q.complexConstraints.get(i);
			whereCount++;
			if (whereCount == 1)
				statement.append(" WHERE ");
			else
				statement.append(" AND ");
			statement.append(c[0]);
		}

		if (q.groupBy != null)
		{
			statement.append(" GROUP BY ");
			statement.append(q.groupBy);
		}

		if (q.orderBy != null)
		{
			statement.append(" ORDER BY ");
			statement.append(q.orderBy);
		}

		if (q.requiresOffsetAndLimitClause())
		{
			statement.append(q.buildOffsetAndLimitClause());
			statement.append(q.buildOffsetAndLimitEncapsulationQueryEnding());
		}

		// A positive start asks for a scrollable result set, presumably so callers can position
		// past skipped rows; otherwise a forward-only cursor is used.
		if (q.start > 0)
			retVal = cnx.prepareStatement(statement.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		else
			retVal = cnx.prepareStatement(statement.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		// Plain constraint values are bound first, then each complex constraint's values in list
		// order, matching the order in which their fragments were appended; statics sit between
		// them in the text but have no placeholders.
		int paramIndex = 1;
		for (int i = 0; i < q.constraints.size(); i++)
		{
			c = q.constraints.get(i);
			SQL.setObject(retVal, paramIndex++, (SqlValue) c[2]);
		}

		for (int i = 0; i < q.complexConstraints.size(); i++)
		{
			c = q.complexConstraints.get(i);
			SqlValue[] params = (SqlValue[]) c[1];
			for (SqlValue param : params)
				SQL.setObject(retVal, paramIndex++, param);
		}

		return retVal;
	}

	/**
	 * Always prepares a scrollable, read-only statement and binds the collection's SqlValues to
	 * placeholders 1, 2, 3 in iteration order.
	 */
	public static PreparedStatement getPreparedStatement(Connection cnx, String query, Collection params) throws java.sql.SQLException
	{
		PreparedStatement retVal = cnx.prepareStatement(query.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		int i = 0;
		Iterator iterParameters = params.iterator();
		while (iterParameters.hasNext())
		{
			SqlValue value = (SqlValue) iterParameters.next();
			SQL.setObject(retVal, i + 1, value);
			i++;
		}
		return retVal;
	}

	/** delete method
	 * 
	 * @param cnx Connection
	 * @param tableName String Table name
	 * @param constraintColumns StorageMap Name of columns as String and Constraint value as SqlValue
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public static PreparedStatement delete(final Connection cnx, final String tableName, final StorageMap constraintColumns) throws SQLException
	{
		if (cnx == null || StringUtils.isEmpty(tableName) || constraintColumns == null)
		{
			throw new InvalidParameterException("Update call with null parameters");
		}
		
		PreparedStatement retVal = null;
		String statement = "DELETE FROM ";
		statement = statement.concat(tableName);
		
		Iterator keyIt = null;

		// As in update, an empty constraint map drops the WHERE clause and the statement deletes
		// every row.
		boolean hasConstraints = !constraintColumns.isEmpty();
		if (hasConstraints)
		{
			statement += " WHERE ";
			keyIt = constraintColumns.keys().iterator();
			while (keyIt.hasNext())
			{
				statement = statement.concat(SQL.getDriver().identifier((String) keyIt.next())).concat(" = ?");
				if (keyIt.hasNext())
				{
					statement = statement.concat(" AND ");
				}
			}
		}
		
		retVal = cnx.prepareStatement(statement);
		
		int i = 0;
		if (hasConstraints)
		{
			keyIt = constraintColumns.keys().iterator();
			while (keyIt.hasNext())
			{
				SqlValue val = constraintColumns.get((String) keyIt.next());
				i++;
				SQL.setObject(retVal, i, val);
			}
		}
		
		return retVal;
	}

	/**
	 * Runs one statement on a new default connection that is closed in finally, even when the
	 * statement fails.
	 */
	public static void execute(String order, Object... args)
	{
		Connection cnx = null;
		try
		{
			cnx = getConnection();
			execute(cnx, order, args);
		}
		finally
		{
			SQL.closeConnection(cnx);
		}
	}

	/**
	 * Binds args to placeholders 1..n with untyped setObject, executes, and closes only the
	 * statement; the caller keeps ownership of the connection. An SQLException becomes a
	 * RuntimeException.
	 */
	public static void execute(Connection cnx, String order, Object... args)
	{
		PreparedStatement ps = null;
		try
		{
			ps = cnx.prepareStatement(order);
			if (args != null)
			{
				for (int i = 0; i < args.length; i++)
				{
					ps.setObject((i + 1), args[i]);
				}
			}
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			SQL.closeStatement(ps);
		}
	}

	public static int executeUpdate(String order, Object... args)
	{
		Connection cnx = null;
		try
		{
			cnx = getConnection();
			return executeUpdate(cnx, order, args);
		}
		finally
		{
			SQL.closeConnection(cnx);
		}
	}

	/**
	 * Same binding as execute, but returns the driver's update count, the number of rows changed.
	 */
	public static int executeUpdate(Connection cnx, String order, Object... args)
	{
		PreparedStatement ps = null;
		try
		{
			ps = cnx.prepareStatement(order);
			if (args != null)
			{
				for (int i = 0; i < args.length; i++)
				{
					ps.setObject((i + 1), args[i]);
				}
			}
			return ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			SQL.closeStatement(ps);
		}
	}

	public static Object selectSingleObject(String order, Object... args)
	{
		Connection cnx = null;
		try
		{
			cnx = getConnection();
			return selectSingleObject(cnx, order, args);
		}
		finally
		{
			SQL.closeConnection(cnx);
		}
	}

	/**
	 * Returns the first column of the first row, or null when there is no row, so a missing row
	 * and a SQL NULL value look the same to the caller.
	 */
	public static Object selectSingleObject(Connection cnx, String order, Object... args)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			ps = cnx.prepareStatement(order);
			if (args != null)
			{
				for (int i = 0; i < args.length; i++)
				{
					ps.setObject((i + 1), args[i]);
				}
			}
			rs = ps.executeQuery();
			if (!rs.next()) return null;
			return rs.getObject(1);
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			SQL.closeResultSet(rs);
			SQL.closeStatement(ps);
		}
	}

	public static Collection<?> selectMultipleObjects(String order, Object... args)
	{
		Connection cnx = null;
		try
		{
			cnx = getConnection();
			return selectMultipleObjects(cnx, order, args);
		}
		finally
		{
			SQL.closeConnection(cnx);
		}
	}

	/**
	 * Collects the first column of every row in order; no rows gives an empty list, never null.
	 */
	public static Collection<?> selectMultipleObjects(Connection cnx, String order, Object... args)
	{
		Collection ret = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			ps = cnx.prepareStatement(order);
			if (args != null)
			{
				for (int i = 0; i < args.length; i++)
				{
					ps.setObject((i + 1), args[i]);
				}
			}
			rs = ps.executeQuery();
			while (rs.next())
			{
				ret.add(rs.getObject(1));
			}
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			SQL.closeResultSet(rs);
			SQL.closeStatement(ps);
		}
		return ret;
	}

	/**
	 * Normalizes a single numeric result to long: BigDecimal is truncated by longValue(), Long and
	 * Integer are unboxed, no row or a NULL value gives 0, and any other type throws.
	 */
	public static long selectCount(String order, Object... args)
	{
		Object ret = selectSingleObject(order, args);
		if (ret == null) return 0;
		if (ret instanceof BigDecimal)
		{
			return ((BigDecimal) ret).longValue();
		}
		else if (ret instanceof Long)
		{
			return (Long) ret;
		}
		else if (ret instanceof Integer)
		{
			return (Integer) ret;
		}
		throw new RuntimeException("Invalid return type : " + ret);
	}

	/**
	 * A null name makes getConnection(String) look up the default data source.
	 */
	public static Connection getConnection()
	{
		return getConnection((String) null);
	}

    /**
     * A null or empty name selects the default data source. The context is closed once the
     * connection is obtained or has failed, and the caller must close the connection. Every
     * failure is rethrown unchecked.
     */
    public static Connection getConnection(final String jndiName)
    {
        Connection connection;
        InitialContext ctx = null;

        try
        {
            // Initialize the context
            DataSource dataSource = null;
            // The environment and both JNDI names come from DEF, so the same lookup serves the
            // default and the named data sources.
            ctx = new InitialContext(DEF.getInitialContextEnvironement());

            // Get the database on the application server
            if (StringUtils.isEmpty(jndiName))
            {
                // Default database
                dataSource = (DataSource) ctx.lookup(DEF.getDataSourceJndiName());
            }
            else
            {
                // Named database
                dataSource = (DataSource) ctx.lookup(DEF.getDataSourceJndiName(jndiName));
            }

            // Get a connection from the Database pool
            connection = dataSource.getConnection();
            ctx.close();
            return connection;
        }
        catch (Exception e)
        {
            if (ctx != null) try { ctx.close(); } catch (Exception f) {}
            throw new RuntimeException(e);
        }
    }

	/**
	 * The three close helpers ignore null and log rather than rethrow any Throwable, so finally
	 * blocks can call them on objects that were never assigned without hiding the original
	 * exception.
	 */
	public static void closeResultSet(final ResultSet resultSet)
	{
		if (resultSet != null)
		{
			try
			{
				resultSet.close();
			}
			catch (Throwable e)
			{
				LOG.error("Error in closeResultSet",e);
			}
		}
	}

	public static void closeStatement(Statement statement)
	{
		if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (Throwable e)
			{
				LOG.error("Error in closeStatement",e);
			}
		}
	}

	public static void closeConnection(final Connection connection)
	{
		if (connection != null)
		{
			try {
				connection.close();
			} catch (Throwable e) {
				LOG.error("Error closeConnection", e);
			}
		}
	}

	/**
	 * Copies the result set's current row, so the caller must already have moved it with next().
	 * Each value is stored under its converted column name together with its JDBC type.
	 */
	public static StorageMap rowToStorageMap(ResultSet resultSet) throws SQLException {
		StorageMap retVal = new StorageMap();
		ResultSetMetaData meta = resultSet.getMetaData();
		String name;
		int type;
		for (int i = 0; i < meta.getColumnCount(); i++) {
			name = SQL.convColumnName(meta.getColumnName(i+1));
			type = meta.getColumnType(i+1);
			// LONGVARCHAR columns are stored as VARCHAR so long text carries the same type code as
			// short text.
			if (type == java.sql.Types.LONGVARCHAR) {
				type = java.sql.Types.VARCHAR;
			}
			// The value is read by the converted name rather than by index; JDBC matches column
			// labels without regard to case, so "link_classInfo" still finds LINK_CLASSINFO.
			retVal.put(name, type, resultSet.getObject(name));
		}
		return retVal;
	}

	/**
	 * Binds a SqlValue with its declared JDBC type. A null value becomes a typed setNull, and a
	 * java.util.Date declared as TIMESTAMP is rebuilt as a java.sql.Timestamp from its
	 * milliseconds; a value that is already a Timestamp passes through unchanged.
	 */
	public static void setObject(PreparedStatement ps, int index, SqlValue value) throws SQLException
	{
		if (value.value == null) {
			ps.setNull(index, value.type);
		} else if (value.type == java.sql.Types.TIMESTAMP && !(value.value instanceof Timestamp) && (value.value instanceof Date)) {
			ps.setObject(index, new Timestamp(((Date)value.value).getTime()), value.type);
		} else {
			ps.setObject(index,value.value,value.type);
		}
	}

	/**
	 * Lazily detects and caches the type from the default connection. A failed detection stores
	 * DBTYPE_ERROR and throws once, and later calls return DBTYPE_ERROR (-1) without reconnecting.
	 * A RuntimeException from getConnection is not caught here and leaves the type UNKNOWN, so the
	 * next call tries again.
	 */
	public static int getDatabaseType() {
		if (SQL.databaseType == DBTYPE_UNKNOWN) {
			Connection connection = null;
			try {
				connection = SQL.getConnection();
				if (connection != null) {
					SQL.databaseType = SQL.getDatabaseType(connection);
				}
			} catch (SQLException e) {
				LOG.error("SQLException while reading MetaData on connection", e);
			} finally {
				SQL.closeConnection(connection);
			}
			if (SQL.databaseType == DBTYPE_UNKNOWN) {
				SQL.databaseType = DBTYPE_ERROR;
				throw new RuntimeException("Unknown Database Type");
			}
		}
		return SQL.databaseType;
	}

	/**
	 * Classifies by the metadata's product name, upper-cased: "MySQL" contains MYSQL and "Oracle"
	 * contains ORACLE, while H2 matches only when the name is exactly "H2". Anything else is
	 * UNKNOWN.
	 */
	public static int getDatabaseType(Connection connection) throws SQLException {
		String productName = connection.getMetaData().getDatabaseProductName();
		if (productName.toUpperCase().contains("MYSQL")) {
			return SQL.DBTYPE_MYSQL;
		} else if (productName.toUpperCase().contains("MICROSOFT SQL SERVER")) {
			return SQL.DBTYPE_SQLSERVER;
		} else if (productName.toUpperCase().contains("ORACLE")) {
			return SQL.DBTYPE_ORACLE;
		} else if (productName.toUpperCase().equals("H2")) {
			return SQL.DBTYPE_H2;
		}
		return SQL.DBTYPE_UNKNOWN;
	}

	public static SQLQuery createQuery() {
		return createQuery(null, null);
	}

	/**
	 * Picks the query subclass that knows the detected database's paging syntax; H2, ERROR and
	 * UNKNOWN all throw, which also triggers detection when it has not yet happened.
	 */
	public static SQLQuery createQuery(String tables, String columns) {
		switch (SQL.getDatabaseType()) {
			case SQL.DBTYPE_SQLSERVER:
				return new SQLServerQuery(tables, columns);
			case SQL.DBTYPE_MYSQL:
				return new MySQLQuery(tables, columns);
			case SQL.DBTYPE_ORACLE:
				return new OracleQuery(tables, columns);
			default:
				throw new RuntimeException("Unknown Database Type");
		}
	}

	public static SQLDriver getDriver() {
		return SQL.driver;
	}

    /**
     * Runs the statement on a worker thread with PreparedStatement.execute(), because a null
     * result type selects that branch in SQLThread.run(), and discards its result.
     */
    public static void executeQueryInNewConnection (String sql, Object... args) throws SQLException
    {
        executeQueryInNewConnectionWithStatements (sql, null, null, null, args);
    }

    public static void executeQueryInNewConnection (String sql, String beforeStatement, String afterStatement, Object... args) throws SQLException
    {
        executeQueryInNewConnectionWithStatements (sql, beforeStatement, afterStatement, null, args);
    }
    
    public static int executeUpdateInNewConnection (String sql,String beforeStatement,String afterStatement,  Object... args) throws SQLException
    {
        // The INTEGER result type makes the worker store executeUpdate()'s int, autoboxed to
        // Integer, so this cast matches.
        return (Integer)executeQueryInNewConnectionWithStatements (sql,beforeStatement,afterStatement, SQLThreadTypeResult.INTEGER ,args);
    }
    
    public static int executeUpdateInNewConnection (String sql, Object... args) throws SQLException
    {
        return (Integer)executeQueryInNewConnectionWithStatements (sql,null,null, SQLThreadTypeResult.INTEGER,args);
    }
    
    public static Object executeSelectSingleObjectInNewConnection (String sql, String beforeStatement, String afterStatement, Object... args) throws SQLException
    {
        return executeQueryInNewConnectionWithStatements (sql,beforeStatement,afterStatement, SQLThreadTypeResult.SELECT_SINGLE_OBJECT,args);
    }
    
    public static Object executeSelectSingleObjectInNewConnection (String sql, Object... args) throws SQLException
    {
        return executeQueryInNewConnectionWithStatements (sql,null,null, SQLThreadTypeResult.SELECT_SINGLE_OBJECT,args);
    }
    public static boolean executeExistInNewConnection(String sql, String beforeStatement, String afterStatement, Object... args)throws SQLException
    {
        // The BOOLEAN type reaches the plain execute() branch, whose result is true when the first
        // result is a result set, whatever the number of rows in it.
        return (Boolean)executeQueryInNewConnectionWithStatements (sql,beforeStatement,afterStatement,SQLThreadTypeResult.BOOLEAN,args);
    }

    public static boolean executeExistInNewConnection(String sql, Object... args)throws SQLException
    {
        return (Boolean)executeQueryInNewConnectionWithStatements (sql,null,null,SQLThreadTypeResult.BOOLEAN,args);
    }
    
    /**
     * Every InNewConnection overload ends here; the worker's outcome is read only after join()
     * returns, and join gives the happens-before needed to see the fields the worker wrote.
     */
    private static Object executeQueryInNewConnectionWithStatements (String sql, String beforeStatement, String afterStatement, SQLThreadTypeResult typeResultExecute, Object... args) throws SQLException
    {
        SQLThread thread = new SQLThread(sql, beforeStatement, afterStatement, typeResultExecute, args);
        try
        {
            // Locking the thread before start() means its notify() in run() cannot happen until
            // this join() waits and so releases the lock. The join ends when the thread has ended
            // or after 2 * 60 * 1000 = 120000 ms (two minutes); a thread still running then is an
            // error, not an empty result.
            synchronized (thread)
            {
                thread.start();
                thread.join (2 * 60 * 1000);
                if (thread.isAlive()) throw new SQLException ("Statement still running after two minutes: " + sql);

                // The worker's SQLException is rethrown as a new SQLException carrying only its
                // message, SQL state and vendor error code.
                if (thread.getException() != null) throw new SQLException (thread.getException().getMessage(), thread.getException().getSQLState(), thread.getException().getErrorCode());
                return thread.getOutputObject();
            }
        }
        catch (InterruptedException e)
        {
            try
            {
                thread.interrupt();
            } catch (Exception f) {}
            throw new RuntimeException (e);
        }
    }

    /**
     * Selects which JDBC call the worker makes and what it stores as the result.
     */
    protected static enum SQLThreadTypeResult
    {
        BOOLEAN, SELECT_SINGLE_OBJECT, INTEGER
    };

    /**
     * Runs one statement on its own default connection, with optional statements before and after
     * it on that connection. It records the result or the exception in fields rather than
     * throwing, since an exception would otherwise end with the thread.
     */
    public static class SQLThread extends Thread
    {
        private String sql = null;
        private Object[] args;
        private SQLThreadTypeResult typeExecute;
        private String beforeStatement = null;
        private String afterStatement = null;
        private boolean executeUpdate = false;
        /**
         * Set by run() when preparing, binding or executing fails; read by the caller after
         * join().
         */
        private SQLException exception = null;
        /**
         * An Integer update count, the first column of the first row, or a Boolean from execute(),
         * depending on the result type; it stays null when a select returns no row.
         */
        private Object outputObject = null;

        /**
         * Leaves the result type null, so run() uses plain execute() with no arguments bound.
         */
        public SQLThread(String sql)
        {
            this.sql = sql;
        }

        public SQLThread(String sql, String beforeStatement, String afterStatement, SQLThreadTypeResult typeResultExecute, Object[] args)
        {
            this.sql = sql;
            this.beforeStatement = beforeStatement;
            this.afterStatement = afterStatement;
            // True only for INTEGER; run() also checks the type itself, so both tests select the
            // same update branch.
            this.executeUpdate = (typeResultExecute != null && typeResultExecute == SQLThreadTypeResult.INTEGER ? true : false);
            this.args = args;
            this.typeExecute = typeResultExecute;
        }

        @Override
        public void run()
        {
            // Thread.run() does nothing when the thread was built without a Runnable target, as
            // here.
            super.run();
            Connection connection = null;
            PreparedStatement ps = null;

            try
            {
                connection = SQL.getConnection();

                // The before-statement runs on the same connection before the main statement is
                // prepared, so session settings it makes apply to the main statement.
                if (beforeStatement != null) SQL.execute(connection, beforeStatement);

                ps = connection.prepareStatement(sql);
                if (args != null)
                {
                    for (int i = 0; i < args.length; i++)
                    {
                        ps.setObject((i + 1), args[i]);
                    }
                }

                if (executeUpdate || (typeExecute != null && typeExecute == SQLThreadTypeResult.INTEGER))
                {
                    outputObject = ps.executeUpdate();
                }
                else
                {
                    if (typeExecute != null && typeExecute == SQLThreadTypeResult.SELECT_SINGLE_OBJECT)
                    {
                        ResultSet rs = ps.executeQuery();
                        // Only the first row is read; no row leaves the output null.
                        if (rs.next()) outputObject = rs.getObject(1);
                        rs.close();
                    }
                    else
                    {
                        outputObject = ps.execute();
                    }
                }
            }
            catch (SQLException e)
            {
                this.exception = e;
            }
            catch (RuntimeException e)
            {
                // getConnection and execute (the before-statement) wrap their failures unchecked
                this.exception = e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e);
            }
            finally
            {
                SQL.closeStatement(ps);

                // The after-statement runs even when the main statement failed, using the same
                // connection, after the prepared statement is closed and before the connection is
                // closed. Its failure still closes the connection and wakes the caller.
                try
                {
                    if (afterStatement != null && connection != null) SQL.execute(connection, afterStatement);
                }
                finally
                {
                    SQL.closeConnection(connection);

                    // Wake up the caller waiting on this thread
                    synchronized (this)
                    {
                        this.notify();
                    }
                }
            }
        }

        public SQLException getException()
        {
            return exception;
        }

        public Object getOutputObject()
        {
            return outputObject;
        }
    }

}
