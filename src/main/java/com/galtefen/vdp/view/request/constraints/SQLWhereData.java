/*
 * Builds a SQL WHERE fragment with '?' placeholders, together with the ordered list of SqlValue
 * parameters that bind to those placeholders. The constructors and addSqlConstraint append
 * conditions joined by AND, adding one parameter per placeholder in textual order. addAll merges
 * another instance's text and parameters the same way. The SQLQuery constructor rebuilds a clause
 * from that query's constraints, then its statics, then its complex constraints. The fields
 * sqlWhere and parameters are shared mutable state, and the setters replace them without checking
 * that the placeholder and parameter counts still agree.
 */
package com.galtefen.vdp.view.request.constraints;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.storage.tool.SQLQuery;
import com.galtefen.vdp.storage.tool.SqlValue;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/*
 * Encapsulates a SQL where formatted string with '?' tokens and all the
 * SqlValue corresponding to parameter tokens.
 */
public class SQLWhereData implements Serializable
{
    /**
     * Constructs data.
     */
    public SQLWhereData()
    {
    }
    
    /**
     * Constructs data.
     * @param field
     * @param uniqueness
     */
    public SQLWhereData(final String field, final IStorageKey uniqueness)
    {
        // Delegates with not set to false, so the result is an equality test on the key's long
        // value.
        this.addSqlConstraint(field, uniqueness);
    }
    
    /**
     * Constructs data.
     * @param field
     * @param uniqueness
     * @param not
     */
    public SQLWhereData(final String field, final IStorageKey uniqueness, boolean not)
    {
        this.addSqlConstraint(field, uniqueness, not);
    }
    
    /**
     * Constructs data.
     * @param field
     * @param operator
     * @param value
     * @param sqlType
     */
    public SQLWhereData(final String field, int operator, Object value, int sqlType)
    {
        this.addSqlConstraint(field, operator, value, sqlType);
    }

    /**
     * Constructs data comparing two columns.
     * @param field1
     * @param operator
     * @param field2
     */
    public SQLWhereData(final String field1, int operator, String field2)
    {
        // Both sides are column text, so no parameter is added; sqlWhere is still the initial
        // empty string here, so no AND is needed.
        sqlWhere += field1 + " " + getStandardOperatorString(operator) + " " +field2;
    }

    /**
     * Copy SQLWhere from a query.
     * @param vdpQuery
     */
    public SQLWhereData(SQLQuery vdpQuery)
    {
        // Each constraint entry is read as column, operator text and SqlValue, giving exactly one
        // placeholder and one parameter.
        for (int i = 0; i < vdpQuery.constraints.size(); i++)
        {
            final Object[] c = vdpQuery.constraints.get(i);
            
            SQLWhereData subData = new SQLWhereData();
            subData.setSqlWhere(c[0] + " " + c[1] + " ?");
            subData.addParameter((SqlValue)c[2]);
            
            // addAll joins each piece with AND and appends its parameters after the ones already
            // held, keeping placeholders and values aligned.
            this.addAll(subData);
        }
        
        for (int i = 0; i < vdpQuery.statics.size(); i++) 
        {
            SQLWhereData subData = new SQLWhereData();
            // Static entries are raw SQL text that carries no parameters.
            subData.setSqlWhere(vdpQuery.statics.get(i));
            
            this.addAll(subData);
        }
        
        for (int i = 0; i < vdpQuery.complexConstraints.size(); i++) 
        {
            final Object[] c = vdpQuery.complexConstraints.get(i);
            
            SQLWhereData subData = new SQLWhereData();
            subData.setSqlWhere((String) c[0]);
            // A complex entry is SQL text plus a SqlValue array, whose values are appended in
            // array order.
            subData.addParameters(CollectionUtils.cast(Arrays.asList((SqlValue[])c[1]), SqlValue.class));
            
            this.addAll(subData);
        }
    }
    
    
    /**
     * Adds sqlWhere and parameters for an uniqueness constraint
     * @param field
     * @param uniqueness
     */
    public void addSqlConstraint(final String field, final IStorageKey uniqueness)
    {
        this.addSqlConstraint(field, uniqueness, false);
    }
    
