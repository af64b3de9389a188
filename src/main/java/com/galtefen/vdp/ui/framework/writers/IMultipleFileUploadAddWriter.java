package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

/**
 * Writer of the zone that adds files to a file field: the add button, a classic file input or a drop zone, and
 * the error of the field.
 */
public interface IMultipleFileUploadAddWriter extends IWritable {

    void showInputFileBox(boolean show);

    void showMultiple(boolean multiple);

    /** The file input's name (the widget's id, which the posted files are handed to). */
    void setId(String id);

    void setAdd(IWritable add);

    void add(IWritable content);

    void setAccept(String accept);

    void setErrorField(IWritable error);
}
