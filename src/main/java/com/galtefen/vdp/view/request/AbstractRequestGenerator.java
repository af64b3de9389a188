/*
 * Builds and runs the SQL for a view over catalog documents or resources. Constraints added
 * through addConstraint or addAdditionalConstraint fix the catalog from the first scope they
 * carry; for a resource generator they also fix the resource definition, and that scope choice
 * loads the property map and main table. Each getCountElements, getGroupByCount or getResults call
 * regenerates the query from scratch. Subclasses supply the SELECT and the start of the FROM, and
 * constraint groups add WHERE text and parameters by calling back into addPropertyColumn and the
 * join helpers, which append to the shared from buffer and record each join so it is emitted once
 * per generation. Extension objects may then rewrite the finished SQL before it goes to the view
 * manager.
 */
package com.galtefen.vdp.view.request;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.exceptions.OperationFormulaException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ScopeHelper;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdoc.security.classes.SecurityHelper;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;
import com.galtefen.vdp.localization.structures.LocalizationHelper;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceTableEntity;
import com.galtefen.vdp.resource.entities.ResourceTableEntitySecurity;
import com.galtefen.vdp.resource.services.ResourceTableServiceBean;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.storage.tool.SQLQuery;
import com.galtefen.vdp.storage.tool.SqlValue;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.view.classes.ViewFormulaContext;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.request.constraints.Constraint;
import com.galtefen.vdp.view.request.constraints.ConstraintGroup;
import com.galtefen.vdp.view.request.constraints.SQLWhereData;
import com.galtefen.vdp.view.request.constraints.ScopeConstraint;
import com.galtefen.vdp.workflow.classes.FormulaResource;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntitySecurity;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all join and column state of the current generation in fields that generateQuery resets at
 * its start, so one generation must finish before another begins on the same instance.
 */
public abstract class AbstractRequestGenerator implements Serializable, IRequestGenerator {
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Logger named after the concrete subclass, so extension failures are reported under it.
	 */
	protected Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * The last generated SQL text, replaced by each generateQuery and possibly rewritten by
	 * extensions; the three result methods read it right after generating it.
	 */
	private String query = null;
	/**
	 * Bind values for the placeholders of query, taken from the combined WHERE data of the same
	 * generation.
	 */
	private Collection<SqlValue> parameters = null;
	
	/** Extension classes notified through onPrepareSQL */
	protected Collection<? > extensionClasses = null;

	/** Language used to be applied when building SQL query */
	protected String language = null;

	/** List of columns to display by SQL query */
	protected Collection<String> columnsToDisplay = new ArrayList<String>();
	
	/** Parameter group for request generation */
	protected ConstraintGroup constraints = new ConstraintGroup();
	
	/** Additional parameter group for request generation */
	protected ConstraintGroup additionalConstraints = new ConstraintGroup();

	/**
	 * Created by setConnectedUser; while it is null, getConnectedUser returns null and setSecured
	 * keeps the flag it is given.
	 */
	protected SecurityContext securityContext;

	/** Name of the property used to sort results */
	protected String orderBy = null;

	/** Ascending ? */
	protected boolean sortAsc = true;

	/** SQL column sorting a request that has no orderBy, set by a join of the current generation */
	protected String defaultOrderByColumn = null;

	/** Index of the first result to return */
	protected int start = 0;
	
	/** Number of results to return */
	protected int count = -1;

	/** Caller context passed to formula evaluation */
	protected Map<String, Object> callerContext = new HashMap<String, Object>();

	protected int permissionLevel = 10;
	
	/** Index of the different columns in the SQL SELECT statement */
	protected Map<String, Integer> selectColumnsIndexes = null;

	/**
	 * Set from the first scope constraint that yields a catalog, then reloaded by id; only
	 * clearConstraints sets it back to null.
	 */
	protected Catalog currentCatalog = null;

	/**
	 * Set only when a scope is a ResourceDefinition; while it is present, the property map and
	 * main table come from it instead of from the catalog.
	 */
	protected ResourceDefinition currentResourceDefinition = null;
	
	/**
	 * Data table name of the resolved catalog or resource definition, exposed through
	 * getMainTable.
	 */
	protected String mainTable = null;

	/**
	 * Property name to Property map that every ViewHelper.PropertyInfo lookup in this class
	 * resolves names against; clearConstraints replaces it with an empty map.
	 */
	protected Map<String, Property> catalogProperties = new HashMap<String, Property>();

	/**
	 * Maps a join key (a dotted foreign-key path or a list localization key) to the numeric suffix
	 * of its alias tN or locN. Its size gives the next suffix, and both alias kinds share this
	 * counter: the first foreign join becomes t0, a list localization join after it becomes loc1.
	 */
	protected Map<String, Integer> catalogPropertiesIndex = new HashMap<String, Integer>();

	/**
	 * Names of fixed joins and aliases of localization joins already written into from; every join
	 * helper checks it so that several constraints asking for the same join add it only once per
	 * generation.
	 */
	protected Set<String> joinedTables = new HashSet<String>();

	/**
	 * FROM clause body being built; generateQuery replaces it before initializeFromStatement, so
	 * joins appended outside a generation are dropped by the next one.
	 */
	protected StringBuffer from = new StringBuffer();

	/**
	 * Flag stored by setSecured, which forces false for a sysadmin user.
	 */
	protected boolean secured = false;

	/**
	 * Names for which isColumnFilterable answers false before any property lookup.
	 */
	private List<String> columnsWithUnsupportedFilters = new ArrayList<String>();

	/**
	 * Fills the list of names that isColumnFilterable rejects; the list is fixed per instance.
	 */
	public AbstractRequestGenerator() {
		columnsWithUnsupportedFilters.add("sys_CurrentSteps");
		columnsWithUnsupportedFilters.add("sys_MaxDuration");
		columnsWithUnsupportedFilters.add("dyn_MaxDuration");
		columnsWithUnsupportedFilters.add("dyn_Delay");
	}

	/** {@inheritDoc} */
	public void addConstraint(Constraint constraint) {
		constraints.addConstraint(constraint);
		// Resolves the catalog from this constraint only while it is still unknown, so the first
		// constraint carrying a usable scope wins.
		initializeCatalog(constraint);
	}

