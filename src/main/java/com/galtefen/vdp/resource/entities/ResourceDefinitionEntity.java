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

    @ManyToOne
    private CatalogEntity catalog;

    /** Chrono format of the references of the definition's documents. */
    private String oldReferenceDef;

    private String versionNumber;

    /** Names of the SDK extension classes of the definition's documents. */
    private String extensionClass;

    /** Saved with the definition. */
    @ManyToMany(cascade = CascadeType.PERSIST)
    @JoinTable(name = "vdp_resource_definition_interfaces")
    private List<InterfaceDefinitionEntity> interfaceDefinitions = new ArrayList<InterfaceDefinitionEntity>();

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

    public String getExtensionClass() {
        return extensionClass;
    }

    public void setExtensionClass(String extensionClass) {
        this.extensionClass = extensionClass;
    }

    public List<InterfaceDefinitionEntity> getInterfaceDefinitions() {
        return interfaceDefinitions;
    }
}
