/*
 * A page keeps its own entries in a CtlSection named after it, plus nested pages used as
 * sub-sections, so lookups and drawing recurse through the tree. getEntryByName prefers the page's
 * own entries, then asks each sub-section in order. getSubSectionByName walks depth-first,
 * finishing one child's subtree before the next child. render returns null for a hidden page;
 * otherwise it renders the own entries at once, but sub-sections, content and buttons are only
 * written when the returned writer runs.
 */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a sheet, or a sub-section of a page: its entries (label and widgets), its sub-sections, a
 * content widget (e.g. an embedded view) and its own buttons, drawn in that order. Hiding a page hides its tab.
 */
public class CtlAbstractSheetPage extends Widget implements ISection, INamedWidget {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String label;
    private final CtlSection entries;
    private final List<CtlAbstractSheetPage> subSections = new ArrayList<CtlAbstractSheetPage>();
    private Widget content;
    private final NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());

    public CtlAbstractSheetPage(String name, String label) {
        this.name = name;
        this.label = label;
        // The entries section shares the page's name, and its second argument is passed as null.
        this.entries = new CtlSection(name, null);
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /** The section holding the page's own entries. */
    public CtlSection getEntries() {
        return entries;
    }

    public List<CtlAbstractSheetPage> getSubSections() {
        return subSections;
    }

    public CtlAbstractSheetPage getSubSectionByName(String name) {
        // A child's name is checked before its descendants, and all of its descendants before the
        // next sibling. With sub-sections [A containing B, B], searching "B" returns the B nested
        // in A.
        for (CtlAbstractSheetPage subSection : subSections) {
            if (subSection.getName().equals(name)) {
                return subSection;
            }
            CtlAbstractSheetPage inner = subSection.getSubSectionByName(name);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    public CtlSection.Entry getEntryByName(String name) {
        CtlSection.Entry entry = entries.getEntryByName(name);
        // The loop stops at the first match, so an own entry hides a same-named entry in a
        // sub-section, and earlier sub-sections win over later ones.
        for (int i = 0; entry == null && i < subSections.size(); i++) {
            entry = subSections.get(i).getEntryByName(name);
        }
        return entry;
    }

    public CtlSection.Entry addEntry(String name, Widget label, Widget widget) {
        return entries.addEntry(name, label, widget);
    }

    /** Adds the entry after the given one, in the (sub-)section holding it; at the end of the page when null. */
    public CtlSection.Entry addEntryAfter(String name, Widget label, Widget widget, CtlSection.Entry after) {
        // A non-null after puts the new entry into whichever section owns after, possibly a
        // sub-section's, not necessarily this page's own entries.
        return (after == null ? entries : after.getSection()).addEntryAfter(name, label, widget, after);
    }

    /** Removes the page's entries, sub-sections and content. */
    public void clearEntries() {
        // The buttons container is left untouched.
        entries.clearEntries();
        subSections.clear();
        content = null;
    }

    public Widget getContent() {
        return content;
    }

    public void setContent(Widget content) {
        this.content = content;
    }

    public NamedContainer getButtonsContainer() {
        return buttonsContainer;
    }

    public IWritable render() throws RenderException {
        // A null result is skipped by the sheet's body, which ignores null parts.
        if (isHidden()) {
            return null;
        }
        // Entries are rendered now, while the lambda reads subSections, content and
        // buttonsContainer only when it writes. Changes made between render and write therefore
        // show for those parts but not for the entries.
        final IWritable own = entries.render();
        return out -> {
            // The name is attribute-escaped so it can sit inside the quoted data-name value.
            out.write("<div class=\"vdp-sheet-section\" data-name=\"" + HTMLUtils.getHTMLAttrString(name) + "\">");
            own.write(out);
            for (CtlAbstractSheetPage subSection : subSections) {
                // A hidden sub-section is left out along with its fieldset and legend; the label
                // is HTML-escaped for the legend.
                if (!subSection.isHidden()) {
                    out.write("<fieldset class=\"vdp-sheet-subsection\"><legend>" + HTMLUtils.getHTMLString(subSection.getLabel()) + "</legend>");
                    subSection.write(out);
                    out.write("</fieldset>");
                }
            }
            if (content != null) {
                content.write(out);
            }
            // The buttons container is written even when it holds no button.
            buttonsContainer.write(out);
            out.write("</div>");
        };
    }
}
