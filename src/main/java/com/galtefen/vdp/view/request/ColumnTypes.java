package com.galtefen.vdp.view.request;

import com.galtefen.vdp.view.classes.ViewHelper;

import java.sql.Types;

/**
 * The Java types of the columns of a request, from the properties of its catalog.
 */
public final class ColumnTypes {

    private ColumnTypes() {
    }

    /** The Java class name of the column's values: the referenced class, else by the column's SQL type. */
    public static String getJavaType(AbstractRequestGenerator generator, String columnName) {
        ViewHelper.PropertyInfo info = new ViewHelper.PropertyInfo(generator.catalogProperties, columnName);
        if (info.objectType != null) {
            return info.objectType.getName();
        }
        switch (info.sqlType) {
        case Types.VARCHAR:
        case Types.CHAR:
        case Types.LONGVARCHAR:
        case Types.CLOB:
            return String.class.getName();
        case Types.DATE:
        case Types.TIMESTAMP:
            return java.util.Date.class.getName();
        case Types.INTEGER:
            return Integer.class.getName();
        case Types.DECIMAL:
            return java.math.BigDecimal.class.getName();
        default:
            return Number.class.getName();
        }
    }
}
