package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

/**
 * A view provider whose lines can be fetched one by one from their keys (a selector's chosen items, tooltips):
 * beforeFetch, fetchLine for each key, then afterFetch.
 */
public interface ISelectableViewProvider {

    void beforeFetch();

    /** The line of the key, or null when the key lists nothing. */
    ViewModelItem fetchLine(Object key);

    void afterFetch();
}
