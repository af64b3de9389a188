package com.galtefen.vdp.ui.framework;

/**
 * Constants of the UI framework.
 */
public final class Constants {

    private Constants() {
    }

    /** The family of the container a navigator runs in: the platform's own pages or the site modules (apps). */
    public enum ContainerFamily {
        DEFAULT, EASYSITE
    }
}
