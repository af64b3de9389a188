package com.galtefen.vdp.view.request.constraints;

import java.math.BigDecimal;
import java.sql.Types;

import com.galtefen.vdp.view.request.AbstractRequestGenerator;

/**
 * A filter of a view on a column (a view definition's field): the column's value compared by the
 * operator (SQLWhereData codes; 14 contains, 22 starts with, 23 ends with) to the value, which is
 * computed by the generator when it is a formula ("=..."). A text value is converted to the
 * column's number type.
 */
public class PropertyConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final int operator;

    private final Object value;

    public PropertyConstraint(String name, int operator, Object value) {
        this.name = name;
        this.operator = operator;
        this.value = value;
    }

    @Override
    public SQLWhereData getSQLData(AbstractRequestGenerator generator) throws Exception {
        AbstractRequestGenerator.PropertyData column = generator.addPropertyColumn(name, operator);
        Object v = value;
        if (v instanceof String && ((String) v).startsWith("=")) {
            v = generator.evaluateFunctionValue(((String) v).substring(1));
        }
        if (v instanceof String) {
            String s = (String) v;
            switch (column.getType()) {
            case Types.NUMERIC:
            case Types.INTEGER:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                v = new BigDecimal(s.trim());
                break;
            default:
                v = operator == 14 ? "%" + s + "%" : operator == 22 ? s + "%" : operator == 23 ? "%" + s : s;
            }
        }
        return new SQLWhereData(column.getColumn(), operator, v, column.getType());
    }
}
