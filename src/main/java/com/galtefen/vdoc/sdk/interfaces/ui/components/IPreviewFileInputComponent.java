package com.galtefen.vdoc.sdk.interfaces.ui.components;

/**
 * The single PDF file field that shows its file in the page, with the size of the preview.
 */
public interface IPreviewFileInputComponent extends IFileInputComponent {

    String getDisplayWidth();

    void setDisplayWidth(String displayWidth);

    String getDisplayHeight();

    void setDisplayHeight(String displayHeight);
}
