/*
 * Stores storage list settings as JAXB XML bytes and turns a setting into options by querying the
 * data table behind it. getStorageListValues resolves the table and the display property from
 * their URIs. It then has condition turn the optional field group into a WHERE clause with ?
 * placeholders, collecting one value per placeholder in args as it goes. Finally it runs the query
 * and maps each row to an Option. The order of args must match the order of the placeholders.
 */
package com.galtefen.vdp.lists.classes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.storage.list.StorageList;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;

/**
 * The XML of a storage list setting, and the options it gives.
 */
public final class StorageListHelper {

    private StorageListHelper() {
    }

    public static byte[] marshallStorageList(StorageList storageList) {
        return JaxbBytes.marshall(storageList);
    }

    public static StorageList unmarshallStorageList(byte[] data) {
        return JaxbBytes.unmarshall(data, StorageList.class);
    }

    /**
     * The options of a storage list for a document: one per resource of the left table meeting the
     * condition (key the resource id, text its display property), sorted by text. A condition
     * field compares a left-table property (name) by its operator with its value, or with the
     * document's value of the property its data names ("property;...").
     */
    public static Collection<Option> getStorageListValues(IResource resource, User user, StorageList storageList, String language, boolean withEmpty) {
        ResourceDefinition table = (ResourceDefinition) ProtocolURIHelper.getResource(storageList.getLeftTable());
        Property display = (Property) ProtocolURIHelper.getResource(storageList.getPropDisplayUri());
        List<Object> args = new ArrayList<Object>();
        // With no condition field, the query has no WHERE clause and returns every row of the
        // table.
        String where = storageList.getConditionField() == null ? null
                : condition((Fieldgroup) ViewHelper.unmarshall(storageList.getConditionField().getAny()), table, resource, args);
        String column = display.getDataColumnName();
        // Table and column names are joined into the text; only condition values are bound. For
        // example, table T, column C and one field on column X give SELECT id, C FROM T WHERE X =
        // ? ORDER BY C.
        String sql = "SELECT id, " + column + " FROM " + table.getDataTableName() + (where == null ? "" : " WHERE " + where) + " ORDER BY " + column;
        List<Option> options = new ArrayList<Option>();
        // The blank option comes first, ahead of the sorted rows.
        if (withEmpty) {
            options.add(new Option("", ""));
        }
        try (Connection cnx = SQL.getConnection(); PreparedStatement ps = cnx.prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                // JDBC parameters are numbered from 1, hence i + 1.
                ps.setObject(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    options.add(new Option(String.valueOf(rs.getLong(1)), rs.getString(2)));
                }
            }
        } catch (SQLException e) {
            // Any SQL failure, such as a bad column name, ends as a FatalException that wraps the
            // cause.
            throw new FatalException(e);
        }
        return options;
    }

    private static String condition(Fieldgroup group, ResourceDefinition table, IResource resource, List<Object> args) {
        List<String> parts = new ArrayList<String>();
        for (Object item : group.getFieldgroupOrField()) {
            if (item instanceof Fieldgroup) {
                String part = condition((Fieldgroup) item, table, resource, args);
                if (part != null) {
                    parts.add("(" + part + ")");
                }
            } else {
                Field field = (Field) item;
                Property property = table.getProperty(field.getName());
                String operator = field.getOperator() == null ? "=" : field.getOperator();
                // The operator is checked against a fixed list before it is written into the SQL.
                // A property name the table lacks, or any other operator, stops the whole query.
                if (property == null || !operator.matches("=|<>|!=|<|<=|>|>=|like")) {
                    throw new FatalException("Bad storage list condition on " + field.getName() + " " + operator);
                }
                // A non-empty data field takes precedence over the fixed value; only the text
                // before the first ";" names the document property, so "price;x" reads price.
                Object value = field.getData() != null && field.getData().length() > 0 ? resource.getValue(field.getData().split(";")[0]) : field.getValue();
                if (value instanceof IResource) {
                    // Resource values are bound as their protocol URI text.
                    value = ProtocolURIHelper.getResourceUri(value);
                }
                parts.add(property.getDataColumnName() + " " + operator + " ?");
                args.add(value);
            }
        }
        // Parts are joined with OR when the group's operator is "or" in any letter case, and with
        // AND otherwise, including when it is null. A group with no parts returns null and is left
        // out of its parent. For example, an and group holding c and then an or group of a and b
        // gives c = ? AND (a = ? OR b = ?).
        return parts.isEmpty() ? null : String.join("or".equalsIgnoreCase(group.getOperator()) ? " OR " : " AND ", parts);
    }
}
