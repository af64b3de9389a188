package com.galtefen.vdp.view.classes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.w3c.dom.Element;

import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.storage.tool.SqlValue;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;
import com.galtefen.vdp.views.query.Filters;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

/**
 * The view definitions: reading and writing their XML, the default definitions of a catalog's and a
 * process's views, and how a column name resolves on the properties of the listed objects.
 */
public final class ViewHelper {

    private static JAXBContext jaxbContext;

    private ViewHelper() {
    }

    private static synchronized JAXBContext getContext() throws JAXBException {
        if (jaxbContext == null) {
            jaxbContext = JAXBContext.newInstance(Definition.class, Field.class, Fieldgroup.class);
        }
        return jaxbContext;
    }

    public static Definition unmarshallView(byte[] xml) {
        return unmarshallView(xml, false);
    }

    /**
     * The definition of the XML. With validate, an XML that is not a definition, or holds unknown
     * elements or attributes, throws (the view editor's check of a custom query).
     */
    public static Definition unmarshallView(byte[] xml, boolean validate) {
        try {
            Unmarshaller unmarshaller = getContext().createUnmarshaller();
            if (validate) {
                unmarshaller.setEventHandler(event -> false);
            }
            Object result = unmarshaller.unmarshal(new ByteArrayInputStream(xml));
            if (!(result instanceof Definition)) {
                throw new FatalException("Not a view definition: " + result.getClass().getName());
            }
            return (Definition) result;
        } catch (JAXBException e) {
            throw new FatalException(e);
        }
    }

    /** The definition of a view element. */
    public static Definition unmarshallView(Element element) {
        Object result = unmarshall(element);
        if (!(result instanceof Definition)) {
            throw new FatalException("Not a view definition: " + element.getNodeName());
        }
        return (Definition) result;
    }

    /**
     * The heading of a column in the language: the view's label of the column, else the label of the
     * property it shows (of the definition, else of the catalog), else the column's name.
     */
    public static String findColumnLabel(com.galtefen.vdp.views.query.Column column, com.galtefen.vdp.view.domain.View view, Catalog catalog,
            com.galtefen.vdp.resource.domain.ResourceDefinition resourceDefinition, String language) {
        String label = view == null ? null : view.getDynamicLocalizationFromKey("label", column.getName(), "col", language, true);
        if (label == null || label.isEmpty()) {
            Property property = resourceDefinition != null ? resourceDefinition.getProperty(column.getName())
                    : catalog != null ? catalog.getProperty(column.getName()) : null;
            label = property == null ? null : property.getLabel(language);
        }
        return label == null || label.isEmpty() ? column.getName() : label;
    }

    /** The Java class name of the values of a column of the transformer's view (String for text columns). */
    public static String findColumnJavaType(String columnName, com.galtefen.vdp.view.transformer.IViewTransformer viewTransformer) {
        return com.galtefen.vdp.view.request.ColumnTypes.getJavaType(viewTransformer.getRequestGenerator(), columnName);
    }

    /** The definition as UTF-8 XML. */
    public static byte[] marshallView(Definition definition) {
        try {
            Marshaller marshaller = getContext().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            marshaller.marshal(definition, out);
            return out.toByteArray();
        } catch (JAXBException e) {
            throw new FatalException(e);
        }
    }

    /** A field or field group element (of a screen or a list's condition) as its object. */
    public static Object unmarshall(Element element) {
        try {
            return getContext().createUnmarshaller().unmarshal(element);
        } catch (JAXBException e) {
            throw new FatalException(e);
        }
    }

    /** The default view of a catalog's process documents: no column yet, 25 per page, no filter. */
    public static Definition createCatalogViewDefinition(Catalog catalog) {
        Definition definition = new Definition();
        definition.setName(catalog.getName());
        definition.setClazz(IWorkflowInstance.class.getName());
        Definition.View view = new Definition.View();
        view.setItemsPerPage(BigInteger.valueOf(25));
        definition.setView(view);
        Filters filters = new Filters();
        filters.setFieldgroup(new Fieldgroup());
        definition.setFilters(filters);
        return definition;
    }

    /** The default view of a process's documents: the catalog's, restricted to the process. */
    public static Definition createWorkflowContainerViewDefinition(WorkflowContainer workflowContainer) {
        Definition definition = createCatalogViewDefinition(workflowContainer.getCatalog());
        definition.setName(workflowContainer.getName());
        Field scope = new Field();
        scope.setName("sys_WorkflowContainer");
        scope.setOperator("1");
        scope.setValue(workflowContainer.getName());
        definition.getFilters().getFieldgroup().getFieldgroupOrField().add(scope);
        return definition;
    }

