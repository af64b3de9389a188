package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.INavigationListenerImpl;
import com.galtefen.vdp.ui.framework.components.listeners.TimerListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.parts.Part;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.foundation.screens.Screen;
import com.galtefen.vdp.ui.servlets.BaseServletExecutionContext;
import com.galtefen.vdp.utils.ReportCollector;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * The top navigator of a browser page (part "main", which opens the page's form). Its screens are built
 * from the application's screen definitions; a context without class opens the start screen. It pings
 * itself through a timer listener every com.vdoc.navigator.ping.timeout seconds while its page is open,
 * so that the session's navigators wrapper keeps it.
 */
public class DefaultNavigator extends Navigator {

    private static final long serialVersionUID = 1L;

    public DefaultNavigator(RootNavigator rootNavigator) {
        super(rootNavigator, new Part("main", true, null), null);
        addTimerListener(new TimerListener() {
            private static final long serialVersionUID = 1L;

            public boolean onTimer(long delay) {
                Controller.debug("Ping of navigator " + getId() + " after " + delay + " ms");
                return true;
            }

            public long getTimerMaxDelay() {
                return NavigatorsWrapper.PING_TIMEOUT;
            }
        });
    }

    /** The navigation whose screen is being built (its providers see it as the current one), or null. */
    private transient CtlAbstractNavigation building;

    /** Builds the screen of a context: the navigation its screen definition names. */
    protected Screen createScreen(INavigateContext context, boolean navigate) {
        Element element = getScreenElement(context);
        CtlAbstractNavigation navigation;
        try {
            navigation = (CtlAbstractNavigation) Class.forName(element.getAttribute("class"))
                    .getConstructor(INavigateContext.class).newInstance(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new VDocException("Cannot build the screen " + context.getClassName() + "/" + context.getMethodName(), e);
        }
        CtlAbstractNavigation caller = building;
        building = navigation;
        try {
            navigation.setScreenElement(element);
        } finally {
            building = caller;
        }
        Screen screen = new Screen(navigation);
        generateScreenDirectLocationHash(screen, context, navigate);
        return screen;
    }

    private INavigateContext orStart(INavigateContext context) {
        return context == null || context.getClassName() == null ? getApplication().getStartContext() : context;
    }

    @Override
    public void navigate(INavigateContext newContext) {
        if (newContext instanceof NavigateContext && getCurrentNavigation() != null) {
            ((NavigateContext) newContext).setCallerContext(getCurrentNavigation().getContext());
        }
        pushScreen(createScreen(orStart(newContext), true));
    }

    @Override
    public IScreen forward(INavigateContext newContext) {
        return forward(newContext, false);
    }

    @Override
    public IScreen forward(INavigateContext context, boolean newScreen) {
        Screen screen = createScreen(orStart(context), false);
        if (newScreen || getCurrentScreen() == null) {
            pushScreen(screen);
        } else {
            setCurrentScreen(screen);
        }
        return screen;
    }

    @Override
    public void build(NavigateContext context) {
        forward(context, false);
    }

    @Override
    public void buildScreen() {
        build(new NavigateContext(getCurrentNavigation().getContext()));
    }

    @Override
    public INavigationListenerImpl getCurrentNavigation() {
        if (building != null) {
            return building;
        }
        IScreen screen = getCurrentScreen();
        if (screen != null && screen.getRootWidget() instanceof INavigationListenerImpl) {
            return (INavigationListenerImpl) screen.getRootWidget();
        }
        return null;
    }

    @Override
    public Element getScreenElement(INavigateContext context) {
        Element element = getApplication().getScreenElement(context.getClassName(), context.getMethodName());
        if (element == null) {
            throw new VDocException("Unknown screen " + context.getClassName() + "/" + context.getMethodName());
        }
        return element;
    }

    // ************** Errors **************

    /**
     * Records the error in the request and answers with the error page (the AJAX error in AJAX mode); a
     * message without throwable is shown in an alert on the current screen.
     */
    @Override
    public boolean processErrors(ReportCollector collector, Throwable t, String message, boolean logIt) {
        String detail = message != null ? message : t != null ? getLocalizedError(t) : String.valueOf(collector);
        if (logIt) {
            LOGGER.error(detail, t);
        }
        IExecutionContext ec = getExecutionContext();
        ((BaseServletExecutionContext) ec).addError(t, detail);
        if (t == null || message != null) {
            // the caller's message tells the user what failed; the exception is only logged
            getRootNavigator().showAlertBox(detail);
        } else if (ec.isAjaxMode()) {
            doRenderAjaxError(t);
        } else {
            getRootNavigator().setCurrentRenderer(e -> doRenderError(e, t));
        }
        return true;
    }

    @Override
    public boolean processErrors(Throwable t) {
        return processErrors(null, t, null, true);
    }

    @Override
    public boolean processErrors(Throwable t, boolean logIt) {
        return processErrors(null, t, null, logIt);
    }

    @Override
    public boolean processErrors(Throwable t, String message) {
        return processErrors(null, t, message, true);
    }

    @Override
    public boolean processErrors(Throwable t, String message, boolean logIt) {
        return processErrors(null, t, message, logIt);
    }

    @Override
    public boolean processErrors(ReportCollector collector) {
        return processErrors(collector, null, null, true);
    }

    @Override
    public boolean processErrors(ReportCollector collector, boolean logIt) {
        return processErrors(collector, null, null, logIt);
    }

    @Override
    public boolean processErrors(ReportCollector collector, Throwable t) {
        return processErrors(collector, t, null, true);
    }

    @Override
    public boolean processErrors(ReportCollector collector, Throwable t, boolean logIt) {
        return processErrors(collector, t, null, logIt);
    }

    @Override
    public boolean processErrors(ReportCollector collector, Throwable t, String message) {
        return processErrors(collector, t, message, true);
    }

    /** A message of the static strings (or a text) shown to the user; a warning is not logged as error. */
    @Override
    public boolean processErrors(String messageId, String className, boolean isWarning) {
        String message = getStaticString(messageId);
        if (message.startsWith("[" + messageId + "/")) {
            message = messageId;
        }
        return processErrors(null, null, message, !isWarning);
    }
}
