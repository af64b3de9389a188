/*
 * Hands out the SDK's portal, project and workflow modules, each built anew per call;
 * releaseModule does nothing, since no module keeps anything. The portal module resolves protocol
 * URIs through ProtocolURIHelper and turns runtime failures into ModuleException. The workflow
 * module casts the objects the SDK passes to the platform's own types (documents, resource
 * definitions) and reads from them. It also builds list options, a context running as sysadmin,
 * and a security controller that saves permissions in that context.
 */
package com.galtefen.vdoc.sdk;

import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.directory.domain.User;
import java.util.Collection;
import com.galtefen.vdoc.core.interfaces.InternalProjectModule;
import com.galtefen.vdp.workflow.domain.WorkflowDiagrams;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;

/**
 * Gives the SDK modules. The platform's objects implement the SDK interfaces themselves, so the
 * modules hand them out as they are.
 */
public final class ModulesFactory {

    private ModulesFactory() {
    }

    public static IPortalModule getPortalModule() {
        return new PortalModule();
    }

    /** The project module: workflow diagrams for the designer. */
    public static InternalProjectModule getProjectModule() {
        return new WorkflowDiagrams();
    }

    public static IBaseWorkflowModule getWorkflowModule() {
        return new WorkflowModule();
    }

    /** Gives back a module obtained here (null is allowed); the modules hold no resources to free. */
    public static void releaseModule(Object module) {
        // the modules are built per call over the platform's managers: nothing is kept for them
    }

    /** The portal module. */
    static class PortalModule implements IPortalModule {

        @Override
        public Object getElementByProtocolURI(String uri) throws ModuleException {
            try {
                // A RuntimeException from the resolution becomes a checked ModuleException that
                // names the URI and keeps the cause.
                return ProtocolURIHelper.getResource(uri);
            } catch (RuntimeException e) {
                throw new ModuleException("Cannot resolve " + uri, e);
            }
        }
    }

    /** The workflow module. */
    static class WorkflowModule implements IBaseWorkflowModule {

        @Override
        public com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance getWorkflowInstance(Object document) {
            // The document must be a CoreDocument; any other object ends in ClassCastException,
            // not a ModuleException.
            return ((com.galtefen.vdp.ui.core.document.CoreDocument) document).getWorkflowInstance();
        }

        @Override
        public com.galtefen.vdoc.sdk.interfaces.IResource getResource(Object document) {
            return ((com.galtefen.vdp.ui.core.document.CoreDocument) document).getResource();
        }

        @Override
        public IOptionList.IOption createListOption(final String value, final String label) {
            return new ListOption(value, label);
        }

        @Override
        public IContext getSysadminContext() {
            User sysadmin = User.getUser("sysadmin");
            // The user is looked up once per call and captured, so each call gives a new context.
            // The lambda supplies only getUser, leaving getType at 0. If no user has the login
            // sysadmin, the context's user is null.
            return () -> sysadmin;
        }

        @Override
        public Object getCatalog(IResourceDefinition resourceDefinition) {
            // Casts without a check, so a definition of another type ends in ClassCastException.
            return ((ResourceDefinition) resourceDefinition).getCatalog();
        }

        @Override
        public Collection<Property> getProperties(IContext context, IResourceDefinition resourceDefinition) throws WorkflowModuleException {
            // Unlike getCatalog, the type is checked first, so a foreign definition is reported as
            // WorkflowModuleException.
            if (!(resourceDefinition instanceof ResourceDefinition)) {
                throw new WorkflowModuleException("Not a resource definition of the platform: " + resourceDefinition, null);
            }
            return ((ResourceDefinition) resourceDefinition).getStoragePropertiesMap().values();
        }

        /**
         * The controller is a lambda over addPermission. Each call builds a Permission from the
         * protocol URIs of the object and of the subject and from the level, with the other
         * arguments 0 or null. It then saves it with a fresh context from getSysadminContext.
         */
        @Override
        public com.galtefen.vdoc.sdk.interfaces.ISecurityController getSecurityController(final Object securedObject) throws ModuleException {
            // Checked before the controller is built, so an unsecured object fails here rather
            // than at addPermission.
            if (!(securedObject instanceof com.galtefen.vdoc.sdk.supports.ISecuritySupport)) {
                throw new WorkflowModuleException("Not a secured object: " + securedObject, null);
            }
            // a permission on the object itself (no type), written to the object's security table when it is saved
            return (subject, level) -> new com.galtefen.vdoc.security.domain.Permission(ProtocolURIHelper.getResourceUri(securedObject),
                    ProtocolURIHelper.getResourceUri(subject), null, level, 0, null, 0, null, null).save(getSysadminContext());
        }

        @Override
        public com.galtefen.vdoc.sdk.interfaces.IUser getLoggedOnUser() {
            // The user comes from the root of the current navigator, not from a directory look-up
            // by login.
            return com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().getRootNavigator().getLoggedOnUser();
        }
    }

    /** An option of a value list. */
    static class ListOption implements IOptionList.IOption, java.io.Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Both are set once by the constructor and may be null, since createListOption passes its
         * arguments on unchecked.
         */
        private final String value;
        private final String label;

        ListOption(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public String getLabel() {
            return label;
        }
    }
}