	/**
	 * Runs while no catalog is known or, for a ResourceRequestGenerator, while no resource
	 * definition is known. For a group it visits nested scope constraints in order and stops at
	 * the first that completes the needed state, so in a resource generator a later
	 * ResourceDefinition scope still replaces a catalog taken from an earlier workflow scope.
	 */
	public void initializeCatalog(Constraint constraint) {
		if(currentCatalog == null || (this instanceof ResourceRequestGenerator && currentResourceDefinition == null)) {
			if(constraint instanceof ScopeConstraint) {
				ScopeConstraint scopeConstraint = (ScopeConstraint)constraint;
				parseScopeConstraint(scopeConstraint);
			} else if(constraint instanceof ConstraintGroup) {
				ConstraintGroup group = (ConstraintGroup)constraint;
				for(ScopeConstraint scopeConstraint : group.getAllConstraintsRecursively(ScopeConstraint.class)) {
					parseScopeConstraint(scopeConstraint);
					// Same condition as the entry test, inverted: stop once the catalog and, where
					// needed, the resource definition are both known.
					if(currentCatalog != null && (!(this instanceof ResourceRequestGenerator) || currentResourceDefinition != null)) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Maps each supported scope kind to its catalog, taking the catalog of a task through its
	 * workflow; other scope kinds leave the fields as they were.
	 */
	private void parseScopeConstraint(ScopeConstraint scopeConstraint) {
		Object scope = scopeConstraint.getScope();
		if(scope instanceof Catalog) {
			currentCatalog = (Catalog)scope;
		} else if(scope instanceof WorkflowContainer) {
			currentCatalog = ((WorkflowContainer)scope).getCatalog();
		} else if(scope instanceof Workflow) {
			currentCatalog = ((Workflow)scope).getCatalog();
		} else if(scope instanceof WorkflowInstance) {
			currentCatalog = ((WorkflowInstance)scope).getCatalog();
		} else if(scope instanceof Task) {
			currentCatalog = ((Task)scope).getWorkflow().getCatalog();
		} else if(scope instanceof ResourceDefinition) {
			currentCatalog = ((ResourceDefinition)scope).getCatalog();
			currentResourceDefinition = (ResourceDefinition)scope;
		} 
		
		// The catalog is reloaded by id from the catalog manager, so the property map and table
		// name come from the managed object and not from the one held by the scope.
		if(currentCatalog != null) {
			currentCatalog = VDPManagers.getCatalogManager().getCatalog(currentCatalog.getId());
			// With a resource definition known, it is reloaded as well and its storage properties
			// and data table replace those of the catalog.
			if(currentResourceDefinition == null) {
				catalogProperties = currentCatalog.getPropertiesMap();
				mainTable = currentCatalog.getDataTableName();
			} else {
				currentResourceDefinition = VDPManagers.getResourceManager().getResourceDefinition(currentResourceDefinition.getId());
				catalogProperties = currentResourceDefinition.getStoragePropertiesMap();
				mainTable = currentResourceDefinition.getDataTableName();
			}
			// The catalog default applies only when no language was set before; a later
			// setLanguage still overrides it.
			if(language == null) language = currentCatalog.getDefaultLanguage();
		}
	}

	public void addAdditionalConstraint(Constraint constraint) {
		additionalConstraints.addConstraint(constraint);
		initializeCatalog(constraint);
	}

	/** Clear all constraints */
	public void clearConstraints() {
		constraints.clear();
		// Forgetting the catalog lets the next added constraint choose a scope again; mainTable
		// and language keep their values until then.
		currentCatalog = null;
		currentResourceDefinition = null;
		catalogProperties = new HashMap<String, Property>();
		clearAdditionalConstraints();
	}


	/** Clear all additional constraints */
	public void clearAdditionalConstraints() {
		additionalConstraints.clear();
	}

	/**
	 * Order matters: the SELECT is taken first, then join state is reset, then the FROM
	 * initializer and constraints add joins and WHERE data, then group and sort columns, which may
	 * add more joins, and only then display columns. doCount uses the count form of the SELECT and
	 * skips display columns and the default sort. Any failure, including an unknown property name,
	 * becomes a FatalException.
	 */
	private void generateQuery(boolean doCount, String groupBy, String orderBy, boolean sortAsc){
		try {
			// getSelectStatement runs before from is reset below, so anything it appends to from
			// is discarded; it must not add joins.
			StringBuffer selectStatement = new StringBuffer(getSelectStatement(doCount));
	
			// Fresh join state for this generation: alias numbering restarts at t0 and every
			// guarded join may be added again.
			from = new StringBuffer();
			catalogPropertiesIndex = new HashMap<String, Integer>();
			joinedTables = new HashSet<String>();
			// set again by the joins of this generation
			defaultOrderByColumn = null;
			
			// The FROM initializer comes first so that its aliases exist before constraint groups
			// refer to them through the join helpers.
			SQLWhereData where = new SQLWhereData();
			where.addAll(initializeFromStatement());
			where.addAll(constraints.getSQLData(this));
			where.addAll(additionalConstraints.getSQLData(this));
			where.addAll(getSpecificSQLData());
			
			String groupByColumn = null;
			StringBuffer groupByStatement = new StringBuffer();
			// Grouping by a property for getGroupByCount.
			if(StringUtils.isNotEmpty(groupBy)) {
				Property property = catalogProperties.get(groupBy);

				// On traite le cas spécifique des propriétés de type collection...					
				if(property != null && !property.isForeignKey() && property.getType() == 100) {
					String tableColName = null;
					if(currentResourceDefinition != null) {
						tableColName = currentResourceDefinition.getDataCollectionTableName();
					} else {
						tableColName = currentCatalog.getDataCollectionTableName();
					}
					
					from.append(" LEFT JOIN " + tableColName + " groupJoin ON r.id = groupJoin.resource_id AND property_id = " + property.getId());
					groupByColumn = "groupJoin.value";
				} else {
					groupByColumn = addPropertyColumn(groupBy).getColumn();
				}
				groupByStatement.append(" GROUP BY ").append(groupByColumn);

				// The group column is appended to the select so each grouped row carries its key
				// next to the count.
				selectStatement.append(",").append(groupByColumn);
			}
			
			String orderByColumn = null;
			StringBuffer orderByStatement = new StringBuffer();
			// An explicit sort property resolves through addPropertyColumn, which may add the
			// joins it needs.
			if(StringUtils.isNotEmpty(orderBy)) {
				orderByColumn = addPropertyColumn(orderBy).getColumn();
				orderByStatement.append(" ORDER BY ").append(orderByColumn);
				if(!sortAsc) {
					orderByStatement.append(" DESC");
				}
			} else if(!doCount && defaultOrderByColumn != null) {
				orderByColumn = defaultOrderByColumn;
				orderByStatement.append(" ORDER BY ").append(orderByColumn);
			}
			if(!doCount) {
				// Each requested display column is selected once. Type 100 and 15 properties are
				// not selected, type 6 gives two columns and type 7 three, the listed dyn_ names
				// are selected as they are, and other names are ignored. Each added column takes
				// the current map size as its index, so entries already in selectColumnsIndexes
				// decide where display columns start: with two preset entries the first added
				// column gets index 2.
				for(String columnToDisplay : columnsToDisplay) {
					ViewHelper.PropertyInfo pInfo = new ViewHelper.PropertyInfo(catalogProperties, columnToDisplay);
					if(!selectColumnsIndexes.containsKey(columnToDisplay)) {
						try {
							if(pInfo.property != null && pInfo.property.getType() != 100 && pInfo.property.getType() != 15) {
								// Checking the base name too keeps a property from being selected
								// twice when one of its suffixed forms was added earlier.
								if(!selectColumnsIndexes.containsKey(pInfo.property.getName())) {
									if(pInfo.property.getType() == 6) {
										addSelectColumn(pInfo.property.getName() + ".Beginning", selectStatement);
										addSelectColumn(pInfo.property.getName() + ".Ending", selectStatement);
									} else if(pInfo.property.getType() == 7) {
										addSelectColumn(pInfo.property.getName() + ".Key", selectStatement);
										addSelectColumn(pInfo.property.getName() + ".Label", selectStatement);
										addSelectColumn(pInfo.property.getName() + ".Type", selectStatement);
									} else {
										addSelectColumn(pInfo.property.getName(), selectStatement);
									}
								}
								// For a name reached through foreign tables, joinName rebuilds the
								// dotted key that addPropertyColumn registers, for example
								// "owner_id.dept_id.", and the full name is selected only when
								// that join path is already in catalogPropertiesIndex.
								if(pInfo.foreignTables != null && !pInfo.foreignTables.isEmpty()) {
									StringBuilder joinName = new StringBuilder();
									for(String[] fTable : pInfo.foreignTables) {
										joinName.append(fTable[0]).append(".");
									}
									if(catalogPropertiesIndex.containsKey(joinName.toString())) {										
										addSelectColumn(columnToDisplay, selectStatement);
									}
								}
							} else if(columnToDisplay.equals("dyn_CreationDate") || 
									columnToDisplay.equals("dyn_CurrentStage") || 
									columnToDisplay.equals("dyn_Delay") || 
									columnToDisplay.equals("dyn_MaxDuration") || 
									columnToDisplay.equals("dyn_Status")) {
								addSelectColumn(columnToDisplay, selectStatement);
							}
						} catch(Exception e) {
							// columns that cannot be resolved are skipped
						}
					}
				}
				// The sort expression is added to the select list unless its text already appears
				// there; the test is a plain substring match on the SQL.
				if(orderByColumn != null && !selectStatement.toString().contains(orderByColumn)) {
					selectStatement.append(",").append(orderByColumn);
				}
			}
			// Assembled as SELECT, FROM, optional WHERE, GROUP BY, then ORDER BY.
			StringBuffer query = new StringBuffer();
			query.append(selectStatement).append(" FROM ").append(from);
	
			if(where.getSqlWhere().length() > 0) {
				query.append(" WHERE ").append(where.getSqlWhere());
			}
			query.append(groupByStatement);
			query.append(orderByStatement);

			this.query = query.toString();
			
			// Extensions see the final SQL while the parameters are taken from the WHERE data, so
			// an extension that rewrites the query must keep its placeholders in the same number
			// and order.
			callOnPrepareSQL();
	
			parameters = where.getParameters();
			
		} catch(Exception e) {
			throw new FatalException(e);
		}
	}

	
	/**
	 * Extension point to add specific SQL data
	 * @return An {@link SQLWhereData} object, or null.
	 */
	protected SQLWhereData getSpecificSQLData() {
		// The default adds no extra WHERE data.
		return null;
	}

	/**
	 * Appends ", column" to the select and records the complete name, suffix included, at index
	 * equal to the map size before the put: with three entries present, "Status.Key" gets index 3
	 * and getSelectColumnIndex("Status.Key") returns 3.
	 */
	private void addSelectColumn(String completePropertyName, StringBuffer selectStatement) throws Exception {
		PropertyData pData = addPropertyColumn(completePropertyName);
		selectStatement.append(",").append(pData.getColumn());
		selectColumnsIndexes.put(completePropertyName, selectColumnsIndexes.size());
	}
	
	/**
	 * Calls onPrepareSQL(String) by reflection on each extension in collection order. A non-empty
	 * return replaces query, so later extensions receive the text rewritten by earlier ones; an
	 * empty or null return keeps it. A missing method or any thrown exception is logged and that
	 * extension is skipped.
	 */
	private void callOnPrepareSQL() {
		if(extensionClasses != null) {
			for(Object extension : extensionClasses) {
				try {
					// For each class extension
					Method method = extension.getClass().getMethod("onPrepareSQL", new Class[] { String.class });
					String ret = (String)method.invoke(extension, new Object[] { query });
					if(StringUtils.isNotEmpty(ret)) {
						query = ret;
					}
				} catch(Exception e) {
					log.error("Unable to execute onPrepareSQL on '" + extension.getClass().getName() + "' : " + e.getMessage(), e);
				}
				
			}
		}
	}
	
	/**
	 * @return The select statement, without the 'from' SQL clause.
	 */
	protected abstract String getSelectStatement(boolean doCount);

	public boolean isSecured() {
		return secured;
	}

	/**
	 * A sysadmin user always gets an unsecured generator; the connected user must be set before
	 * this call for that rule to apply.
	 */
	public void setSecured(boolean secured) {
		User connectedUser = getConnectedUser();
		if(connectedUser != null && connectedUser.isSysadmin()) {
			this.secured = false;
		} else {
			this.secured = secured;
		}
	}

	/**
	 * Return a new SQLWhereData containing the from statement.
	 * @return A new {@link SQLWhereData} object
	 * @throws Exception 
	 */
	protected abstract SQLWhereData initializeFromStatement() throws Exception;

	
	/** {@inheritDoc} */
	public int getCountElements() {
		try {
			// The count query has no grouping and no sort, so display columns and the default rank
			// sort are left out.
			generateQuery(true, null, null, false);

			return VDPManagers.getViewManager().getViewCountElements(query, parameters);
		} catch(Exception e) {
			throw new VDocException(e);
		}
	}
	
	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public Map<Object, Integer> getGroupByCount(String completePropertyName) {
		// Counts per value of the given property, unsorted; the view manager reads the key from
		// the column appended after the count.
		generateQuery(true, completePropertyName, null, true);
		return VDPManagers.getViewManager().getViewGroupByCount(query, parameters);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public List<Serializable[]> getResults() {
		// Uses the stored sort settings and passes start and count through unchanged, including
		// the default count of -1.
		generateQuery(false, null, orderBy, sortAsc);
		return VDPManagers.getViewManager().getViewResults(query, parameters, start, count);	
	}

	public void addTableResourceCatalogJoin() {
		// The catalog is reached through the resource definition alias rd, so that join is ensured
		// first.
		if(!joinedTables.contains("vdp_catalog")) {
			addTableResourceDefinition();
			from.append(" inner join vdp_catalog c on rd.catalog_id = c.id ");
			joinedTables.add("vdp_catalog");
		}
	}

	public void addTableResourceDefinition() {
		if(!joinedTables.contains("vdp_resource_definition")) {
			// Joins on the resource definition column of the main table alias r.
			from.append(" inner join vdp_resource_definition rd on r." + ResourceTableServiceBean.COLUMN_DEFINITION_ID + " = rd.id ");
			joinedTables.add("vdp_resource_definition");
		}
	}
	
	public void addTableWorkflowJoin() {
		if(!joinedTables.contains("vdp_workflow")) {
			// Joins on alias wi, which the FROM initializer must already have introduced.
			from.append(" inner join vdp_workflow w on wi.workflow_id = w.id ");
			joinedTables.add("vdp_workflow");
		}
	}
	
	public void addTableWorkflowContainerJoin() {
		// Reached through the workflow alias w, so the workflow join is ensured first.
		if(!joinedTables.contains("vdp_workflow_container")) {
			addTableWorkflowJoin();
			from.append(" inner join vdp_workflow_container wc on w.workflowContainer_id = wc.id ");
			joinedTables.add("vdp_workflow_container");
		}
	}
	
	public void addTableTaskJoin() {
		if(!joinedTables.contains("vdp_task")) {
			// The task is reached through the task instance alias a, so that join is ensured
			// first.
			addTableTaskInstanceJoin();
			from.append(" inner join vdp_task st on a.task_id = st.id ");
			joinedTables.add("vdp_task");
		}
	}
	
	public void addTableTaskInstanceJoin() {
		if(!joinedTables.contains("vdp_task_instance")) {
			from.append(" inner join vdp_task_instance a on a.workflowInstance_id = wi.id ");
			joinedTables.add("vdp_task_instance");
		}
	}
	
	/**
	 * A status of -1 adds no status filter. The guard key ignores the status, so the first call of
	 * a generation fixes it: calling with 1 and then with 2 joins only operator rows of status 1.
	 */
	public void addTableOperatorFulfillerJoin(int status) {
		if(!joinedTables.contains("vdp_task_operators[fulfiller]")) {
			addTableTaskInstanceJoin();
			from.append(" inner join vdp_task_operators ua_fulfiller on ua_fulfiller.taskInstance_id = a.id ");
			if(status != -1) {
				from.append(" AND ua_fulfiller.status = ").append(status);
			}
			joinedTables.add("vdp_task_operators[fulfiller]");
		}
	}

	public void addTableOperatorAddresseeJoin(int status) {
		if(!joinedTables.contains("vdp_task_operators[addressee]")) {
			addTableTaskInstanceJoin();
			// Keeps only operator rows whose addressee differs from the fulfiller.
			from.append(" inner join vdp_task_operators ua_addressee on ua_addressee.taskInstance_id = a.id AND ua_addressee.fulfiller_id <> ua_addressee.addressee_id ");
			if(status != -1) {
				from.append(" AND ua_addressee.status = ").append(status);
			}
			joinedTables.add("vdp_task_operators[addressee]");
		}
	}
	
	/**
	 * The table name is the data column name of the parent property, joined by link_id to r.id;
	 * the guard key is fixed, so only the first property's collection is joined in a generation.
	 */
	public void addForeignCollectionJoin(Property parentProperty) {
		if(!joinedTables.contains("foreignCollection")) {
			from.append(" inner join " + parentProperty.getDataColumnName() + " pl_ci on pl_ci.link_id = r.id ");
			joinedTables.add("foreignCollection");

			// Si la request n'est pas triee, on trie par defaut par le rank de la collection
			if(StringUtils.isEmpty(orderBy)) {
				// A SQL column, not a property name: generateQuery sorts by it when no orderBy is given.
				defaultOrderByColumn = "pl_ci.rank";
			}
		}
	}
	
	public void addDynamicLocalizableJoin(String tableAlias, String type, String joinId, String localizationKey) {
		// Joins without a property, so the generator language is used as it is.
		addDynamicLocalizableJoin(null, tableAlias, type, joinId, localizationKey);
	}
	
	/**
	 * The alias doubles as the join key, so a second call with the same alias adds nothing even if
	 * its other arguments differ. type, key and language are quoted with escapeSqlLiteral, while
	 * joinId is inserted as a column expression.
	 */
	public void addDynamicLocalizableJoin(Property property, String tableAlias, String type, String joinId, String localizationKey) {
		if(!joinedTables.contains(tableAlias)) {
			joinedTables.add(tableAlias);

			String language;
			if(property != null) {
				language = LocalizationHelper.getLocalizableLanguage(property, getLanguage());
			} else {
				language = getLanguage();
			}
			
			from.append(" LEFT JOIN vdp_dynamic_localization " + tableAlias + " ON " +
					tableAlias + ".localizableType = '" + escapeSqlLiteral(type) + "' AND " +
					tableAlias + ".localizableId = " + joinId + " AND " +
					tableAlias + ".localizationKey = '" + escapeSqlLiteral(localizationKey) + "' AND " +
					tableAlias + ".localizationSubName IS NULL AND " + tableAlias + ".localizationSubKey IS NULL AND " +
					tableAlias + ".language = '" + escapeSqlLiteral(language) + "'");
		}
	}
	
	/**
	 * Add a join in the form : LEFT JOIN tableName tXXX ON (tXXX.id = src)
	 * @param propertyName Complete name of the propertyName use to find which table to join
	 * @param src qualified column name on the first table. Eg : r.symbolkey
	 * @param tableName name of the joined table
	 * @return the alias of the table used in the foreign join.
	 */
	public String addForeignTableJoin(String propertyName, String src, String tableName) {
		// Reuses the alias already registered for this key, otherwise takes the next shared index:
		// on an empty map the first call joins t0 and returns "t0", and a repeat call with the
		// same key returns "t0" again without joining.
		if(catalogPropertiesIndex.get(propertyName) != null) {
			return "t" + catalogPropertiesIndex.get(propertyName);
		} else {
			int newIndex = catalogPropertiesIndex.size();
			from.append(" LEFT JOIN " + tableName + " t" + newIndex + " ON t" + newIndex + ".id = " + src + " ");
			catalogPropertiesIndex.put(propertyName, new Integer(newIndex));
			return "t" + newIndex;
		}
	}

	/**
	 * Add a join in the form : LEFT JOIN vdp_dynamic_localization locXXX ON (locXXX.localizableId = listId AND locXXX.localizationKey = 'keyword' AND locXXX.localizationSubName = subNameColumn AND locXXX.localizationSubKey = 'subkey')
	 * @param property property whose list is localized
	 * @param subNameColumn qualified column name on the first table. Eg : r.symbolkey
	 * @param localizationKey localization key
	 * @param localizationSubKey localization sub key
	 * @return the alias of the table used in the join.
	 */
	public String addDynamicLocalizationListTableJoin(Property property, String subNameColumn, String localizationKey, String localizationSubKey) {
		// The join key combines property name, localization key and sub key, so each combination
		// is joined once; the property must have a list, whose protocol URI gives the localizable
		// type and whose id gives the localizable id.
		String key = property.getName() + "." + localizationKey + "." + localizationSubKey;
		if(catalogPropertiesIndex.get(key) != null) {
			return "loc" + catalogPropertiesIndex.get(key);
		} else {
			int newIndex = catalogPropertiesIndex.size();
			String protocolUri = property.getList().getProtocolURI();
			String language = LocalizationHelper.getLocalizableLanguage(property, getLanguage());
			
			from.append(" LEFT JOIN vdp_dynamic_localization loc" + newIndex + " ON " +
					"loc" + newIndex + ".localizableType = '" + ScopeHelper.getScopeType(protocolUri) + "' AND " +
					"loc" + newIndex + ".localizableId = " + property.getList().getId() + " AND " +
					"loc" + newIndex + ".localizationKey = '" + escapeSqlLiteral(localizationKey) + "' AND " +
					"loc" + newIndex + ".localizationSubName = " + subNameColumn + " AND " +
					"loc" + newIndex + ".localizationSubKey = '" + escapeSqlLiteral(localizationSubKey) + "' AND " +
					"loc" + newIndex + ".language = '" + escapeSqlLiteral(language) + "'");
			
			catalogPropertiesIndex.put(key, new Integer(newIndex));
			return "loc" + newIndex;
		}
	}
	
	/** {@inheritDoc} */
	public boolean isColumnSortable(String propertyCompleteName) {
		// dyn_Relevance is never sortable; a name is also refused when it resolves to no column,
		// to a type 100 property, or to a property of additional type 1, and any failure counts as
		// not sortable. Joins added here while resolving stay in from until the next generateQuery
		// resets it.
		if (propertyCompleteName.equals("dyn_Relevance")) {
			return false;
		}
		try {
			ViewHelper.PropertyInfo pInfo = new ViewHelper.PropertyInfo(catalogProperties, propertyCompleteName);
			PropertyData pData = addPropertyColumn(propertyCompleteName);
			if(pData==null || !StringUtils.isNotEmpty(pData.getColumn()) ||	(pInfo.property!=null && pInfo.property.getType() == 100)) {
			
				return false;
			}
			if (pInfo.property != null && pInfo.property.getAdditionalType() == 1) {
			
				return false;
			}
		
		} catch (Throwable t) {
			return false;
		}
		return true;

	}

	/** {@inheritDoc} */
	public boolean isColumnFilterable(String propertyCompleteName) {
		// the columns with unsupported filters
		if (columnsWithUnsupportedFilters.contains(propertyCompleteName)) {
			return false;
		}
		try {
			ViewHelper.PropertyInfo pInfo = new ViewHelper.PropertyInfo(catalogProperties, propertyCompleteName);
			// test for collection properties with list
			if (pInfo.property != null && pInfo.property.getType() == 100 && pInfo.property.getList() != null) {
				return true;
			}
			PropertyData pData = addPropertyColumn(propertyCompleteName);
			// test that the property results in an existing sql column
			if(pData==null || !StringUtils.isNotEmpty(pData.getColumn())) {
				return false;
			}
			// test the case of a localized collection
			if (pInfo.property != null && pInfo.property.getAdditionalType() == 1 && pInfo.property.getType() == 100) {
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
		return true;
	}
	
	/** {@inheritDoc} */
	public PropertyData addPropertyColumn(String completePropertyName) throws Exception {
		// -1 means no operator, so only the operator-specific dyn_CurrentStage case differs from
		// this form.
		return addPropertyColumn(completePropertyName, -1);
	}
	
	/** {@inheritDoc} */
	public PropertyData addPropertyColumn(String completePropertyName, int operator) throws Exception {
		String filterColumn = null;
		int sqlType = -1;
		
		ViewHelper.PropertyInfo pInfo = new ViewHelper.PropertyInfo(catalogProperties, completePropertyName);

		String suffix = null;
		if(completePropertyName.equals("sys_CreationDate")) {
			// Prefers the workflow instance creation date when the instance table is joined,
			// otherwise the resource column.
			if(joinedTables.contains("vdp_workflow_instance")) {
				filterColumn = "wi.createdDate";
			} else {
				filterColumn = "r.sysCreationDate";
			}
			sqlType = Types.TIMESTAMP;
		} else if(completePropertyName.equals("sys_MaxDuration")) {
			addTableWorkflowJoin();
			filterColumn = "w.delay/1000";
			sqlType = Types.INTEGER;
		} else if(completePropertyName.equals("sys_Today")) {
			// Not a column but the database expression for the current date, built by the SQL
			// helper.
			filterColumn = SQL.createQuery(null, null).dateNow();
			sqlType = Types.TIMESTAMP;
		} else if(completePropertyName.equals("sys_Status")) {
			filterColumn = "wi.status";
			sqlType = Types.INTEGER;
		} else if(completePropertyName.equals("sys_Workflow")) {
			addTableWorkflowJoin();
			filterColumn = "w.name";
			sqlType = Types.VARCHAR;
		} else if(completePropertyName.equals("sys_WorkflowContainer")) {
			addTableWorkflowContainerJoin();
			filterColumn = "wc.name";
			sqlType = Types.VARCHAR;
		} else if(completePropertyName.equals("sys_ResourceDefinition")) {
			addTableResourceDefinition();
			filterColumn = "rd.name";
			sqlType = Types.VARCHAR;
		
		} else if(completePropertyName.startsWith("dyn_CreationDate")) {
			addTableTaskInstanceJoin();
			filterColumn = "a.createdDate";
			sqlType = Types.TIMESTAMP;
			suffix = pInfo.longSuffix;
		} else if(completePropertyName.equals("dyn_Status")) {
			addTableTaskInstanceJoin();
			filterColumn = "a.status";
			sqlType = Types.INTEGER;
		
		} else if(completePropertyName.equals("dyn_CurrentStage") || completePropertyName.startsWith("dyn_CurrentStage" + ".")) {
			// name comes from the task table, label or description from its localization; operator
			// 14 also uses the label, and anything else compares the raw task id.
			if(pInfo.longSuffix.equals("name")) {
				addTableTaskJoin();
				filterColumn = "st.name";
				sqlType = Types.VARCHAR;
			} else if(pInfo.longSuffix.equals("label") || pInfo.longSuffix.equals("description")) {
				addDynamicLocalizableJoin(pInfo.property, "stLoc", "vdoc/task", "a.task_id", pInfo.longSuffix);
				filterColumn = "stLoc.value";
				sqlType = Types.VARCHAR;
			} else if(operator == 14) {
				addDynamicLocalizableJoin(pInfo.property, "stLoc", "vdoc/task", "a.task_id", "label");
				filterColumn = "stLoc.value";
				sqlType = Types.VARCHAR;
			} else { 
				filterColumn = "a.task_id";
				sqlType = Types.NUMERIC;
			}
		} else if(completePropertyName.equals("dyn_MaxDuration")) {
			addTableTaskJoin();
			filterColumn = "st.delay";
			sqlType = Types.INTEGER;
		} else if(completePropertyName.equals("dyn_Delay")) {
			addTableTaskInstanceJoin();
			filterColumn = "a.maxEndedDate";
			sqlType = Types.TIMESTAMP;
		} else if(completePropertyName.equals("dyn_Operator")) {
			// the login of a user who has a current task of the document to do (an operator row of status 1)
			addTableOperatorFulfillerJoin(1);
			filterColumn = "(SELECT u.login FROM vdoc_user u WHERE u.id = ua_fulfiller.fulfiller_id)";
			sqlType = Types.VARCHAR;
		} else {
			if(pInfo.property == null) {
				throw new RuntimeException("Unknown property name : " + completePropertyName);
			}
			
			// a list (type 7) holds its key, label and type in three columns: the key when no suffix names one
			filterColumn = "r." + pInfo.property.getDataColumnName() + (pInfo.property.getType() == 7 && pInfo.suffix.isEmpty() ? "_K" : "");
			sqlType = pInfo.sqlType;
			suffix = pInfo.suffix;
			// For a list of type 800, a label or description suffix is read from the list
			// localization joined on the item value in filterColumn, with sub key "item".
			if(pInfo.property.getList() != null && pInfo.property.getList().getType() == 800 && pInfo.property.getType() != 100 && (suffix.equals("label") || suffix.equals("description"))) {
				String table = addDynamicLocalizationListTableJoin(pInfo.property, filterColumn, suffix, "item");
				filterColumn = table + ".value";
			} else if(pInfo.foreignTables != null && !pInfo.foreignTables.isEmpty() && pInfo.property.getType() != 100) {	
				// Walks the foreign path one table at a time, joining each table on the previous
				// alias and column. Accumulated keys let shared prefixes reuse aliases: for
				// [[owner_id, A], [dept_id, B]] it joins t0 on r.owner_id with key "owner_id." and
				// t1 on t0.dept_id with key "owner_id.dept_id.".
				String currentTable = "r";
				// With the workflow instance joined, sys_Creator starts from wi.createdBy_id; this
				// rewrites the first path entry inside pInfo.
				if(pInfo.property.getName().equals("sys_Creator") && joinedTables.contains("vdp_workflow_instance")) {
					currentTable = "wi";
					pInfo.foreignTables.get(0)[0] = "createdBy_id";
				}
				String joinName = new String();
				for(String[] fTable : pInfo.foreignTables) {
					joinName = joinName  + fTable[0] + ".";
					currentTable = addForeignTableJoin(joinName, currentTable + "." + fTable[0], fTable[1]);
				}
				
				// When the last property of the path holds localized labels, the filter reads the
				// localized label joined on the last column instead of the raw column.
				if(pInfo.secondProperty != null &&
						pInfo.secondProperty.getForeignDomainClass() != null &&
						DynamicLocalizationsWrapper.class.isAssignableFrom(pInfo.secondProperty.getForeignDomainClass())) {
					// Cas particulier des libellés localisés

					String tableAlias = pInfo.secondProperty.getDataColumnName() + "Loc";

					addDynamicLocalizableJoin(pInfo.secondProperty, tableAlias, "vdoc/dynamicLocalizationsWrapper", currentTable + "." + pInfo.lastColumn, "label");
					
					filterColumn = tableAlias + ".value";
					sqlType = Types.VARCHAR;
				} else {
					filterColumn = currentTable + "." + pInfo.lastColumn;
				}
			} else if(DynamicLocalizationsWrapper.class.equals(pInfo.objectType)) {
				// A property that itself holds localized labels is read through its label
				// localization, joined on its own column.
				String tableAlias = pInfo.property.getDataColumnName() + "Loc";

				addDynamicLocalizableJoin(pInfo.property, tableAlias, "vdoc/dynamicLocalizationsWrapper", filterColumn, "label");
				
				filterColumn = tableAlias + ".value";
				sqlType = Types.VARCHAR;
			}
		}
		
		// Date truncates, Day, Month and Year extract a part as an integer, and these are tested
		// first whatever the property type. Otherwise type 6 maps Beginning and Ending to the _B
		// and _E columns, and "Beginning.Date" becomes a truncated _B column; types 7 and 15 map
		// Key, Label and Type to _K, _L and _T, so "Status.Label" reads r.<column>_L.
		if(StringUtils.isNotEmpty(suffix)) {
			// Property is special (ends by .Beginning, .Day, .Key, .Ending...)
			int propertyType = -1;
			if(pInfo.property != null) {
				propertyType = pInfo.property.getType();
			}
			if(suffix.equals("Date")) {
				filterColumn = SQL.createQuery().dateTruncate(filterColumn);
			} else if(suffix.endsWith("Day")) {
				filterColumn = SQL.createQuery().extractDay(filterColumn);
				sqlType = Types.INTEGER;
			} else if(suffix.endsWith("Month")) {
				filterColumn = SQL.createQuery().extractMonth(filterColumn);
				sqlType = Types.INTEGER;
			} else if(suffix.endsWith("Year")) {
				filterColumn = SQL.createQuery().extractYear(filterColumn);
				sqlType = Types.INTEGER;
			} else if(propertyType == 6){
				if(suffix.equalsIgnoreCase("Beginning")) {
					filterColumn = filterColumn + "_B";
				} else if(suffix.equalsIgnoreCase("Beginning.Date")) {
					filterColumn = SQL.createQuery().dateTruncate(filterColumn + "_B");	
				} else if(suffix.equalsIgnoreCase("Ending")) {
					filterColumn = filterColumn + "_E";	
				} else if(suffix.equalsIgnoreCase("Ending.Date")) {
					filterColumn = SQL.createQuery().dateTruncate(filterColumn + "_E");
				}
			} else if(propertyType == 7 || propertyType == 15) {
				if(suffix.equalsIgnoreCase("Key")) {
					filterColumn = filterColumn + "_K";
				} else if(suffix.equalsIgnoreCase("Label")) {
					filterColumn = filterColumn + "_L";
				} else if(suffix.equalsIgnoreCase("Type")) {
					filterColumn = filterColumn + "_T";
				}
			}
		}
	
		return new PropertyData(filterColumn, sqlType, pInfo);
	}
	
	/**
	 * Non-static inner class returned by addPropertyColumn: the resolved SQL expression, its
	 * java.sql.Types code, and the PropertyInfo it came from.
	 */
	public class PropertyData implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String column;
		private int type;
		private ViewHelper.PropertyInfo propertyInfo;
		
		public PropertyData(String column, int type, ViewHelper.PropertyInfo propertyInfo) {
			super();
			this.column = column;
			this.type = type;
			this.propertyInfo = propertyInfo;
		}
		
		public String getColumn() {
			return column;
		}
		public void setColumn(String column) {
			this.column = column;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
	
		public ViewHelper.PropertyInfo getPropertyInfo() {
			return propertyInfo;
		}

		public void setPropertyInfo(ViewHelper.PropertyInfo propertyInfo) {
			this.propertyInfo = propertyInfo;
		}
	}
	
	
	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public boolean isSortAsc() {
		return sortAsc;
	}

	public void setSortAsc(boolean sortAsc) {
		this.sortAsc = sortAsc;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		// A negative start is clamped to 0; count is stored without any check.
		this.start = start;
		if(this.start < 0) {
			this.start = 0;
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public Map<String, Integer> getSelectColumnsIndexes() {
		return selectColumnsIndexes;
	}

	/**
	 * Returns -1 for a name that was not selected.
	 */
	public int getSelectColumnIndex(String propertyName) {
		Integer index = selectColumnsIndexes.get(propertyName);
		if(index == null) return -1;
		return index.intValue();
	}

	public User getConnectedUser() {
		if(securityContext != null) {
			return securityContext.getUser();
		}
		return null;
	}

	/**
	 * Each call replaces the whole security context with one for the given user.
	 */
	public void setConnectedUser(User connectedUser) {
		this.securityContext = new SecurityContext(connectedUser);
	}
	
	public SecurityContext getSecurityContext() {
		return securityContext;
	}

	public Map<String, Property> getCatalogProperties() {
		return catalogProperties;
	}

	public Catalog getCurrentCatalog() {
		return currentCatalog;
	}

	public ResourceDefinition getCurrentResourceDefinition() {
		return currentResourceDefinition;
	}
	
	public WorkflowContainer getCurrentWorkflowContainer() {
		// Searches only the main constraints, through AND branches, and returns the first workflow
		// container scope found.
		for(ScopeConstraint constraint : getConstraints().getAllANDConstraintsRecursively(ScopeConstraint.class)) {
			Object scope = constraint.getScope();
			if(scope instanceof WorkflowContainer) {
				return (WorkflowContainer)scope;
			}
		}
		return null;
	}
	
	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Returns null for a sysadmin; otherwise the connected user must be set. It builds the
	 * security WHERE on alias r or rt for resources, or wi for workflow instances, and left-joins
	 * the matching security table. On MySQL it also joins the security rows whose subject is one
	 * of the user's subject URIs, matched on the same permission.
	 */
	protected SQLWhereData applySecurity() {
		if(getConnectedUser().isSysadmin()) return null;
		
		// Fills the Security where clause...
		SQLQuery query = SQL.createQuery();
		if(this instanceof ResourceRequestGenerator) {
			// Resources with storage security use the security table of their own definition;
			// others are joined to the resource table as rt, whose security id is used instead.
			if(currentResourceDefinition.isStorageSecurity()) {
				SecurityHelper.buildSQLSecurityQuery(securityContext, query, "r", null);

				String securityTableName = currentResourceDefinition.getSecurityTableName();
				from.append(" LEFT JOIN " + securityTableName + " security ON r." + ResourceTableServiceBean.COLUMN_SECURITY_ID + " = security.securityId");

				if(SQL.getDatabaseType() == SQL.DBTYPE_MYSQL) {
					from.append(" JOIN (SELECT securityId AS joinedSecurityId, permissionId AS joinedPermissionId FROM " + securityTableName + " WHERE subjectUri IN (");

					List<String> subjectsUri = SecurityHelper.getSubjectsUri(securityContext.getUser());
					from.append("'" + joinSqlLiterals(subjectsUri));
					from.append("')) joinedPermission ON r.securityId = joinedPermission.joinedSecurityId AND joinedPermission.joinedPermissionId = security.permissionId");
				}
				
			} else {
				SecurityHelper.buildSQLSecurityQuery(securityContext, query, "rt", null);
				from.append(" JOIN " + EJBUtils.getTableName(ResourceTableEntity.class) + " rt ON r.id = rt.id");

				String securityTableName = EJBUtils.getTableName(ResourceTableEntitySecurity.class);
				from.append(" LEFT JOIN " + securityTableName + " security ON rt." + ResourceTableServiceBean.COLUMN_SECURITY_ID + " = security.securityId");

				if(SQL.getDatabaseType() == SQL.DBTYPE_MYSQL) {
					from.append(" JOIN (SELECT securityId AS joinedSecurityId, permissionId as joinedPermissionId FROM " + securityTableName + " WHERE subjectUri IN (");
					
					List<String> subjectsUri = SecurityHelper.getSubjectsUri(securityContext.getUser());
					from.append("'" + joinSqlLiterals(subjectsUri));
					from.append("')) joinedPermission ON rt.securityId = joinedPermission.joinedSecurityId AND joinedPermission.joinedPermissionId = security.permissionId");
				}
			}
	
		} else {
			SecurityHelper.buildSQLSecurityQuery(securityContext, query, "wi", null);
			
			String securityTableName = EJBUtils.getTableName(WorkflowInstanceEntitySecurity.class);
			from.append(" LEFT JOIN " + securityTableName + " security ON wi.securityId = security.securityId");

			if(SQL.getDatabaseType() == SQL.DBTYPE_MYSQL) {
				from.append(" JOIN (SELECT securityId AS joinedSecurityId, permissionId as joinedPermissionId FROM " + securityTableName + " WHERE subjectUri IN (");

				List<String> subjectsUri = SecurityHelper.getSubjectsUri(securityContext.getUser());
				from.append("'" + joinSqlLiterals(subjectsUri));
				from.append("')) joinedPermission ON wi.securityId = joinedPermission.joinedSecurityId AND joinedPermission.joinedPermissionId = security.permissionId");
			}
		}
		

		return new SQLWhereData(query);

	}
	
	/**
	 * Doubles single quotes for use inside a quoted SQL literal; a null value becomes the text
	 * "null".
	 */
	private static String escapeSqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Escapes each value and joins them with "','"; the caller wraps the result in quotes, so a
	 * and o'x give 'a','o''x'. A null element becomes an empty literal.
	 */
	private static String joinSqlLiterals(List<String> values) {
		List<String> escaped = new ArrayList<String>(values.size());
		for(String value : values) {
			escaped.add(value == null ? null : escapeSqlLiteral(value));
		}
		return org.apache.commons.lang.StringUtils.join(escaped, "','");
	}

	/**
	 * The live buffer is returned, so constraints and subclasses append joins to it directly.
	 */
	public StringBuffer getFrom() {
		return from;
	}

	/** {@inheritDoc} */
	public Object evaluateFunctionValue(String function) {
		// Evaluates the formula with the connected user and the caller context; a formula error is
		// rethrown as a VDocException naming the formula.
		try {
			FormulaResource formulaResource = new FormulaResource(new ViewFormulaContext(getConnectedUser(), callerContext));
			Formula formula = new Formula(function);
			return formula.execute(formulaResource);
		} catch (OperationFormulaException e) {
			throw new VDocException("Cannot evaluate formula : " + function, e, new String[0]);
		}
	}

	/**
	 * The given map is used and filled in place by generateQuery, so it must be set before
	 * getResults.
	 */
	public void setSelectColumnsIndexes(Map<String, Integer> selectColumnsIndexes) {
		this.selectColumnsIndexes = selectColumnsIndexes;
	}

	public ConstraintGroup getConstraints() {
		return constraints;
	}

	public ConstraintGroup getAdditionalConstraints() {
		return additionalConstraints;
	}

	public Collection< ? > getExtensionClasses() {
		return extensionClasses;
	}
	
	public void setExtensionClasses(Collection< ? > extensionClasses) {
		this.extensionClasses = extensionClasses;
	}

	public Map<String, Object> getCallerContext() {
		return callerContext;
	}
	
	/**
	 * Replaces the map used by later formula evaluations.
	 */
	public void setCallerContext(Map<String, Object> callerContext) {
		this.callerContext = callerContext;
	}
	
	public Collection<String> getColumnsToDisplay() {
		return columnsToDisplay;
	}
	public void setColumnsToDisplay(Collection<String> columnsToDisplay) {
		this.columnsToDisplay = columnsToDisplay;
	}
	
	public String getLanguage() {
		return language;
	}

	/**
	 * Overrides the catalog default language for all localization joins added afterwards.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
}
