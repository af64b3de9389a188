package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import java.util.Collection;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;

/**
 * The SDK's workflow module: the services on documents, lists and processes.
 */
public interface IBaseWorkflowModule {

    IOptionList.IOption createListOption(String value, String label);

    /** The context of the platform's administrator. */
    IContext getSysadminContext();

    /** The catalog of a resource definition. */
    Object getCatalog(IResourceDefinition resourceDefinition);

    /** The properties of a resource definition's resources (the catalog's too when they share its table). */
    Collection<Property> getProperties(IContext context, IResourceDefinition resourceDefinition) throws WorkflowModuleException;

    /** The process document (workflow instance) of a document of the forms. */
    com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance getWorkflowInstance(Object document);

    /** The resource of a document of the forms. */
    com.galtefen.vdoc.sdk.interfaces.IResource getResource(Object document);

    /** The permissions of a secured object (a workflow instance...). */
    com.galtefen.vdoc.sdk.interfaces.ISecurityController getSecurityController(Object securedObject) throws com.galtefen.vdoc.sdk.exceptions.ModuleException;

    /** The user signed in on the current request's navigator. */
    com.galtefen.vdoc.sdk.interfaces.IUser getLoggedOnUser();
}
