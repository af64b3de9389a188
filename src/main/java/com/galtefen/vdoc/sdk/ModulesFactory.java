package com.galtefen.vdoc.sdk;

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
                return ProtocolURIHelper.getResource(uri);
            } catch (RuntimeException e) {
                throw new ModuleException("Cannot resolve " + uri, e);
            }
        }
    }

    /** The workflow module. */
    static class WorkflowModule implements IBaseWorkflowModule {

        @Override
        public IOptionList.IOption createListOption(final String value, final String label) {
            return new ListOption(value, label);
        }
    }

    /** An option of a value list. */
    static class ListOption implements IOptionList.IOption, java.io.Serializable {

        private static final long serialVersionUID = 1L;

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