    /**
     * The options of an external SQL list: the rows of the SQL order run with the binds on the data
     * source of the reference (the platform's when empty); the first column is the key, the second,
     * when there is one, the text. With withEmptyOption, an empty option comes first.
     */
    public static List<Option> getExternalListValues(String reference, String sqlOrder, List<SqlValue> binds, boolean withEmptyOption) throws SQLException {
        List<Option> options = new ArrayList<Option>();
        if (withEmptyOption) {
            options.add(new Option("", ""));
        }
        Connection cnx = SQL.getConnection(reference);
        try (PreparedStatement ps = SQL.getPreparedStatement(cnx, sqlOrder, binds); ResultSet rs = ps.executeQuery()) {
            boolean withText = rs.getMetaData().getColumnCount() > 1;
            while (rs.next()) {
                Object key = rs.getObject(1);
                options.add(new Option(key, withText ? rs.getString(2) : String.valueOf(key)));
            }
        } finally {
            SQL.closeConnection(cnx);
        }
        return options;
    }

    /** The java.sql.Types of the column of a property type. */
    public static int getSqlType(int propertyType) {
        switch (propertyType) {
        case 1:
            return Types.NUMERIC;
        case 2:
            return Types.FLOAT;
        case 4:
        case 6:
            return Types.TIMESTAMP;
        case 12:
        case 14:
            return Types.INTEGER;
        case 13:
            return Types.DOUBLE;
        case 16:
            return Types.DECIMAL;
        default:
            return Types.VARCHAR;
        }
    }

    /**
     * How a column name resolves on the properties of the listed objects:
     * "prop" (property), "prop.suffix" (a part of its value: Date, Day, Month, Year, Beginning,
     * Ending, Key, Label, Type, label or description of a list item), "fk.name[.name...]" (a value
     * reached through foreign keys: foreignTables holds {column, table} per hop and lastColumn the
     * column read on the last table), and "sys_/dyn_name.suffix" (longSuffix: all after the first dot).
     */
    public static class PropertyInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public Property property;

        /** The property of the foreign definition read at the end of a foreign chain, or null. */
        public Property secondProperty;

        public List<String[]> foreignTables;

        public String lastColumn;

        public int sqlType = Types.VARCHAR;

        /** The part after the property (or its foreign chain); empty when none. */
        public String suffix = "";

        /** All after the first dot; empty when none. */
        public String longSuffix;

        /** The foreign domain class of the property, when its values are objects of a class. */
        public Class<?> objectType;

        public PropertyInfo(Map<String, Property> properties, String completeName) {
            String[] parts = completeName.split("\\.");
            int dot = completeName.indexOf('.');
            longSuffix = dot < 0 ? "" : completeName.substring(dot + 1);
            property = properties.get(parts[0]);
            if (property == null) {
                return;
            }
            sqlType = getSqlType(property.getType());
            objectType = property.getForeignDomainClass();
            if (parts.length == 1) {
                return;
            }
            if (!property.isForeignKey()) {
                suffix = longSuffix;
                return;
            }
            // a chain through foreign keys: each hop is a foreign key property of the previous table
            foreignTables = new ArrayList<String[]>();
            Property current = property;
            int i = 1;
            while (true) {
                foreignTables.add(new String[] { current.getDataColumnName(), current.getForeignTableName() });
                String name = parts[i];
                if (current.getForeignResourceDefinition() == null) {
                    lastColumn = name;
                    sqlType = "id".equals(name) ? Types.NUMERIC : Types.VARCHAR;
                    break;
                }
                Property next = current.getForeignResourceDefinition().getProperty(name);
                if (next == null) {
                    throw new FatalException("Unknown property " + name + " in " + completeName);
                }
                if (next.isForeignKey() && i + 1 < parts.length) {
                    current = next;
                    i++;
                    continue;
                }
                secondProperty = next;
                lastColumn = next.getDataColumnName();
                sqlType = getSqlType(next.getType());
                break;
            }
            if (i + 1 < parts.length) {
                suffix = String.join(".", Arrays.copyOfRange(parts, i + 1, parts.length));
            }
        }
    }
}
