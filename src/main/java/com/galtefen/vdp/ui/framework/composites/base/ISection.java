package com.galtefen.vdp.ui.framework.composites.base;

/**
 * A named section of a composite screen (a page of a wizard, a page of a sheet).
 */
public interface ISection {

    String getName();
}
