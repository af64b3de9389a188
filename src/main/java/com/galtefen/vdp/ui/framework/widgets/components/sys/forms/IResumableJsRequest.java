package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

/**
 * A chunk of a file sent by resumable.js to the upload servlet: the file it belongs to.
 */
public interface IResumableJsRequest {

    String getFilename();

    Long getTotalSize();
}
