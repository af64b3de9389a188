package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;

/**
 * The SDK's workflow module: the services on documents, lists and processes.
 */
public interface IBaseWorkflowModule {

    IOptionList.IOption createListOption(String value, String label);
}
