package com.galtefen.vdoc.sdk.interfaces;

/**
 * A form of the SDK: the screen definition of a document, a process or a mail.
 */
public interface IForm {
}
