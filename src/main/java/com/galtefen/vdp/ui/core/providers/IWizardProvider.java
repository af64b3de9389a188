package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import org.w3c.dom.Element;

/**
 * The provider of a wizard: it prepares its data, chooses the pages the wizard shows and fills them.
 */
public interface IWizardProvider {

    /** Reads the navigation parameters; false when the wizard cannot run. */
    boolean prepareData();

    /** Fills a field from the screen definition; false when the provider leaves it to the wizard. */
    boolean load(AbstractField field, Element root);

    /** The first page shown. */
    ISection getFirst(ISection parameter);

    /** The page shown after the current one; parameter is the page that follows it in the definition. */
    ISection getNext(ISection parameter);

    /** Fills a page when it is shown. */
    void activate(ISection section);

    /** Ends the wizard. */
    boolean terminate();
}
