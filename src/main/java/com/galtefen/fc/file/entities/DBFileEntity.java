/*
 * A file kept in the database as a JPA entity: its name, size, modification time and bytes; DBFile
 * fills these fields from an attachment and reads them back.
 */
package com.galtefen.fc.file.entities;

import com.galtefen.vdoc.core.entities.BaseEntity;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A file stored in the database with its document (table vdp_file).
 */
@Entity
@Table(name = "vdp_file")
public class DBFileEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Set separately from content, not derived from it; DBFile sets it to the number of bytes
     * copied.
     */
    private long size;

    /**
     * TIMESTAMP keeps both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedDate;

    /**
     * The bytes are a large object whose loading JPA may defer until first use; the column
     * definition is passed as it is into generated table definitions.
     */
    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(columnDefinition = "LONGBLOB")
    private byte[] content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
