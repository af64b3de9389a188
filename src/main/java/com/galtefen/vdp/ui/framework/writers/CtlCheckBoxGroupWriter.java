/*
 * Fills an HTML control template with four values (CSS class, buttons, content and error message),
 * which the base writer holds under fixed slot indices 0 to 3. Each value can be written as text,
 * as an IWritable, or through an entry writer bound to its slot. The template is built once per
 * class, and its name-to-index map ties each named bean in the file to the slot the setters use.
 * All instances share that template.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.EntryWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.PathUtils;

import java.util.HashMap;

public class CtlCheckBoxGroupWriter extends BaseWriter {

    public final void setCssClass(String value) {
        set(0, value);
    }
    public final void setCssClass(IWritable value) {
        set(0, value);
    }
    public final void addCssClass(String value) {
        add(0, value);
    }
    public final void addCssClass(IWritable value) {
        add(0, value);
    }
    public final EntryWriter getCssClassEntryWriter() {
        // The entry writer is bound to this writer and slot 0, the same slot that setCssClass and
        // addCssClass write to.
        return new LocalEntryWriter(this, 0);
    }
    public final void setButtons(String value) {
        set(1, value);
    }
    public final void setButtons(IWritable value) {
        set(1, value);
    }
    public final void addButtons(String value) {
        add(1, value);
    }
    public final void addButtons(IWritable value) {
        add(1, value);
    }
    public final EntryWriter getButtonsEntryWriter() {
        return new LocalEntryWriter(this, 1);
    }
    public final void setContent(String value) {
        set(2, value);
    }
    public final void setContent(IWritable value) {
        set(2, value);
    }
    public final void addContent(String value) {
        add(2, value);
    }
    public final void addContent(IWritable value) {
        add(2, value);
    }
    public final EntryWriter getContentEntryWriter() {
        return new LocalEntryWriter(this, 2);
    }
    public final void setErrorMessage(String value) {
        set(3, value);
    }
    public final void setErrorMessage(IWritable value) {
        set(3, value);
    }
    public final void addErrorMessage(String value) {
        add(3, value);
    }
    public final void addErrorMessage(IWritable value) {
        add(3, value);
    }
    public final EntryWriter getErrorMessageEntryWriter() {
        return new LocalEntryWriter(this, 3);
    }


    public CtlCheckBoxGroupWriter() {
        // The slot count of 4 must match the four indices mapped in getStaticTemplate. A new field
        // needs both a larger count and a new map entry.
        super(4);
    }

    public Template2 getTemplate() {
        if (template == null) return getStaticTemplate();
        return template;
    }
    private static Template2 template = null;

	public static Template2 getStaticTemplate() {
		if (template == null) return getStaticTemplate(Constants.DEFAULT_STORAGE);
		return template;
	}

	public static Template2 getStaticTemplate(String storage) {
		// Only the first call builds the template. Later calls return it and ignore their storage
		// argument, so the first storage given serves every instance.
		if (template == null) {
		// For storage "/data" the path is "/data/controls/CtlCheckBoxGroup.html" before
		// normalizing.
		String templateFile = PathUtils.normalize(storage + "/controls/CtlCheckBoxGroup.html");
        HashMap beanIds = new HashMap();
        beanIds.put("cssClass", new Integer(0));
        beanIds.put("buttons", new Integer(1));
        beanIds.put("content", new Integer(2));
        beanIds.put("errorMessage", new Integer(3));
		template = new Template2(templateFile, beanIds);

		}
		return template;
	}


}
