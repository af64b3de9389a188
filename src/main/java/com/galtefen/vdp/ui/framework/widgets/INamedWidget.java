package com.galtefen.vdp.ui.framework.widgets;

/**
 * A widget known by a name given by its creator (buttons, links, menus).
 */
public interface INamedWidget {

    String getName();

    boolean isHidden();

    void setHidden(boolean hidden);
}
