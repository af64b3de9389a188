/*
 * Holds the per-request state that navigation code reads and writes: the request and response
 * wrappers, the user's format service, the navigate context, the action URL, the ajax and event
 * flags, and a list of errors. Each value is a plain field filled by its setter, so its getter
 * returns null or false until the code building the context has called that setter. Errors build
 * up through addError until clearErrors empties the list, and hasErrors reports whether any are
 * present.
 */
package com.galtefen.vdp.ui.servlets;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.ui.framework.runtime.InternalExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The execution context of a request that came through a servlet: its wrappers, modes, errors and the
 * URL its events are posted to.
 */
public abstract class BaseServletExecutionContext implements InternalExecutionContext {

    private RequestWrapper request;
    private ResponseWrapper response;
    private IFormatService formatService;
    private INavigateContext context;
    private String actionURL;
    private boolean ajaxMode;
    private boolean eventMode;
    private Object customController;
    /**
     * getErrors returns this list itself rather than a copy, so callers see later additions, and
     * clearErrors also empties the collection they hold.
     */
    private final List<IError> errors = new ArrayList<IError>();

    public INavigateContext getContext() {
        return context;
    }

    public void setContext(INavigateContext context) {
        this.context = context;
    }

    public RequestWrapper getRequest() {
        return request;
    }

    public void setRequest(RequestWrapper request) {
        this.request = request;
    }

    public ResponseWrapper getResponse() {
        return response;
    }

    public void setResponse(ResponseWrapper response) {
        this.response = response;
    }

    public IFormatService getUserFormat() {
        return formatService;
    }

    public void setFormatService(IFormatService formatService) {
        this.formatService = formatService;
    }

    public String getActionURL() {
        return actionURL;
    }

    public void setActionURL(String actionURL) {
        this.actionURL = actionURL;
    }

    public boolean isAjaxMode() {
        return ajaxMode;
    }

    public void setAjaxMode(boolean ajaxMode) {
        this.ajaxMode = ajaxMode;
    }

    public boolean isEventMode() {
        return eventMode;
    }

    public void setEventMode(boolean eventMode) {
        this.eventMode = eventMode;
    }

    public Object getCustomController() {
        return customController;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public Collection<IError> getErrors() {
        return errors;
    }

    public void addError(Throwable cause, String detail) {
        // Error here is the nested class below, which shadows java.lang.Error inside this file, so
        // the list stores pairs of cause and detail text rather than thrown errors.
        errors.add(new Error(cause, detail));
    }

    public void clearErrors() {
        errors.clear();
    }

    /**
     * An error of the request: its cause and the text shown to the user.
     */
    public static class Error implements IError {

        private final Throwable cause;
        private final String detail;

        public Error(Throwable cause, String detail) {
            this.cause = cause;
            this.detail = detail;
        }

        public Throwable getCause() {
            return cause;
        }

        public String getDetail() {
            return detail;
        }
    }
}
