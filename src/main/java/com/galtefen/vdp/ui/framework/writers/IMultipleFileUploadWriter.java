package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

/**
 * Writer of an editable multiple-file field: the zone to add files and the table of the files.
 */
public interface IMultipleFileUploadWriter extends IWritable {

    /** Whether the page uploads through resumable.js (drop zone) rather than a classic file input. */
    void showIsActiveModernUploadComponent(boolean active);

    void setId(String id);

    void setAddzone(IWritable addzone);

    void setListview(IWritable listview);
}
