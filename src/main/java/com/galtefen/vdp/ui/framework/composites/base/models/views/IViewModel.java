package com.galtefen.vdp.ui.framework.composites.base.models.views;

/**
 * The model of a view: how its provider's lines are shown (see {@link AbstractCollectionViewModel}).
 */
public interface IViewModel {
}
