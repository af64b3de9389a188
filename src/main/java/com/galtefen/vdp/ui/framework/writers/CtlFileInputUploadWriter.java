/*
 * Fills the id, configuration and addzone slots of the CtlFileInputUpload.html template. The two
 * strings are escaped for attribute values, while the add zone is written as the writable given.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Writer of the file field uploading through resumable.js (controls/CtlFileInputUpload.html): slots id,
 * configuration (the JSON that scripts/tools/fileInputComponentView.js reads) and addzone.
 */
public class CtlFileInputUploadWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlFileInputUpload.html",
            slotNames("id", "configuration", "addzone"));

    public CtlFileInputUploadWriter() {
        this(3);
    }

    /**
     * Lets a subclass reserve more slots than the three used here. CtlPreviewFileInputWriter
     * passes 7 and overrides getTemplate, keeping slots 0 to 2 for id, configuration and addzone.
     */
    protected CtlFileInputUploadWriter(int size) {
        super(size);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setId(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    /**
     * The configuration JSON goes through the same attribute escaping as the id.
     */
    public final void setConfiguration(String value) {
        set(1, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setAddzone(IWritable value) {
        set(2, value);
    }
}
