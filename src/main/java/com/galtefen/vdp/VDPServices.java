/*
 * Static getters for the platform's runtime services. Each one resolves a bean by name and
 * interface type through VDocManagers.lookup at every call, and keeps no state.
 */
package com.galtefen.vdp;

import com.galtefen.vdoc.VDocManagers;

/**
 * Facade to the services of the process platform (workflow, views, locks): session beans of the war, reached by JNDI through VDocManagers.lookup.
 */
public final class VDPServices {

    private VDPServices() {
    }

    public static com.galtefen.vdp.runtime.services.SynchronizedEngineServiceLocal getSynchronizedEngineService() {
        return VDocManagers.lookup("SynchronizedEngineServiceBean", com.galtefen.vdp.runtime.services.SynchronizedEngineServiceLocal.class);
    }

    public static com.galtefen.vdp.runtime.services.WorkflowServiceLocal getWorkflowService() {
        return VDocManagers.lookup("WorkflowServiceBean", com.galtefen.vdp.runtime.services.WorkflowServiceLocal.class);
    }

    public static com.galtefen.vdp.lock.services.LockServiceLocal getLockService() {
        return VDocManagers.lookup("LockServiceBean", com.galtefen.vdp.lock.services.LockServiceLocal.class);
    }

    /**
     * ViewService is looked up through its plain interface type, unlike the ...Local ones above.
     */
    public static com.galtefen.vdp.view.services.ViewService getViewService() {
        return VDocManagers.lookup("ViewServiceBean", com.galtefen.vdp.view.services.ViewService.class);
    }
}
