package com.galtefen.vdoc.sdk.interfaces;

/**
 * An SDK element that stands for an object of the platform (its native object).
 */
public interface IElement {

    Object getNativeObject();
}
