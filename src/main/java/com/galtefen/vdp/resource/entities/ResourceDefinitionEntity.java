/*
 * Maps one row of vdp_resource_definition with JPA: the definition's name, flags, data table name
 * and catalog, its reference format, version, extension classes and Java alias, the interface
 * definitions it shares, and the storage security settings. The five security custom flag keys
 * live in five separate columns, and getSecurityCustomFlagKeys and setSecurityCustomFlagKey give
 * indexed access to them from 1 to 5. The generatingTable flag is not stored and only marks this
 * instance while its table is being built.
 */
package com.galtefen.vdp.resource.entities;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.catalog.entities.CatalogEntity;

/**
 * Stored state of a resource definition.
 */
@Entity
@Table(name = "vdp_resource_definition")
public class ResourceDefinitionEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    private boolean internal;

    private boolean storageSecurity;

    private String dataTableName;

    /**
     * ResourceManagerBean.getResourceDefinitions selects definitions by this link's catalog id,
     * ordered by definition id.
     */
    @ManyToOne
    private CatalogEntity catalog;

    /** Chrono format of the references of the definition's documents. */
    private String oldReferenceDef;

    /**
     * Kept as text, so no numeric order or format is enforced here.
     */
    private String versionNumber;

    /** Names of the SDK extension classes of the definition's documents. */
    private String extensionClass;

    /** The name the definition's generated classes take, when it is not derived from the definition's name. */
    private String javaAlias;

    /** Saved with the definition. */
    @ManyToMany(cascade = CascadeType.PERSIST)
    @JoinTable(name = "vdp_resource_definition_interfaces")
    private List<InterfaceDefinitionEntity> interfaceDefinitions = new ArrayList<InterfaceDefinitionEntity>();

    /** Security of a storage definition's resources: secured, by the storage's own table when storageSecurity. */
    private boolean secured;

    /** The property holding a resource's parent, whose permissions the resource inherits (storage security). */
    @ManyToOne
    private PropertyEntity parentProperty;

    /**
     * A second many-to-one link to PropertyEntity beside parentProperty, in its own join column;
     * the two are set and read independently.
     */
    @ManyToOne
    private PropertyEntity alternateParentProperty;

    /**
     * One column per key instead of a collection, so the table keeps exactly five slots; a key
     * never set stays null.
     */
    private String securityCustomFlagKey1;
    private String securityCustomFlagKey2;
    private String securityCustomFlagKey3;
    private String securityCustomFlagKey4;
    private String securityCustomFlagKey5;

    /** Set while a ResourceTableService builds the definition's table in the transaction. */
    @Transient
    private boolean generatingTable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public boolean isStorageSecurity() {
        return storageSecurity;
    }

    public void setStorageSecurity(boolean storageSecurity) {
        this.storageSecurity = storageSecurity;
    }

    public String getDataTableName() {
        return dataTableName;
    }

    public void setDataTableName(String dataTableName) {
        this.dataTableName = dataTableName;
    }

    public CatalogEntity getCatalog() {
        return catalog;
    }

    public void setCatalog(CatalogEntity catalog) {
        this.catalog = catalog;
    }

    /**
     * Because the field is transient, an instance loaded from the database starts false; the flag
     * lives only on this object for as long as it is held.
     */
    public boolean isGeneratingTable() {
        return generatingTable;
    }

    public void setGeneratingTable(boolean generatingTable) {
        this.generatingTable = generatingTable;
    }

    public String getOldReferenceDef() {
        return oldReferenceDef;
    }

    public void setOldReferenceDef(String oldReferenceDef) {
        this.oldReferenceDef = oldReferenceDef;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getJavaAlias() {
        return javaAlias;
    }

    public String getExtensionClass() {
        return extensionClass;
    }

    public void setExtensionClass(String extensionClass) {
        this.extensionClass = extensionClass;
    }

    /**
     * Returns the entity's own list, so callers add or remove interface definitions on it
     * directly; with cascade PERSIST, a new interface definition placed in the list is persisted
     * along with this entity.
     */
    public List<InterfaceDefinitionEntity> getInterfaceDefinitions() {
        return interfaceDefinitions;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public PropertyEntity getParentProperty() {
        return parentProperty;
    }

    public void setParentProperty(PropertyEntity parentProperty) {
        this.parentProperty = parentProperty;
    }

    public PropertyEntity getAlternateParentProperty() {
        return alternateParentProperty;
    }

    public void setAlternateParentProperty(PropertyEntity alternateParentProperty) {
        this.alternateParentProperty = alternateParentProperty;
    }

    /** The custom flag keys 1 to 5 of storage security. */
    public String[] getSecurityCustomFlagKeys() {
        // A new array on each call, index 0 holding key 1, so writing into it changes nothing
        // stored; after setSecurityCustomFlagKey(3, "k") the result's index 2 is "k".
        return new String[] { securityCustomFlagKey1, securityCustomFlagKey2, securityCustomFlagKey3, securityCustomFlagKey4, securityCustomFlagKey5 };
    }

    /**
     * Index 1 to 4 sets that key; any other index, such as 5, 0 or 9, falls to the default branch
     * and sets key 5.
     */
    public void setSecurityCustomFlagKey(int index, String key) {
        switch (index) {
        case 1: securityCustomFlagKey1 = key; break;
        case 2: securityCustomFlagKey2 = key; break;
        case 3: securityCustomFlagKey3 = key; break;
        case 4: securityCustomFlagKey4 = key; break;
        default: securityCustomFlagKey5 = key; break;
        }
    }
}
