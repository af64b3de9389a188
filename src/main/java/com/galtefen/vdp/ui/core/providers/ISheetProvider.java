package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import org.w3c.dom.Element;

/**
 * The provider of a sheet (CtlAbstractSheet), called by the sheet in this order: prepareData, load of each
 * field of the screen's entries, readyState, activate of the first page, completeState; then activate when a
 * page is shown (after validate of the page left), onRefresh before each drawing, save, exitState on close.
 */
public interface ISheetProvider extends IDocumentProvider {

    /** Reads the edited objects; false when the sheet cannot show. */
    boolean prepareData();

    /** Gives the field built for the entry element its value. */
    boolean load(AbstractField field, Element element);

    /** The sheet is built and its fields loaded. */
    void readyState();

    /** The first page is shown. */
    void completeState();

    /** The page is shown. */
    void activate(ISection section);

    /** Checks the page left; false keeps it shown. */
    boolean validate(boolean checkMandatory, ISection section);

    /** Checks the whole sheet. */
    boolean validate(boolean checkMandatory);

    /** Stores the edited objects; false when they were not saved. */
    boolean save();

    void onRefresh();

    boolean hasChanged();

    /** The sheet closes. */
    void exitState();
}
