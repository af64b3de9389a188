package com.galtefen.vdp.resource.domain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.EntityManager;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.exceptions.UnsupportedMethodException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdoc.security.classes.SecurityUtils;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;
import com.galtefen.vdp.resource.entities.I18nValueEntity;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;
import com.galtefen.vdp.resource.entities.ResourceTableEntity;
import com.galtefen.vdp.resource.entities.ResourceTableEntitySecurity;
import com.galtefen.vdp.storage.map.StorageMap;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * A resource: a row of the data table that ResourceTableServiceBean builds for its definition (or
 * for the catalog, when the definition has no table of its own), with its values by property name.
 * The id comes from the register vdp_resource, so that an id alone finds the resource
 * ({@link #load(long)}). Values: type 1 the referenced object (an entity or domain object of the
 * foreign class, a Resource of the foreign definition), 2 Float, 3 String, 4 Date, 5/90 a serialized
 * object, 101/102 the files of a file field (DBFile ids in the column), 7 an option's key (key and
 * label columns), 12/14 Integer, 13 Double, 16 BigDecimal, 15 a List of option keys, 100 a List (of
 * strings, or of the referenced objects for a foreign key); a property of element type 8 (i18n) holds
 * its texts, a DynamicLocalizationsWrapper whose id (I18nValueEntity) is in the column. A resource of a
 * secured definition gets its security id when created: its own id (storage security) or the
 * definition's, with its default permissions. Save and delete run in the caller's transaction.
 */
public class Resource implements IResource, ISecuritySupport, Serializable {

    /** The localizable type of the texts of an i18n value (as the views' requests join them). */
    private static final String I18N_TYPE = "vdoc/dynamicLocalizationsWrapper";

    private static final long serialVersionUID = 1L;

    private ResourceDefinition definition;

    private Long id;

    private Long securityId;

    /** The ids of the i18n values read or stored, by property name. */
    private final Map<String, Long> i18nIds = new HashMap<String, Long>();

    private final Map<String, Object> values = new HashMap<String, Object>();

    public Resource(ResourceDefinition definition) {
        this.definition = definition;
    }

    /** The stored resource of this id, or null. */
    public static Resource load(long id) {
        EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
        ResourceTableEntity entry = em.find(ResourceTableEntity.class, id);
        ResourceDefinitionEntity definitionEntity = entry == null ? null : em.find(ResourceDefinitionEntity.class, entry.getDefinitionId());
        if (definitionEntity == null) {
            return null;
        }
        ResourceDefinition definition = new ResourceDefinition(definitionEntity);
        Resource resource = definition.getCatalog().isStorageCatalog() ? new StorageResource(definition) : new Resource(definition);
        return resource.read(id) ? resource : null;
    }

    public IStorageKey getId() {
        return id == null ? null : new BaseDomain.StorageKey(id);
    }

    /** Secured when its definition was secured at its creation (it has a security id). */
    @Override
    public boolean isSecured() {
        return securityId != null;
    }

    @Override
    public String getSecurityTableName() {
        return definition.isStorageSecurity() ? definition.getSecurityTableName() : EJBUtils.getTableName(ResourceTableEntitySecurity.class);
    }

    @Override
    public Long getSecurityId() {
        return securityId;
    }

    public boolean isPersistent() {
        return id != null;
    }

    public ResourceDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(ResourceDefinition definition) {
        this.definition = definition;
    }

    /** The data table of the resource. */
    public String getResourceTable() {
        return getTableOwner().getDataTableName();
    }

    private com.galtefen.vdp.resource.classes.ITableCreation getTableOwner() {
        return definition.hasDataTable() ? definition : definition.getCatalog();
    }

    /** The properties with a value in the data table: the definition's, and the catalog's when the row is the catalog's. */
    public Collection<Property> getProperties() {
        Collection<Property> properties = new ArrayList<Property>(definition.getPropertiesNoCache());
        if (!definition.hasDataTable()) {
            properties.addAll(definition.getCatalog().getPropertiesNoCache());
        }
        return properties;
    }

    public Object getValue(String propertyName) {
        return values.get(propertyName);
    }

    public void setValue(String propertyName, Object value) {
        values.put(propertyName, value);
    }

