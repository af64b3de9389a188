package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;

/**
 * A named section of a composite screen (a page of a wizard, a page of a sheet). A sheet page holds
 * entries, sub-sections and buttons; a section without them (a wizard page) has none to give.
 */
public interface ISection {

    String getName();

    /** The entry of that name, in the section or its sub-sections, or null. */
    default CtlSection.Entry getEntryByName(String name) {
        return null;
    }

    /** The sub-section of that name, or null. */
    default CtlAbstractSheetPage getSubSectionByName(String name) {
        return null;
    }

    /** Adds an entry (label, widget) after the given one (at the end when null). */
    default CtlSection.Entry addEntryAfter(String name, Widget label, Widget widget, CtlSection.Entry after) {
        throw new UnsupportedOperationException("The section " + getName() + " holds no entries");
    }

    /** The buttons of the section, or null when it has none. */
    default NamedContainer getButtonsContainer() {
        return null;
    }
}
