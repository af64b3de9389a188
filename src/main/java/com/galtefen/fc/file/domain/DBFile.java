package com.galtefen.fc.file.domain;

import com.galtefen.fc.file.entities.DBFileEntity;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

/**
 * A file stored in the database with its document. The upload servlet serves it at {@link #getURI()}.
 */
public class DBFile extends BaseDomain implements IAttachment {

    private static final long serialVersionUID = 1L;

    public DBFile(DBFileEntity entity) {
        super(entity);
    }

    /** A new stored file holding a copy of the attachment (saved by {@link #save()}). */
    public DBFile(IAttachment attachment) throws IOException {
        super(new DBFileEntity());
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        attachment.getContent(content);
        getEntity().setName(attachment.getName());
        getEntity().setContent(content.toByteArray());
        getEntity().setSize(content.size());
        getEntity().setModifiedDate(new Date());
    }

    /** The stored file of that id, or null. */
    public static DBFile get(long id) {
        DBFileEntity entity = getEntityManager().find(DBFileEntity.class, id);
        return entity == null ? null : new DBFile(entity);
    }

    /**
     * Stores the files of a file field's value: each one not yet stored becomes a DBFile (saved in the caller's
     * transaction); gives their ids, ";"-separated, the text the document's data column keeps.
     */
    public static String store(Collection<?> attachments) throws IOException {
        StringJoiner ids = new StringJoiner(";");
        for (Object attachment : attachments) {
            DBFile file = attachment instanceof DBFile ? (DBFile) attachment : new DBFile((IAttachment) attachment);
            if (file.entity.getId() == null) {
                file.save();
            }
            ids.add(file.entity.getId().toString());
        }
        return ids.toString();
    }

    /** The stored files of a data column's text (see {@link #store(Collection)}); empty for null. */
    public static List<IAttachment> load(String ids) {
        List<IAttachment> files = new ArrayList<IAttachment>();
        for (String id : ids == null ? new String[0] : ids.split(";")) {
            DBFile file = id.isEmpty() ? null : get(Long.parseLong(id));
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    private DBFileEntity getEntity() {
        return (DBFileEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public void setName(String name) {
        getEntity().setName(name);
    }

    public String getShortName() {
        String name = getName();
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    public long getSize() {
        return getEntity().getSize();
    }

    public String getURI() {
        return "/navigation/fileupload?DBFILE=" + entity.getId();
    }

    public void getContent(OutputStream out) throws IOException {
        out.write(getEntity().getContent());
    }

    public Date getModifiedDate() {
        return getEntity().getModifiedDate();
    }
}
