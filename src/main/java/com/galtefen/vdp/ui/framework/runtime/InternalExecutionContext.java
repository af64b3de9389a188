package com.galtefen.vdp.ui.framework.runtime;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.IBaseSiteModule;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.ui.servlets.RequestWrapper;
import com.galtefen.vdp.ui.servlets.ResponseWrapper;

/**
 * The execution context as the framework fills it while it runs a request.
 */
public interface InternalExecutionContext extends IExecutionContext, IBaseSiteModule.ISiteExecutionContext {

    void setRequest(RequestWrapper request);

    void setResponse(ResponseWrapper response);

    void setFormatService(IFormatService formatService);

    void setAjaxMode(boolean ajaxMode);

    void setEventMode(boolean eventMode);

    void clearErrors();

    /** The context of the portal plugin the page is embedded in: none, this program's pages run on their own. */
    default java.util.Map<String, Object> getPluginContext() {
        return null;
    }

    /** No plugin embeds this program's pages. */
    default IBaseSiteModule.IPlugin getPlugin() {
        return null;
    }

    /** A controller an embedding template set to run the screen itself, or null. */
    Object getCustomController();
}
