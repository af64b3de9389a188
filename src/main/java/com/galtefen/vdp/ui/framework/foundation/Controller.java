/*
 * Runs one request against a navigator kept in the session. process builds the execution context
 * from the servlet request and picks the NavigatorsWrapper for the request's scope. It then finds
 * the navigator by NID (an unknown NID answers 410 Gone), or by context key, or creates a new top
 * navigator with its own RootNavigator. Under the navigator's lock it begins the request on the
 * root, sets the navigator as current, hands it the parameters, processes, and renders through the
 * root's current renderer if one was set, else through the navigator. Exceptions are logged and
 * answered with the error page or AJAX error.
 */
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.ui.servlets.DefaultExecutionContext;
import com.galtefen.vdp.ui.servlets.RequestWrapper;
import com.galtefen.vdp.ui.servlets.ResponseWrapper;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Runs the navigation requests. The session holds one NavigatorsWrapper per client scope (SCOPEID); the
 * request's navigator is found by NID or context.key, or a new top navigator is made for a request without
 * NID. The parameters reach the navigator (TID and NMODE before the widget values), the navigator
 * processes the request, then the root's current renderer (or the navigator) answers. An error that
 * escapes gives the error page, or the AJAX error in AJAX mode.
 */
public final class Controller {

    private static final Logger LOGGER = Logger.getLogger(Controller.class);

    /**
     * Session attribute names are this prefix plus the scope's cache key; removeNavigator finds
     * wrappers by the same prefix.
     */
    private static final String WRAPPER_ATTRIBUTE = NavigatorsWrapper.class.getName() + ".";

    /**
     * Shared by all sessions, so ids run "N1", "N2", … and never repeat while the class stays
     * loaded.
     */
    private static final AtomicLong NAVIGATOR_IDS = new AtomicLong();

    private Controller() {
    }

    public static void process(Application application, HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        DefaultExecutionContext ec = new DefaultExecutionContext();
        RequestWrapper request = new RequestWrapper(req);
        ec.setRequest(request);
        ec.setResponse(new ResponseWrapper(resp));
        ec.setActionURL(req.getContextPath() + req.getServletPath());
        ec.setFormatService(DefaultFormatService.fromLocale(req.getLocale(), null));
        ec.setContext(new NavigateContext(req.getParameterMap()));

        // getSession(true) creates the session when the request has none, so a wrapper always
        // exists from here on.
        NavigatorsWrapper wrapper = getNavigatorsWrapper(req.getSession(true), request.getScope());
        String nid = req.getParameter("NID");
        String contextKey = req.getParameter(Navigator.CONTEXT_KEY);
        Navigator navigator = null;
        if (StringUtils.isNotEmpty(nid)) {
            navigator = wrapper.getNavigator(nid);
            if (navigator == null) {
                // A known NID whose navigator is no longer in the wrapper is refused rather than
                // silently replaced by a fresh navigator.
                resp.sendError(HttpServletResponse.SC_GONE, "Navigator " + nid + " expired");
                return;
            }
        } else if (StringUtils.isNotEmpty(contextKey)) {
            // When no navigator holds this key, the lookup yields null and the navigator created
            // below carries the key.
            navigator = wrapper.getNavigatorByContext(contextKey);
        }
        if (navigator == null) {
            navigator = createNavigator(application, wrapper, req, contextKey);
        }

        User user = req.getRemoteUser() == null ? null : User.getUser(req.getRemoteUser());
        // Requests on the same navigator run one at a time, because the root's per-request state
        // (context, renderer, scripts) is shared.
        synchronized (navigator) {
            // Must precede processing: it drops the previous request's renderer and page
            // additions, so only this request's additions are rendered.
            navigator.getRootNavigator().beginRequest(ec, user);
            Navigator.setNavigator(navigator);
            try {
                request.handleParameters(navigator);
                navigator.doProcess(ec);
                // A renderer set during processing, such as the error renderer
                // DefaultNavigator.processErrors installs, answers in place of the navigator.
                IRenderer renderer = navigator.getRootNavigator().getCurrentRenderer();
                if (renderer != null) {
                    renderer.doRender(ec);
                } else {
                    navigator.doRender(ec);
                }
            } catch (Exception e) {
                LOGGER.error("Request of navigator " + navigator.getId() + " failed", e);
                // Resetting discards output buffered by the failed render; once the response is
                // committed it cannot be reset, and the error is written after what was already
                // sent.
                if (!resp.isCommitted()) {
                    resp.reset();
                }
                if (ec.isAjaxMode()) {
                    navigator.doRenderAjaxError(ec, null, e);
                } else {
                    navigator.doRenderError(ec, e);
                }
            } finally {
                // Clears the navigator set before the try, on success and on failure alike.
                Navigator.setNavigator(null);
            }
        }
    }

    private static Navigator createNavigator(Application application, NavigatorsWrapper wrapper,
            HttpServletRequest req, String contextKey) {
        RootNavigator root = new RootNavigator(application);
        DefaultNavigator navigator = new DefaultNavigator(root);
        root.setTopNavigator(navigator);
        navigator.setId("N" + NAVIGATOR_IDS.incrementAndGet());
        navigator.setContextKey(contextKey);
        String containerType = req.getParameter(Navigator.CONTAINER_TYPE);
        if (StringUtils.isNotEmpty(containerType)) {
            // A non-numeric value throws NumberFormatException out of process, before the lock and
            // outside the error handling.
            root.setContainerType(Integer.parseInt(containerType));
        }
        root.setJsCallback(req.getParameter(Navigator.JSCALLBACK_PARAMETER));
        navigator.setCssClass(req.getParameter(Navigator.CSSCLASS_PARAMETER));
        wrapper.addNavigator(navigator);
        debug("New navigator " + navigator.getId());
        return navigator;
    }

    /** The session's wrapper for a client scope, made and registered for the sweep on first use. */
    public static NavigatorsWrapper getNavigatorsWrapper(HttpSession session, String scope) {
        String name = WRAPPER_ATTRIBUTE + NavigatorsWrapper.getCacheScopeKey(scope);
        // The class-wide lock makes the get-then-set atomic, so two concurrent first requests for
        // a scope share one wrapper.
        synchronized (Controller.class) {
            NavigatorsWrapper wrapper = (NavigatorsWrapper) session.getAttribute(name);
            if (wrapper == null) {
                wrapper = new NavigatorsWrapper();
                session.setAttribute(name, wrapper);
                // The cleaner task holds wrappers weakly, so one whose session is gone leaves its
                // sweep.
                NavigatorsWrapperCleanerTimerTask.register(wrapper);
            }
            return wrapper;
        }
    }

    /** Removes and destroys a navigator (and its children) from the session's wrapper that holds it. */
    public static void removeNavigator(HttpSession session, Navigator navigator) {
        NavigatorsWrapper holder = null;
        // The loop stops at the first wrapper whose ids contain the navigator.
        for (String name : Collections.list(session.getAttributeNames())) {
            Object value = session.getAttribute(name);
            if (name.startsWith(WRAPPER_ATTRIBUTE) && value instanceof NavigatorsWrapper) {
                holder = (NavigatorsWrapper) value;
                if (holder.getNavigatorsIds().contains(navigator.getId())) {
                    break;
                }
            }
        }
        if (holder != null) {
            holder.removeNavigator(navigator);
        } else {
            // Reached only when the session holds no wrapper attribute at all.
            navigator.internalDestroy();
        }
    }

    public static void debug(String message) {
        LOGGER.debug(message);
    }

    public static void warn(String message) {
        LOGGER.warn(message);
    }

    public static void error(String message) {
        LOGGER.error(message);
    }
}
