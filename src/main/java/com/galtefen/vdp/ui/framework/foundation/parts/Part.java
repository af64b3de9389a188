package com.galtefen.vdp.ui.framework.foundation.parts;

import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;

import java.io.Serializable;

/**
 * The place a navigator shows its screens in: its name, whether it opens a form, and the screen of the parent
 * navigator it sits in (null for a top navigator).
 */
public class Part implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final boolean formNeeded;
    private final IScreen parentScreen;

    public Part(String name, boolean formNeeded, IScreen parentScreen) {
        this.name = name;
        this.formNeeded = formNeeded;
        this.parentScreen = parentScreen;
    }

    public String getName() {
        return name;
    }

    public boolean isFormNeeded() {
        return formNeeded;
    }

    public IScreen getParentScreen() {
        return parentScreen;
    }
}
