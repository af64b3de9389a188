package com.galtefen.vdp.ui.servlets;

import com.galtefen.vdp.utils.parameters.FileRecipient;
import com.galtefen.vdp.utils.parameters.ParamsHandler;
import com.galtefen.vdp.utils.parameters.StringRecipient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

/**
 * The request as the navigators see it. It hands the posted parameters to a handler (the navigator):
 * USEAJAX, TID and NMODE first, then the widget values; a handler that drops itself (a stale TID sets it
 * to null) receives nothing more.
 */
public class RequestWrapper {

    /** Parameters the navigator takes before any widget value, in this order. */
    private static final List<String> FIRST = Arrays.asList("USEAJAX", "TID", "NMODE");

    private final HttpServletRequest request;

    private ParamsHandler childHandler;

    public RequestWrapper(HttpServletRequest request) {
        this.request = request;
    }

    public String getParameter(String name) {
        return request.getParameter(name);
    }

    public String[] getParameters(String name) {
        return request.getParameterValues(name);
    }

    /** The client scope of the request (SCOPEID), which selects the session's navigators wrapper. */
    public String getScope() {
        return request.getParameter("SCOPEID");
    }

    public HttpSession getSession() {
        return request.getSession();
    }

    public HttpServletRequest getNativeRequest() {
        return request;
    }

    public String getHeader(String name) {
        return request.getHeader(name);
    }

    /** Scheme, host, port and context path, e.g. http://127.0.0.1:8080/platform. */
    public String getBaseUrl() {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath();
    }

    public void setChildHandler(ParamsHandler childHandler) {
        this.childHandler = childHandler;
    }

    /**
     * Hands every parameter to the recipient the handler names for it. A value longer than the recipient's
     * limit (when the recipient is a handler) comes with error code 1. Then the files of a multipart post go
     * to the file recipient the handler names for them.
     */
    public void handleParameters(ParamsHandler handler) throws IOException {
        this.childHandler = handler;
        Map<String, String[]> parameters = request.getParameterMap();
        List<String> names = new ArrayList<String>(parameters.keySet());
        names.sort((a, b) -> rank(a) - rank(b));
        for (String name : names) {
            if (childHandler == null) {
                break;
            }
            StringRecipient recipient = childHandler.findStringRecipient(name);
            if (recipient == null) {
                continue;
            }
            long max = recipient instanceof ParamsHandler ? ((ParamsHandler) recipient).getMaxStringParamSize() : -1;
            for (String value : parameters.get(name)) {
                recipient.receiveStringParameter(max >= 0 && value.length() > max ? 1 : 0, name, value);
            }
        }
        if (childHandler != null && request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {
            try {
                for (Part part : request.getParts()) {
                    FileRecipient recipient = part.getSubmittedFileName() == null || childHandler == null ? null
                            : childHandler.findFileRecipient(part.getName(), part.getSubmittedFileName());
                    if (recipient != null) {
                        recipient.receiveFileParameter(part.getName(), part.getSubmittedFileName(), part.getInputStream());
                    }
                }
            } catch (ServletException e) {
                throw new IOException(e);
            }
        }
    }

    private static int rank(String name) {
        int i = FIRST.indexOf(name);
        return i < 0 ? FIRST.size() : i;
    }
}
