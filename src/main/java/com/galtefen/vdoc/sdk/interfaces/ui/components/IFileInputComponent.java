package com.galtefen.vdoc.sdk.interfaces.ui.components;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;

/**
 * The file field: its files and their limits of number, size and extensions.
 */
public interface IFileInputComponent extends IFieldComponent {

    int getMaxFileNumber();

    void setMaxFileNumber(int maxFileNumber);

    long getMaxFileSize();

    void setMaxFileSize(long maxFileSize);

    String getSupportedExtensions();

    void setSupportedExtensions(String extensions);

    String getForbiddenExtensions();

    void setForbiddenExtensions(String extensions);
}
