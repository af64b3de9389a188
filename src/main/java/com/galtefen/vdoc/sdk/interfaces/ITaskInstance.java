package com.galtefen.vdoc.sdk.interfaces;

/**
 * A task instance as the SDK extensions and views see it.
 */
public interface ITaskInstance {
}
