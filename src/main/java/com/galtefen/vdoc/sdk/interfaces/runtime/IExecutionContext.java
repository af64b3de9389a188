package com.galtefen.vdoc.sdk.interfaces.runtime;

import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.ui.servlets.RequestWrapper;
import com.galtefen.vdp.ui.servlets.ResponseWrapper;

import java.util.Collection;

/**
 * What one request carries: its navigation context, the request and response, its mode and its errors.
 */
public interface IExecutionContext {

    INavigateContext getContext();

    boolean isEventMode();

    boolean isAjaxMode();

    RequestWrapper getRequest();

    ResponseWrapper getResponse();

    boolean hasErrors();

    Collection<IError> getErrors();

    /** The URL events are posted to (the servlet path the request came through). */
    String getActionURL();

    IFormatService getUserFormat();

    /**
     * An error met while processing the request.
     */
    interface IError {

        Throwable getCause();

        String getDetail();
    }
}
