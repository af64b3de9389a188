package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

import java.util.Collection;

/**
 * A view provider listing objects of a collection: the objects, and the line of each.
 */
public interface ICollectionViewProvider<T> {

    Collection<T> getObjects();

    /** The line showing the object, or null for none. */
    ViewModelItem fetchLine(T object);
}
