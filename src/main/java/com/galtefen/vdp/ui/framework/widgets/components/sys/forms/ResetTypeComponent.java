package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

/**
 * When the user may empty a list choice: always, only while the document is being created, or never.
 */
public enum ResetTypeComponent {
    ALWAYS, CREATION_ONLY, NEVER
}