    /** The resource's title (sys_Title), or null. */
    public String getName() {
        Object title = values.get("sys_Title");
        return title == null ? null : title.toString();
    }

    /** The title, or the id when the resource has none. */
    public String getLabel() {
        return getName() != null ? getName() : String.valueOf(id);
    }

    /** The process document whose values this resource holds, or null. */
    public WorkflowInstance getParentInstance() {
        if (id == null) {
            return null;
        }
        List<WorkflowInstanceEntity> instances = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select w from WorkflowInstanceEntity w where w.resourceId = :id", WorkflowInstanceEntity.class).setParameter("id", id).getResultList();
        return instances.isEmpty() ? null : new WorkflowInstance(instances.get(0));
    }

    public String getProtocolURI(boolean useLabels) {
        return id == null ? null : ProtocolURIHelper.getResourceUri(this, useLabels);
    }

    @Override
    public String getProtocolURI() {
        return id == null ? null : ProtocolURIHelper.getResourceUri(this);
    }

    /** Inserts or updates the row and the collection values. */
    public void save() {
        boolean creating = id == null;
        String table = getResourceTable();
        StorageMap columns = new StorageMap();
        if (creating) {
            ResourceTableEntity entry = new ResourceTableEntity();
            entry.setDefinitionId(definition.getId().toLong());
            BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).persist(entry);
            id = entry.getId();
            columns.putLong("id", id);
            if (definition.isSecured()) {
                // as SecurityTableManager's paths: each resource its own id, or the definition's for them all
                securityId = definition.isStorageSecurity() ? id : definition.getId().toLong();
                entry.setSecurityId(securityId);
                if (getTableOwner().canBeSecured()) {
                    columns.putLong("securityId", securityId);
                }
            }
        }
        columns.putLong("res_Definition", definition.getId().toLong());
        Connection cnx = SQL.getConnection();
        try {
            // the row first, then the rows of the collections (types 15 and 100), which refer to it
            Collection<Property> collections = new ArrayList<Property>();
            for (Property property : getProperties()) {
                if (values.containsKey(property.getName())) {
                    if (property.getType() == 15 || property.getType() == 100) {
                        collections.add(property);
                    } else {
                        writeValue(cnx, property, values.get(property.getName()), columns);
                    }
                }
            }
            StorageMap key = new StorageMap();
            key.putLong("id", id);
            try (PreparedStatement ps = creating ? SQL.insert(cnx, table, columns) : SQL.update(cnx, table, columns, key)) {
                ps.executeUpdate();
            }
            for (Property property : collections) {
                writeValue(cnx, property, values.get(property.getName()), columns);
            }
        } catch (SQLException e) {
            throw new FatalException(e);
        } finally {
            SQL.closeConnection(cnx);
        }
        if (creating && securityId != null) {
            for (Permission permission : SecurityUtils.getDefaultPermissions(this)) {
                permission.save();
            }
        }
        if (creating && definition.getCatalog().isStorageCatalog()) {
            // a created storage resource sends the complementary mails of its definition
            VDPServices.getSynchronizedEngineService().proceedResourceCreation(this);
        }
    }

    /** Deletes the row, its collection values and its register entry. */
    public void delete() {
        if (id == null) {
            return;
        }
        for (Property property : getProperties()) {
            if (property.getType() == 15 || property.getType() == 100 && property.isForeignKey()) {
                SQL.executeUpdate("delete from " + property.getDataColumnName() + " where resource_id = ?", id);
            }
        }
        SQL.executeUpdate("delete from " + getTableOwner().getDataCollectionTableName() + " where resource_id = ?", id);
        SQL.executeUpdate("delete from " + getResourceTable() + " where id = ?", id);
        EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
        em.remove(em.find(ResourceTableEntity.class, id));
        id = null;
    }

    /** Reads the row of this id; false when the data table has none. */
    protected boolean read(long rowId) {
        Connection cnx = SQL.getConnection();
        try (PreparedStatement ps = cnx.prepareStatement("select * from " + getResourceTable() + " where id = ?")) {
            ps.setLong(1, rowId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return false;
                }
                id = rowId;
                if (getTableOwner().canBeSecured()) {
                    long security = rs.getLong("securityId");
                    securityId = rs.wasNull() ? null : security;
                }
                for (Property property : getProperties()) {
                    Object value = readValue(cnx, rs, property);
                    if (value != null) {
                        values.put(property.getName(), value);
                    }
                }
                return true;
            }
        } catch (SQLException e) {
            throw new FatalException(e);
        } finally {
            SQL.closeConnection(cnx);
        }
    }

    private Object readValue(Connection cnx, ResultSet rs, Property property) throws SQLException {
        String column = property.getDataColumnName();
        if (property.getElementType() == 8) {
            long key = rs.getLong(column);
            if (rs.wasNull()) {
                return null;
            }
            i18nIds.put(property.getName(), key);
            return DynamicLocalizationsWrapper.load(I18N_TYPE, key);
        }
        switch (property.getType()) {
        case 1:
            long key = rs.getLong(column);
            return rs.wasNull() ? null : foreignObject(property, key);
        case 2:
        case 3:
        case 12:
        case 13:
        case 14:
        case 16:
            Object value = rs.getObject(column);
            return property.getType() == 2 && value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : value;
        case 4:
            java.sql.Timestamp date = rs.getTimestamp(column);
            return date == null ? null : new Date(date.getTime());
        case 5:
        case 90:
            return deserialize(rs.getBytes(column));
        case 101:
        case 102:
            byte[] ids = rs.getBytes(column);
            return ids == null ? null : DBFile.load(new String(ids, StandardCharsets.UTF_8));
        case 7:
            return rs.getString(column + "_K");
        case 15:
            List<Object> keys = new ArrayList<Object>(SQL.selectMultipleObjects(cnx, "select " + SQL.getDriver().identifier("key") + " from " + column + " where resource_id = ? order by "
                    + SQL.getDriver().identifier("rank"), id));
            return keys.isEmpty() ? null : keys;
        case 100:
            List<Object> list = new ArrayList<Object>();
            boolean linked = property.isForeignKey();
            String sql = linked ? "select link_id from " + column + " where resource_id = ? order by " + SQL.getDriver().identifier("rank")
                    : "select " + SQL.getDriver().identifier("value") + " from " + getTableOwner().getDataCollectionTableName() + " where resource_id = ? and property_id = ? order by "
                            + SQL.getDriver().identifier("rank");
            for (Object element : linked ? SQL.selectMultipleObjects(cnx, sql, id) : SQL.selectMultipleObjects(cnx, sql, id, property.getId().toLong())) {
                list.add(linked ? foreignObject(property, ((Number) element).longValue()) : element);
            }
            return list.isEmpty() ? null : list;
        default:
            return null;
        }
    }

    private void writeValue(Connection cnx, Property property, Object value, StorageMap columns) throws SQLException {
        String column = property.getDataColumnName();
        if (property.getElementType() == 8) {
            Long key = i18nIds.get(property.getName());
            if (value != null && key == null) {
                I18nValueEntity entry = new I18nValueEntity();
                BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).persist(entry);
                key = entry.getId();
                i18nIds.put(property.getName(), key);
            }
            if (value != null) {
                ((DynamicLocalizationsWrapper) value).save(I18N_TYPE, key);
            }
            columns.put(column, Types.BIGINT, value == null ? null : key);
            return;
        }
        switch (property.getType()) {
        case 1:
            columns.put(column, Types.BIGINT, value == null ? null : foreignKey(value));
            break;
        case 2:
            columns.put(column, Types.FLOAT, value);
            break;
        case 3:
            columns.put(column, Types.VARCHAR, value == null ? null : value.toString());
            break;
        case 4:
            columns.put(column, Types.TIMESTAMP, value);
            break;
        case 5:
        case 90:
            columns.put(column, Types.VARBINARY, serialize(value));
            break;
        case 101:
        case 102:
            try {
                String ids = value == null ? null : DBFile.store((Collection<?>) value);
                columns.put(column, Types.VARBINARY, ids == null ? null : ids.getBytes(StandardCharsets.UTF_8));
                // the resource holds the stored files from now on, not the uploads (a second save would store them again)
                values.put(property.getName(), ids == null ? null : DBFile.load(ids));
            } catch (java.io.IOException e) {
                throw new FatalException(e);
            }
            break;
        case 7:
            String[] option = option(property, value);
            columns.put(column + "_K", Types.VARCHAR, option[0]);
            columns.put(column + "_L", Types.VARCHAR, option[1]);
            break;
        case 15:
            SQL.executeUpdate(cnx, "delete from " + column + " where resource_id = ?", id);
            int position = 0;
            for (Object element : value == null ? new ArrayList<Object>() : (Collection<?>) value) {
                String[] item = option(property, element);
                SQL.executeUpdate(cnx, "insert into " + column + " (resource_id, " + SQL.getDriver().identifier("rank") + ", " + SQL.getDriver().identifier("key") + ", "
                        + SQL.getDriver().identifier("label") + ") values (?, ?, ?, ?)", id, position++, item[0], item[1]);
            }
            break;
        case 12:
        case 14:
            columns.put(column, Types.INTEGER, value);
            break;
        case 13:
            columns.put(column, Types.DOUBLE, value);
            break;
        case 16:
            columns.put(column, Types.DECIMAL, value);
            break;
        case 100:
            boolean linked = property.isForeignKey();
            if (linked) {
                SQL.executeUpdate(cnx, "delete from " + column + " where resource_id = ?", id);
            } else {
                SQL.executeUpdate(cnx, "delete from " + getTableOwner().getDataCollectionTableName() + " where resource_id = ? and property_id = ?", id, property.getId().toLong());
            }
            int rank = 0;
            for (Object element : value == null ? new ArrayList<Object>() : (Collection<?>) value) {
                if (linked) {
                    SQL.executeUpdate(cnx, "insert into " + column + " (resource_id, " + SQL.getDriver().identifier("rank") + ", link_id) values (?, ?, ?)", id, rank++, foreignKey(element));
                } else {
                    SQL.executeUpdate(cnx, "insert into " + getTableOwner().getDataCollectionTableName() + " (resource_id, property_id, " + SQL.getDriver().identifier("rank") + ", "
                            + SQL.getDriver().identifier("value") + ") values (?, ?, ?, ?)", id, property.getId().toLong(), rank++, String.valueOf(element));
                }
            }
            break;
        default:
            throw new UnsupportedMethodException();
        }
    }

    /**
     * Key and label of a chosen option (an IOption, or a key alone whose label is the property's list's in the catalog's
     * default language) for the key / label columns of types 7 and 15.
     */
    private String[] option(Property property, Object value) {
        if (value instanceof IOptionList.IOption) {
            return new String[] { ((IOptionList.IOption) value).getValue(), ((IOptionList.IOption) value).getLabel() };
        }
        return new String[] { value == null ? null : value.toString(),
                value == null || property.getList() == null ? null : property.getList().getValueLabel(value.toString(), definition.getCatalog().getDefaultLanguage()) };
    }

    /** The id of a referenced object: a resource, a domain object, an entity or a number. */
    private static long foreignKey(Object value) {
        if (value instanceof Resource) {
            return ((Resource) value).getId().toLong();
        } else if (value instanceof BaseDomain) {
            return ((BaseDomain) value).getId().toLong();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Object key = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(value);
        return ((Number) key).longValue();
    }

    /** The object a foreign key points to: a resource of the foreign definition, or the foreign class's object. */
    private static Object foreignObject(Property property, long key) {
        if (property.getForeignResourceDefinition() != null) {
            return load(key);
        }
        Class<?> domainClass = property.getForeignDomainClass();
        if (domainClass == null) {
            return key;
        }
        EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
        if (domainClass.isAnnotationPresent(Entity.class)) {
            return em.find(domainClass, key);
        }
        try {
            for (Constructor<?> constructor : domainClass.getConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isAnnotationPresent(Entity.class)) {
                    Object entity = em.find(constructor.getParameterTypes()[0], key);
                    return entity == null ? null : constructor.newInstance(entity);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new FatalException(e);
        }
        throw new FatalException("No entity for " + domainClass);
    }

    private static byte[] serialize(Object value) {
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (java.io.IOException e) {
            throw new FatalException(e);
        }
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (java.io.StreamCorruptedException e) {
            return bytes;
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new FatalException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof Resource && id != null && id.equals(((Resource) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
