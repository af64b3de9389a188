/*
 * Builds a dialog from a title, a message, a style and a row of buttons kept in a free-layout
 * container. createButton creates each button, attaches the listener when one is given, and adds
 * it to the row. render renders the row first, then returns a writable that wraps it in divs, with
 * a CSS class taken from the style and the escaped title and message.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;

/**
 * A message box drawn over the page (once): a title, a message (its lines kept) and buttons; a button
 * closes the box (the next page has none) and reaches its listener, if any.
 */
public class CtlDialogBox extends Widget {

    private static final long serialVersionUID = 1L;

    /** The look of the box. */
    public enum Style {
        /**
         * The lower-cased constant name becomes a class suffix, so WARNING gives
         * vui-dialog-warning.
         */
        INFO, WARNING, ERROR
    }

    private final String title;
    private final String message;
    private final Style style;
    private final Container buttons = new Container(new FreeLayout());

    public CtlDialogBox(String title, String message, Style style) {
        this.title = title;
        this.message = message;
        this.style = style;
    }

    public CtlButton createButton(String name, CtlText label, ActionListener listener) {
        CtlButton button = new CtlButton(name, label);
        if (listener != null) {
            button.addActionListener(listener);
        }
        buttons.add(button);
        return button;
    }

    public IWritable render() throws RenderException {
        // The buttons are rendered when the dialog renders, so buttons created after this call are
        // not part of the output.
        final IWritable inner = buttons.render();
        return new IWritable() {
            public void write(Writer out) throws IOException {
                // The message is escaped before newlines become <br>, so the inserted tags are not
                // escaped themselves.
                out.write("<div class=\"vui-dialog vui-dialog-" + style.name().toLowerCase() + "\" role=\"dialog\"><div class=\"vui-dialog-title\">"
                        + HTMLUtils.getHTMLString(title) + "</div><div class=\"vui-dialog-message\">"
                        + HTMLUtils.getHTMLString(message).replace("\n", "<br>") + "</div><div class=\"vui-dialog-buttons\">");
                inner.write(out);
                out.write("</div></div>");
            }
        };
    }
}
