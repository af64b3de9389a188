/*
 * Builds one Application from the servlet context at init and passes it, with each request, to
 * Controller.process after setting the request's character encoding to UTF-8.
 */
package com.galtefen.vdp.ui.servlets;

import com.galtefen.vdp.ui.framework.foundation.Application;
import com.galtefen.vdp.ui.framework.foundation.Controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The navigation servlet (path Navigator.NAVIGATION_SERVLET_MAPPING): hands every request to the Controller.
 */
public class NavigationServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private Application application;

    @Override
    public void init() throws ServletException {
        application = new Application(getServletContext());
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The encoding has to be set before any parameter is read; after that the container has
        // already decoded posted values with its default charset, and non-ASCII text comes out
        // wrong.
        req.setCharacterEncoding("UTF-8");
        Controller.process(application, req, resp);
    }
}
