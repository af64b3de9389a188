/*
 * Persists a catalog in vdp_catalog: its name, type code, data table name, history and
 * confidentiality flags, and owning project. The Catalog domain class reads and writes it. Type 4
 * marks a storage catalog, and any other type has a data table of its own, which Catalog builds
 * after save unless generatingTable is set.
 */
package com.galtefen.vdp.catalog.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.project.entities.ProjectEntity;

/**
 * Stored state of a catalog.
 */
@Entity
@Table(name = "vdp_catalog")
public class CatalogEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Catalog.hasDataTable is true for every value except 4, so a type of 0 or 1 gets a data table
     * as well.
     */
    private int type;

    /**
     * Name of the catalog's own data table, used only by catalogs whose type is not 4.
     */
    private String dataTableName;

    /** True when the changes of the catalog's resources are kept in the history tables. */
    private boolean historizeValues;

    private boolean confidential;

    public boolean isConfidential() {
        return confidential;
    }

    public void setConfidential(boolean confidential) {
        this.confidential = confidential;
    }

    /**
     * No JoinColumn is given, so JPA's default join column name for the project field applies.
     */
    @ManyToOne
    private ProjectEntity project;

    /** Set while a ResourceTableService builds the catalog's table in the transaction. */
    @Transient
    private boolean generatingTable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataTableName() {
        return dataTableName;
    }

    public void setDataTableName(String dataTableName) {
        this.dataTableName = dataTableName;
    }

    public ProjectEntity getProject() {
        return project;
    }

    public void setProject(ProjectEntity project) {
        this.project = project;
    }

    /**
     * Because the field is transient, it is false on every freshly loaded entity.
     * Catalog.onAfterSave skips building the table while it is true.
     */
    public boolean isGeneratingTable() {
        return generatingTable;
    }

    public void setGeneratingTable(boolean generatingTable) {
        this.generatingTable = generatingTable;
    }

    public boolean isHistorizeValues() {
        return historizeValues;
    }

    public void setHistorizeValues(boolean historizeValues) {
        this.historizeValues = historizeValues;
    }
}
