/*
 * Builds a form section as a fieldset with an optional legend, made of ordered entries that each
 * render as a row holding a label and a container of widgets. Entries can be added at the end or
 * after a given entry, looked up by name, or cleared, and each entry keeps a link back to its
 * section. Rendering first asks every entry for its output and drops the hidden ones, then the
 * returned writer writes the kept rows inside the fieldset.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A titled section of a form: its named entries, each a label followed by its widgets.
 */
public class CtlSection extends Widget {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String label;
    private String cssClass;
    private final List<Entry> entries = new ArrayList<Entry>();

    public CtlSection(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    /**
     * The entry starts with a text label and an empty widget container, which callers fill through
     * getWidgets.
     */
    public Entry addEntry(String name, String label) {
        Entry entry = new Entry(this, name, label);
        entries.add(entry);
        return entry;
    }

    /** Adds an entry whose label is a widget (none when null) holding the widget. */
    public Entry addEntry(String name, Widget label, Widget widget) {
        // A null after means the entry is appended at the end.
        return addEntryAfter(name, label, widget, null);
    }

    /** Adds an entry (label widget, widget) after the given entry of this section (at the end when null). */
    public Entry addEntryAfter(String name, Widget label, Widget widget, Entry after) {
        Entry entry = new Entry(this, name, null);
        entry.labelWidget = label;
        entry.widgets.add(widget);
        // With after given, the entry goes right after it: if after is at index 2, indexOf gives 2
        // and the new entry is inserted at 3. If after is not in this section, indexOf returns -1
        // and the entry is inserted at index 0, first in the list.
        entries.add(after == null ? entries.size() : entries.indexOf(after) + 1, entry);
        return entry;
    }

    public void clearEntries() {
        entries.clear();
    }

    /** The entry of that name, or null. */
    public Entry getEntryByName(String name) {
        for (Entry entry : entries) {
            // The first match wins when names repeat; entry names must not be null, since equals
            // is called on each one.
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public IWritable render() throws RenderException {
        final List<IWritable> parts = new ArrayList<IWritable>();
        for (Entry entry : entries) {
            // Entries are rendered now rather than at write time, and a hidden entry returns null,
            // which is left out.
            IWritable part = entry.render();
            if (part != null) {
                parts.add(part);
            }
        }
        return new IWritable() {
            public void write(Writer out) throws IOException {
                // A null CSS class becomes an empty string, which leaves a trailing space in the
                // class list.
                out.write("<fieldset class=\"vui-section " + HTMLUtils.getHTMLAttrString(cssClass == null ? "" : cssClass)
                        + "\" data-name=\"" + HTMLUtils.getHTMLAttrString(name) + "\">");
                // No legend is written for a null or empty label.
                if (label != null && !label.isEmpty()) {
                    out.write("<legend>" + HTMLUtils.getHTMLString(label) + "</legend>");
                }
                for (IWritable part : parts) {
                    part.write(out);
                }
                out.write("</fieldset>");
            }
        };
    }

    /**
     * A line of the section: a label and its widgets (inputs, buttons).
     */
    public static class Entry extends Widget {

        private static final long serialVersionUID = 1L;

        private final CtlSection section;
        private final String name;
        private final String label;
        private Widget labelWidget;
        private String cssClass;
        /**
         * Each entry's widgets sit in a free-layout container that renders as one piece.
         */
        private final Container widgets = new Container(new FreeLayout());

        Entry(CtlSection section, String name, String label) {
            this.section = section;
            this.name = name;
            this.label = label;
        }

        public CtlSection getSection() {
            return section;
        }

        public Container getWidgets() {
            return widgets;
        }

        public void setCssClass(String cssClass) {
            this.cssClass = cssClass;
        }

        public IWritable render() throws RenderException {
            // Hidden entries give null, which the section's render skips.
            if (isHidden()) {
                return null;
            }
            // The container's output is taken at render time; when it is null, only the label is
            // written.
            final IWritable inner = widgets.render();
            return new IWritable() {
                public void write(Writer out) throws IOException {
                    out.write("<div class=\"form-row " + HTMLUtils.getHTMLAttrString(cssClass == null ? "" : cssClass) + "\" data-name=\""
                            + HTMLUtils.getHTMLAttrString(name) + "\"><label>");
                    if (labelWidget != null) {
                        labelWidget.write(out);
                    } else {
                        // A label widget takes precedence over the text label. Entries added
                        // through addEntryAfter always have a null text label, so when their label
                        // widget is null they show an empty label.
                        out.write(HTMLUtils.getHTMLString(label == null ? "" : label));
                    }
                    out.write("</label> ");
                    if (inner != null) {
                        inner.write(out);
                    }
                    out.write("</div>");
                }
            };
        }
    }
}
