package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdp.ui.core.providers.IDocumentProvider;

import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A document: the named fields a form edits. It tracks whether it changed since it was loaded or saved.
 * A subclass may give fields on demand (getAbstractFieldByName with create set).
 */
public abstract class AbstractDocument implements IDocumentProvider.IDocument, Serializable {

    private static final long serialVersionUID = 1L;

    protected final Map<String, AbstractField> fields = new LinkedHashMap<String, AbstractField>();

    protected boolean hasChanged;

    protected boolean readOnlyMode;

    /** The files uploaded into the document's file fields and not yet deleted. */
    private final List<TempUploadFile> tempFiles = new ArrayList<TempUploadFile>();

    private IDocumentProvider provider;

    /** The provider editing the document, or null. */
    public IDocumentProvider getProvider() {
        return provider;
    }

    public void setProvider(IDocumentProvider provider) {
        this.provider = provider;
    }

    /** Keeps an uploaded file until {@link #releaseTempFiles()}. */
    public void addTempFile(TempUploadFile file) {
        tempFiles.add(file);
    }

    /**
     * Deletes the document's uploaded files: once the document is saved (its file fields hold their stored
     * copies) or dropped.
     */
    public void releaseTempFiles() throws IOException {
        for (TempUploadFile file : tempFiles) {
            Files.deleteIfExists(file.getFile().toPath());
        }
        tempFiles.clear();
    }

    /** Adds a field under its name (replacing a field of the same name) and binds it to this document. */
    public void addField(AbstractField field) {
        field.init(this, field.getName());
        fields.put(field.getName(), field);
    }

    public Collection<AbstractField> getFields() {
        return new ArrayList<AbstractField>(fields.values());
    }

    public AbstractField getAbstractFieldByName(String name) {
        return getAbstractFieldByName(name, false);
    }

    /** The field of that name; with create set, a missing field is made by createField (null if it cannot). */
    public AbstractField getAbstractFieldByName(String name, boolean create) {
        AbstractField field = name == null ? null : fields.get(name);
        if (field == null && create && name != null) {
            field = createField(name);
            if (field != null) {
                addField(field);
            }
        }
        return field;
    }

    /** The widget editing the field of that name (see AbstractField.getDefaultWidget), or null without such a field. */
    @SuppressWarnings("deprecation")
    public com.galtefen.vdp.ui.framework.foundation.Widget getDefaultWidget(String name) {
        AbstractField field = getAbstractFieldByName(name);
        return field == null ? null : field.getDefaultWidget();
    }

    /** Makes the field of a name on demand; a plain document has none to make. */
    protected AbstractField createField(String name) {
        return null;
    }

    public boolean hasChanged() {
        if (hasChanged) {
            return true;
        }
        for (AbstractField field : fields.values()) {
            if (field.hasChanged()) {
                return true;
            }
        }
        return false;
    }

    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
        if (!hasChanged) {
            for (AbstractField field : fields.values()) {
                field.setHasChanged(false);
            }
        }
    }

    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
    }
}
