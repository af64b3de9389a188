/*
 * Static getters for the process platform's managers. Each one asks VDocManagers.lookup for a bean
 * name and its local interface type, and returns what that gives at every call. Nothing is cached
 * or shared between calls, and no getter needs another called first.
 */
package com.galtefen.vdp;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdp.form.managers.FormManager;
import com.galtefen.vdp.graph.managers.GraphManagerLocal;
import com.galtefen.vdp.resource.managers.ResourceManagerLocal;
import com.galtefen.vdp.resource.services.ResourceTableServiceLocal;
import com.galtefen.vdp.workflow.managers.WorkflowManagerLocal;

/**
 * Facade to the managers of the process platform (resources, forms, views, ...): session beans of the war, reached by JNDI through VDocManagers.lookup.
 */
public final class VDPManagers {

    /**
     * Private, so the class is only a holder of static getters.
     */
    private VDPManagers() {
    }

    /**
     * The string is the bean name that lookup resolves, so it must match the deployed bean's name.
     */
    public static com.galtefen.vdp.activity.managers.ActivityManagerLocal getActivityManager() {
        return VDocManagers.lookup("ActivityManagerBean", com.galtefen.vdp.activity.managers.ActivityManagerLocal.class);
    }

    public static ResourceManagerLocal getResourceManager() {
        return VDocManagers.lookup("ResourceManagerBean", ResourceManagerLocal.class);
    }

    /** A new stateful ResourceTableService at each call: one per transaction and caller. */
    public static ResourceTableServiceLocal getResourceTableService() {
        // The bean name and interface come in the same form as the stateless ones; only the bean
        // kind makes each result a new instance.
        return VDocManagers.lookup("ResourceTableServiceBean", ResourceTableServiceLocal.class);
    }

    public static WorkflowManagerLocal getWorkflowManager() {
        return VDocManagers.lookup("WorkflowManagerBean", WorkflowManagerLocal.class);
    }

    public static GraphManagerLocal getGraphManager() {
        return VDocManagers.lookup("GraphManagerBean", GraphManagerLocal.class);
    }

    /**
     * FormManager is looked up through its plain interface type, not a ...Local one.
     */
    public static FormManager getFormManager() {
        return VDocManagers.lookup("FormManagerBean", FormManager.class);
    }

    /**
     * The types written out in full work the same as imported ones for the lookup.
     */
    public static com.galtefen.vdp.subscription.managers.SubscriptionManagerLocal getSubscriptionManager() {
        return VDocManagers.lookup("SubscriptionManagerBean", com.galtefen.vdp.subscription.managers.SubscriptionManagerLocal.class);
    }

    public static com.galtefen.vdp.view.managers.ViewManagerLocal getViewManager() {
        return VDocManagers.lookup("ViewManagerBean", com.galtefen.vdp.view.managers.ViewManagerLocal.class);
    }

    public static com.galtefen.vdp.catalog.managers.CatalogManagerLocal getCatalogManager() {
        return VDocManagers.lookup("CatalogManagerBean", com.galtefen.vdp.catalog.managers.CatalogManagerLocal.class);
    }

    public static com.galtefen.vdp.localization.managers.LocalizationManagerLocal getLocalizationManager() {
        return VDocManagers.lookup("LocalizationManagerBean", com.galtefen.vdp.localization.managers.LocalizationManagerLocal.class);
    }
}
