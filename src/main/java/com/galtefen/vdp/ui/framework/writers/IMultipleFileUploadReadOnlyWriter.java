package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

/**
 * Writer of a read-only multiple-file field: the table of the files and the field's message.
 */
public interface IMultipleFileUploadReadOnlyWriter extends IWritable {

    void setListview(IWritable listview);

    void setMessage(IWritable message);
}
