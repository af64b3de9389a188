package com.galtefen.vdp.ui.servlets;

/**
 * The execution context of a navigation request (one per request, shared by the navigators it reaches).
 */
public class DefaultExecutionContext extends BaseServletExecutionContext {

    public DefaultExecutionContext() {
    }
}
