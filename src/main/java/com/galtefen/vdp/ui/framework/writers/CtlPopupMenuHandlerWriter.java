/*
 * Fills the eight slots of the CtlPopupMenuHandler.html template for a menu button: id, CSS class,
 * attributes, title, transparent image, opening script, drop-button attributes and the menu
 * itself. No value is escaped here, so every string is passed on as given. Two attribute lists are
 * kept apart: slot 2 for the handler and slot 6 for the drop button.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of a menu button (controls/CtlPopupMenuHandler.html): the title, the drop button that opens
 * the menu, and the menu.
 */
public class CtlPopupMenuHandlerWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlPopupMenuHandler.html",
            slotNames("id", "cssClass", "attributes", "title", "transparentImage", "jsOpenMenu",
                    "dropMenuButtonAttributes", "popupMenu"));

    public CtlPopupMenuHandlerWriter() {
        super(8);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setId(String value) {
        set(0, value);
    }

    public final void setCssClass(String value) {
        set(1, value);
    }

    public final void addCssClass(String value) {
        // This uses slot 1, the one setCssClass fills. Unlike the read-only file field, it adds no
        // leading space to the value.
        add(1, value);
    }

    public final void addAttribute(String key, String value) {
        addAttribute(2, key, value);
    }

    public final void setTitle(IWritable value) {
        set(3, value);
    }

    public final void setTransparentImage(String value) {
        set(4, value);
    }

    /** The script that opens the menu, written in an onclick attribute. */
    public final void setJsOpenMenu(String value) {
        set(5, value);
    }

    public final void addDropMenuButtonAttributes(String key, String value) {
        // Drop-button attributes go to slot 6, never to the handler's slot 2.
        addAttribute(6, key, value);
    }

    public final void setPopupMenu(IWritable value) {
        set(7, value);
    }
}
