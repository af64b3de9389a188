package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;

/**
 * Writer of the zone adding files to a file field (controls/CtlMultipleFileUploadAdd.html): slots add (the
 * button), input (a classic file input named by the widget's id, when shown, which makes the page's form
 * post its files), content and error.
 */
public class CtlMultipleFileUploadAddWriter extends BaseWriter implements IMultipleFileUploadAddWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlMultipleFileUploadAdd.html",
            slotNames("add", "input", "content", "error"));

    private boolean inputFileBox;

    private boolean multiple;

    private String id;

    private String accept;

    public CtlMultipleFileUploadAddWriter() {
        super(4);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public void showInputFileBox(boolean show) {
        this.inputFileBox = show;
    }

    public void showMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public final void setAdd(IWritable value) {
        set(0, value);
    }

    /** Content of the zone, after the button (e.g. the drop zone's text). */
    @Override
    public void add(IWritable value) {
        add(2, value);
    }

    public final void setErrorField(IWritable value) {
        set(3, value);
    }

    @Override
    public void write(Writer writer) throws IOException {
        set(1, !inputFileBox ? "" : "<input type=\"file\" name=\"" + HTMLUtils.getHTMLAttrString(id)
                + "\" onchange=\"this.form.enctype='multipart/form-data'\"" + (multiple ? " multiple" : "")
                + (accept == null || accept.isEmpty() ? "" : " accept=\"" + HTMLUtils.getHTMLAttrString(accept) + "\"") + ">");
        super.write(writer);
    }
}
