package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

/**
 * A workflow (one version of a process), as the SDK sees it.
 */
public interface IWorkflow extends IProtocolSupport {

    IWorkflowContainer getWorflowContainer();
}