    /**
     * Adds sqlWhere and parameters for an uniqueness constraint (or not)
     * @param field
     * @param uniqueness
     * @param not
     */
    public void addSqlConstraint(final String field, final IStorageKey uniqueness, boolean not)
    {
        // Operator code 1 maps to '=' and 2 maps to '<>' in getStandardOperatorString. The key is
        // passed as its toLong value with sqlType 2.
        addSqlConstraint(field, not ? 2 : 1, uniqueness.toLong(), 2);
    }

    
    /**
     * Adds sqlWhere and parameters for a constraint
     * @param field
     * @param operator
     * @param value
     * @param sqlType : see SqlValue
     */
    public void addSqlConstraint(final String field, int operator, Object value, int sqlType)
    {
        // and
        if (!sqlWhere.isEmpty())
        {
            // The separator is added only when text already exists, so the first condition starts
            // without a leading AND.
            sqlWhere += " AND ";
        }

        // Constraint on empty values
        if (value == null)
        {
            // A null value has SQL forms only for '=' and '<>', which become IS NULL and IS NOT
            // NULL with no parameter added; any other operator throws.
            if (operator == 1)
            {
                sqlWhere += field + " IS NULL";
            }
            else if (operator == 2)
            {
                sqlWhere += field + " IS NOT NULL";
            }
            else
            {
                throw new VDocException("Value should not be null for operator : " + operator, new String[0]);
            }
        }
        else
        {
            // Simple case simple operator
            String operatorString = this.getStandardOperatorString(operator);
            if (operatorString != null)
            {
                // For '<>' and NOT LIKE with a non-empty value, the test is wrapped so rows where
                // the column is null still match. For example, field a, operator 2 and value 5
                // give "( a <> ?  OR a IS NULL) ". An empty-string value skips the wrap.
                if ((operator == 2 || operator == 20) && !"".equals(value))
                {
                    // <> is false on null values
                    sqlWhere += "( ";
                }
                
                sqlWhere += field + " " + operatorString + " ? ";
                parameters.add(new SqlValue(sqlType, value));
    
                if ((operator == 2 || operator == 20) && !"".equals(value))
                {
                    // <> is false on null values
                    sqlWhere += " OR " + field + " IS NULL) ";
                }
            }
            // Complex operator that require several values
            else if (operator == 19 || operator == 21)
            {
                // Codes 19 and 21 have no entry in getStandardOperatorString, so they reach this
                // branch. They need a non-empty collection because an empty IN list has no valid
                // SQL form.
                if (!(value instanceof Collection) || ((Collection<?>) value).isEmpty())
                {
                    throw new VDocException("Value should be a non empty collection for 'in' operators", new String[0]);
                }
                
                Collection<?> coll = (Collection<?>) value;
                Iterator<?> iterator = coll.iterator();
                // The first value is taken separately so that commas are placed only between
                // placeholders. For example, values x, y, z with code 19 give "f IN ( ?  , ?  , ?
                // ) " and three parameters in iteration order.
                Object val = iterator.next();
                
                if (operator == 19)
                {
                    sqlWhere += field + " IN ( ? ";
                }
                else
                {
                    sqlWhere += field + " NOT IN ( ? ";
                }
                parameters.add(new SqlValue(sqlType, val));
                
                while (iterator.hasNext())
                {
                    val = iterator.next();
                    sqlWhere += " , ? ";
                    parameters.add(new SqlValue(sqlType, val));
                }

                sqlWhere += " ) ";
            }
            // unsupported operator
            else
            {
                throw new VDocException("Unsupported operator : " + operator, new String[0]);
            }
        }
    }
        
    /**
     * Maps operator codes to their SQL text, with 14, 22 and 23 all giving LIKE. It returns null
     * for any other code, and addSqlConstraint uses that null to route to the IN handling or to
     * reject the operator.
     */
    public String getStandardOperatorString ( int operator )
    {
        String operatorString;
        switch ( operator )
        {
            case 1:
                operatorString = "=";
                break;
            case 2:
                operatorString = "<>";
                break;
            case 3:
                operatorString = ">";
                break;
            case 4:
                operatorString = ">=";
                break;
            case 5:
                operatorString = "<";
                break;
            case 6:
                operatorString = "<=";
                break;
            case 14:
            case 22:
            case 23:
                operatorString = "LIKE";
                break;
            case 20:
                operatorString = "NOT LIKE";
                break;
            default:
                operatorString = null;
        }
        return operatorString;
    }


    /**
     * Leaves sqlWhere untouched, so the caller must add a matching '?' to the text.
     */
    public void addParameter(SqlValue parameter)
    {
        parameters.add(parameter);
    }
    
    public void addParameters(Collection<SqlValue> parameters)
    {
        this.parameters.addAll(parameters);
    }
    
    public void addAll(SQLWhereData additionalData)
    {
        // A null or empty fragment is ignored entirely, including any parameters it holds.
        if (null == additionalData || StringUtils.isEmpty(additionalData.getSqlWhere()))
        {
            return;
        }
        
        if (StringUtils.isEmpty(this.getSqlWhere()))
        {
            sqlWhere = additionalData.getSqlWhere();
        }
        else
        {
            sqlWhere += " AND " + additionalData.getSqlWhere();
        }
        
        // The other instance's parameters go after this one's, matching the order of their
        // placeholders in the joined text.
        parameters.addAll(additionalData.getParameters());

    }
    
    /**
     * @return the sqlWhere
     */
    public String getSqlWhere()
    {
        return sqlWhere;
    }
    /**
     * @param sqlWhere the sqlWhere to set
     */
    public void setSqlWhere(final String sqlWhere)
    {
        this.sqlWhere = sqlWhere;
    }
    /**
     * @return the parameters
     */
    public List<SqlValue> getParameters()
    {
        // Returns the live list, so changes made by the caller affect this instance.
        return parameters;
    }
    /**
     * @param parameters the parameters to set
     */
    public void setParameters(final List<SqlValue> parameters)
    {
        this.parameters = parameters;
    }





    /**
     * Starts empty; addSqlConstraint and addAll rely on this to leave out a leading AND.
     */
    protected String sqlWhere = new String();
    protected List<SqlValue> parameters = new ArrayList<SqlValue>();
    
    private static final long serialVersionUID = -4375444757053758477L;
}
