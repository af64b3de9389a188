/*
 * Wraps the servlet response and forwards each call to it unchanged, so status, headers and
 * content type follow the servlet rules. getNativeResponse gives access to anything the wrapper
 * does not expose.
 */
package com.galtefen.vdp.ui.servlets;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * The response as the navigators and renderers see it.
 */
public class ResponseWrapper {

    private final HttpServletResponse response;

    public ResponseWrapper(HttpServletResponse response) {
        this.response = response;
    }

    public String encodeURL(String url) {
        return response.encodeURL(url);
    }

    public void setContentType(String type) {
        response.setContentType(type);
    }

    public void setHeader(String name, String value) {
        response.setHeader(name, value);
    }

    public void setStatus(int status) {
        response.setStatus(status);
    }

    /**
     * As with the servlet response itself, a single response can use either getWriter or
     * getOutputStream but not both; asking for the other one throws IllegalStateException.
     */
    public PrintWriter getWriter() throws IOException {
        return response.getWriter();
    }

    public OutputStream getOutputStream() throws IOException {
        return response.getOutputStream();
    }

    public HttpServletResponse getNativeResponse() {
        return response;
    }
}
