package com.galtefen.vdp.ui.framework.composites.base.models.views;

import com.galtefen.vdp.ui.framework.foundation.NavigateContext;

import java.io.Serializable;

/**
 * The model of a view listing a collection: what a line's link does, given as a navigation context whose
 * method names the action (e.g. "download") that the link raises on the line's object.
 */
public abstract class AbstractCollectionViewModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private NavigateContext linkNavigateContext;

    public NavigateContext getLinkNavigateContext() {
        return linkNavigateContext;
    }

    public void setLinkNavigateContext(NavigateContext linkNavigateContext) {
        this.linkNavigateContext = linkNavigateContext;
    }
}
