package com.galtefen.vdoc.sdk.interfaces;

/**
 * A workflow container (a process and its versions), as the SDK sees it.
 */
public interface IWorkflowContainer {
}
