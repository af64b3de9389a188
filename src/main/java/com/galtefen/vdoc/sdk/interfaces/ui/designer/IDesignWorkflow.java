package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import org.w3c.dom.Element;

/**
 * A workflow as the designer draws it: its diagram.
 */
public interface IDesignWorkflow {

    Element getDiagram();
}
