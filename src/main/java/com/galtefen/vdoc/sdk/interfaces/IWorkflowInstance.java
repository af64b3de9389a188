package com.galtefen.vdoc.sdk.interfaces;

/**
 * A process document, as the SDK and the formulas see it.
 */
public interface IWorkflowInstance extends IResource {
}
