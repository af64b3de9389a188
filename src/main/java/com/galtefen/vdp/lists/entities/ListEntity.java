package com.galtefen.vdp.lists.entities;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.catalog.entities.CatalogEntity;

/**
 * Stored state of a value list of a catalog: its name, its type (800 fixed values, 802 external
 * SQL list, 803 storage list, 804 portal list) and the data of that type.
 */
@Entity
@Table(name = "vdp_list")
public class ListEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    private int type;

    @Lob
    private byte[] data;

    @ManyToOne
    private CatalogEntity catalog;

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

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public CatalogEntity getCatalog() {
        return catalog;
    }

    public void setCatalog(CatalogEntity catalog) {
        this.catalog = catalog;
    }
}
