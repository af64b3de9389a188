package com.galtefen.vdoc.sdk.interfaces.ui;

/**
 * A navigator as the SDK sees it.
 */
public interface INavigator {

    String getId();

    /** The root navigator of the current request. */
    Object getRootNavigator();
}
