package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.interfaces.ui.INavigator;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.core.providers.IDocumentProvider;
import com.galtefen.vdp.ui.core.providers.INavigationListenerImpl;
import com.galtefen.vdp.ui.framework.components.events.EnqueuedEvent;
import com.galtefen.vdp.ui.framework.components.events.Event;
import com.galtefen.vdp.ui.framework.components.events.EventQueue;
import com.galtefen.vdp.ui.framework.components.listeners.AlertBoxListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.components.listeners.RenderListener;
import com.galtefen.vdp.ui.framework.components.listeners.TimerListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.xml.XMLDocument;
import com.galtefen.vdp.ui.framework.composites.xml.XMLResource;
import com.galtefen.vdp.ui.framework.foundation.parts.Part;
import com.galtefen.vdp.ui.framework.foundation.renderers.AjaxRenderer;
import com.galtefen.vdp.ui.framework.foundation.renderers.DefaultRenderer;
import com.galtefen.vdp.ui.framework.foundation.renderers.EmptyRenderer;
import com.galtefen.vdp.ui.framework.foundation.renderers.ExternalRenderer;
import com.galtefen.vdp.ui.framework.foundation.screens.ErrorScreen;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.foundation.screens.Screen;
import com.galtefen.vdp.ui.framework.foundation.screens.ScreenStack;
import com.galtefen.vdp.ui.framework.runtime.InternalExecutionContext;
import com.galtefen.vdp.ui.framework.template.IPartRenderer;
import com.galtefen.vdp.ui.framework.widgets.CtlConfirmBox;
import com.galtefen.vdp.ui.servlets.BaseServletExecutionContext;
import com.galtefen.vdp.ui.servlets.DefaultExecutionContext;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.utils.ServletUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.parameters.FileRecipient;
import com.galtefen.vdp.utils.parameters.ParamsHandler;
import com.galtefen.vdp.utils.parameters.StringRecipient;
import com.galtefen.vdp.utils.parameters.XmlRecipient;
import com.galtefen.vdp.workflow.classes.FormulaContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.w3c.dom.Element;

/**
 * Navigator
 */
public abstract class Navigator implements ParamsHandler, StringRecipient, IPartRenderer, Serializable, INavigator {

    private static final long serialVersionUID = 7419573859796638147L;

    protected static final Logger LOGGER = Logger.getLogger(Navigator.class);

    /**
     * Holds the navigator currently being processed or rendered on this thread. doRender and
     * refresh restore the previous value, while doProcess leaves itself set.
     */
    private static ThreadLocal<Navigator> NAVIGATOR = new ThreadLocal<Navigator>();

    /** Url mapping for navigation servlet */
    public static final String NAVIGATION_SERVLET_MAPPING = "navigation";
    public static final String EASYSITE_SERVLET_MAPPING = "apps";
    public static final String STUDIO_SERVLET_MAPPING = "studio";
    public static final String PORTLET_SERVLET_MAPPING = "portlet";
    public static final String IFRAME_SERVLET_MAPPING = "iframe";
    public static final String MOBILE_SERVLET_MAPPING = "mobile";

    /** possible parameters */
    public static final String CONTAINER_TYPE = "container.type";
    public static final String CONTEXT_KEY = "context.key";

    public static final String BACKURL_PARAMETER = "backurl";
    public static final String BACKURL_MODULE_PREFIX = "module.";
    public static final String BACKURL_DIRECT_PREFIX = "direct.";
    public static final String JSCALLBACK_PARAMETER = "jscallback";
    public static final String CSSCLASS_PARAMETER = "cssClass";
    public static final String BACKURL_PARAMETER_REFERER = "referer";

    /** The screen stack */
    private final ScreenStack screenStack = new ScreenStack();

    /** Controls whether the navigator is active (attached to the Session) or not (garbage collected) */
    private boolean active = true;

    /** Defines if the Navigator may support navigation through IDocument and IResource */
    private boolean navigable = true;

    /** Unique uuid. */
    private final UUID uuid = UUID.randomUUID();

    /** The ID of this navigator */
    private String id = null;

    /** Children navigators linked to this navigator */
    private List<Navigator> childrenNavigators = new ArrayList<Navigator>();

    /**
     * The <tt>Navigator</tt> parent that created this navigator.
     */
    private Navigator parentNavigator;

    /**
     * Id to widget map
     */
    private Map<String, Widget> widgetMap = new HashMap<String, Widget>();

    /** Numeric index used to generate high-level ids */
    private long generatedID = 0;

    /** Numeric index used to generate transaction ids */
    private long generatedTransactionID = 0;

    /**
     * Last Transaction ID. Between two render/process that must produce the same HTML sources, is why if is not a unique
     * number generated for each interractions.
     */
    protected String token = "0";

    /** Event queue */
    private final EventQueue eventQueue = new EventQueue();

    /** Whether events may be added to the event queue */
    protected boolean allowEnqueueEvents = true;

    /** Unique key used to execute actions */
    protected String contextKey;

    /** The RootNavigator which own the navigator */
    private RootNavigator rootNavigator;

    private Part part;

    private boolean hasBeenRendered = false;
    private boolean hasBeenRenderedOnce = false;

    /** Timer listeners */
    protected Set<TimerListener> timerListeners = new HashSet<TimerListener>();

    /** Time of last timer event */
    protected long lastTimer;

    /** Default action widget id */
    protected String defaultWid = null;

    /** Default action widget value */
    protected String defaultWvalue = null;

    /** Waiting treatments to proceed on the next non-event process. */
    protected ArrayList waitingTreatments = null;

    private boolean navigationPersistent = false;
    protected boolean sessionPersistent = false;
    private boolean expirationPersistent = false;

    /** Optional CSS class for form tag. */
    private String cssClass = null;

    /** Optional CSS class for scrollable elements */
    protected String scrollableCssClass = null;
    protected String scrollableIdElement = null;

    /**
     * Document changed script to trigger when a control is changed in the current navigation containing the Javascript
     * serialization of the changed event.
     */
    protected StringBuilder onDocumentChangedScript = new StringBuilder();

    /** Render listeners */
    private Set<RenderListener> renderListeners = new HashSet<RenderListener>();

    /** Event on timer event (internal) */
    public final Event evOnTimer = new Event(null);

    private int containerType = 0;

    private IFormatService defaultFormatService; // If no rootNavigator defined, default user format.
    
    private InternalExecutionContext internalExecutionContext;
    
    public Navigator(RootNavigator rootNavigator, Part part, Navigator parentNavigator) {
        initializeNavigator(rootNavigator, part, parentNavigator);
    }

    public Navigator(InternalExecutionContext context) {
        initializeNavigator(null, null, null);
        if (context != null) {
            // These values fill the navigator's own execution context, which getExecutionContext
            // uses only while no root navigator is set.
            internalExecutionContext.setRequest(context.getRequest());
            internalExecutionContext.setResponse(context.getResponse());
            internalExecutionContext.setFormatService(context.getUserFormat());
            defaultFormatService = context.getUserFormat();
        }
    }

    /**
     * @param rootNavigator
     * @param part
     * @param parentNavigator
     */
    private void initializeNavigator(RootNavigator rootNavigator, Part part, Navigator parentNavigator) {
        this.rootNavigator = rootNavigator;
        this.part = part;
        this.parentNavigator = parentNavigator;
        if (parentNavigator != null) {
            // Registration in the parent's children list is what brings this navigator into the
            // parent's process, event, timer and cleanup passes.
            this.parentNavigator.childrenNavigators.add(this);
        }

        // Create a default format service if there is no rootNavigator, else use the ones defined at rootnavigatet
        // level.
        if (rootNavigator == null) {
            // Without a root navigator, a format service for the JVM default locale is used. The
            // context constructor replaces it afterwards when it is given a context.
            this.defaultFormatService = DefaultFormatService.fromLocale(Locale.getDefault(), null);
        }

        this.internalExecutionContext = new DefaultExecutionContext();
    }

    /** Getters and setters */
    /**
     * Returns the ID of this navigator
     * 
     * @return String
     */
    public String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    /**
     * @return Returns the defaultWid.
     */
    public String getDefaultWid() {
        return defaultWid;
    }

    /**
     * @return Returns the defaultWvalue.
     */
    public String getDefaultWvalue() {
        return defaultWvalue;
    }

    /**
     * Sets the default action
     * 
     * @param wid
     * @param wvalue
     */
    public void setDefaultAction(String wid, String wvalue) {
        if (defaultWid != null) {
            // A second default action replaces the first; the clash is only logged.
            Controller.debug("Two default action in the same form: " + defaultWid + " and " + wid);
        }
        defaultWid = wid;
        defaultWvalue = wvalue;
    }

    /**
     * Clears default action of the navigator
     */
    public void resetDefaultAction() {
        defaultWid = null;
        defaultWvalue = null;
    }

    /** Methods */

    /**
     * May be overridden by subclasses for initialization processing.
     */
    public void doInitialization() {
        Controller.debug("Initializing navigator.");
    }

    /**
     * May be overridden by subclasses to add destruction.
     */
    protected void internalDestroy() {
        // The part must be set because its name is logged. The navigator is then marked inactive
        // and detached, so the parent's passes no longer reach it.
        LOGGER.debug("Destroying navigator. : " + getPart().getName());
        this.setActive(false);

        if (getParentNavigator() != null) {
            getParentNavigator().childrenNavigators.remove(this);
        }
    }

    /**
     * Returns true if the component is active, false otherwise
     * 
     * @return boolean
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Sets if the component is active or not
     * 
     * @param active boolean
     */
    final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Push a screen to the stack
     * 
     * @param screen A <code>IScreen</code>.
     */
    public final void pushScreen(IScreen screen) {
        this.screenStack.push(screen);
    }

    /**
     * Clears all screens in stack.
     */
    public final void clearAllScreens() {
        for (IScreen screen : this.screenStack.toList()) {
            cleanChildrenNavigators(screen);
        }
        this.screenStack.clear();
    }

    /**
     * Clears all screens in stack, excepting the top screen.
     */
    public final void clearAllScreensExceptTopScreen() {
        IScreen firstScreen = getFirstScreen();
        // Pops until the bottom screen returned by getFirstScreen is current, so the stack ends
        // holding only that screen. An empty stack is left as is.
        while (firstScreen != null && getCurrentScreen() != firstScreen) {
            popScreen();
        }
    }

    /**
     * Pops the top screen.
     * 
     * @return A <code>IScreen</code>.
     */
    public final IScreen popScreen() {
        // A non-navigable navigator pops its parent's screen instead, so a parent must exist.
        if (!isNavigable()) {
            return getParentNavigator().popScreen();
        } else {
            if (getCurrentNavigation() != null) {
                // onExitScreen runs before the pop, while the leaving screen is still current.
                // Children linked to that screen are removed before it leaves the stack.
                getCurrentNavigation().onExitScreen();
            }
            // clear children navigators
            cleanChildrenNavigators(this.screenStack.top());
            return this.screenStack.pop();
        }
    }

    /**
     * Removes a screen from the stack and cleans its children navigators.
     * 
     * @param screen
     * @return
     */
    public final boolean removeScreen(IScreen screen) {
        // Children linked to the screen are cleaned even when the screen was not in the stack.
        boolean ret = this.screenStack.remove(screen);
        cleanChildrenNavigators(screen);
        return ret;
    }

    /**
     * Returns the top screen.
     * 
     * @return A <code>IScreen</code>.
     */
    public final IScreen getCurrentScreen() {
        return this.screenStack.top();
    }

    /**
     * Returns the first screen (the bottom of the stack).
     * 
     * @return A <code>IScreen</code>.
     */
    public final IScreen getFirstScreen() {
        // toList is ordered top first, so the bottom screen is its last element.
        List<IScreen> screenList = this.screenStack.toList();
        if (screenList.isEmpty()) {
            return null;
        }
        return screenList.get(screenList.size() - 1);
    }

    /**
     * Returns the size of the screen stack.
     * 
     * @return The number of screens in the stack.
     */
    public final int getScreenStackSize() {
        return this.screenStack.size();
    }

    public final InternalExecutionContext getExecutionContext() {
        if (getRootNavigator() != null) {
            // The root navigator's context wins; the navigator's own context is used only when
            // there is no root.
            return getRootNavigator().getExecutionContext();
        } else {
            return internalExecutionContext;
        }
    }

    /**
     * Set a new screen on the top screen.
     */
    public final IScreen setCurrentScreen(IScreen screen) {
        // Replaces the top screen: the previous top is popped, its children are removed, and the
        // new screen is pushed. The exit callback runs only for navigable navigators, and the
        // previous top is returned.
        if (isNavigable() && getCurrentNavigation() != null) {
            getCurrentNavigation().onExitScreen();
        }
        IScreen previous = this.screenStack.pop();
        cleanChildrenNavigators(previous);
        this.pushScreen(screen);
        return previous;
    }

    /**
     * Register a widget and associate a Id
     * 
     * @param widget Widget
     * @return id String
     */
    public final String registerWidget(Widget widget) {
        if (widget.getUserId() == null) {
            // Example: navigator id "N1" with the counter at 5 gives "N1VDP5". A widget that
            // already has a user id keeps it, and a later widget with the same id replaces the
            // earlier one in the map.
            widget.setUserId(this.getId() + "VDP" + this.generateId());
        }

        widgetMap.put(widget.getUserId(), widget);
        return widget.getUserId();
    }

    /**
     * Generates a unique event/widget ID in the selected Navigator scope
     * 
     * @return String unique id in selected Navigator scope
     */
    public final synchronized String generateId() {
        // Post-increment means the first id is "0". The method is synchronized so two callers
        // never receive the same number.
        return Long.toString(generatedID++);
    }

    /**
     * Generates a new transaction ID in the selected Navigator scope
     * 
     * @return String unique transaction id in selected Navigator scope
     */
    public final String generateTransactionId() {
        return Long.toString(generatedTransactionID++);
    }

    /**
     * Searches a widget to return its id.
     * 
     * @param widget Widget
     * @return String Id of the widget passed in parameter.
     */
    public final String findId(Widget widget) {
        String result = null;
        for (Map.Entry<String, Widget> entry : widgetMap.entrySet()) {
            // Widgets are matched by identity, not equals. The scan is linear and returns null
            // when the widget is not registered.
            if (entry.getValue() == widget) {
                result = entry.getKey();
                break;
            }
        }
        return result;
    }

    /**
     * A form is opened if the current part need a form or if a parent navigator is located in a form part.
     * 
     * @return
     */
    public boolean isFormOpened() {
        // A part that needs a form opens it for all descendants, which is why the check walks up
        // through the parents.
        if (getPart().isFormNeeded()) {
            return true;
        } else if (getParentNavigator() != null) {
            return getParentNavigator().isFormOpened();
        } else {
            return false;
        }
    }

    /**
     * Returns a Widget from its ID in the navigators' included widgets
     * 
     * @param id String
     * @return Widget
     */
    public final Widget getWidget(String id) {
        return widgetMap.get(id);
    }

    /**
     * Retrieve recursively a widget according to this navigator and its sub-navigators
     * 
     * @param id
     * @return
     */
    public final Widget getWidgetRecursively(String id) {
        // Own widgets are searched first, then children in the current screen depth-first. The
        // first match wins.
        Widget w = getWidget(id);
        if (w != null) {
            return w;
        } else {
            for (Navigator child : getChildrenNavigatorsInCurrentScreen()) {
                w = child.getWidgetRecursively(id);
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * This method clean all children navigators which are linked to the screen passed in parameter.
     * 
     * @param screen Screen involved in the clean action.
     */
    public void cleanChildrenNavigators(IScreen screen) {
        // A copy is iterated because removing a child may change childrenNavigators during the
        // loop.
        for (Navigator child : new ArrayList<Navigator>(this.childrenNavigators)) {
            // Navigation-persistent children are never removed here; they are trimmed down to
            // their bottom screen instead. Other children are removed only when linked to the
            // given screen, and a null screen removes none.
            if (child.isNavigationPersistent()) {
                child.clearAllScreensExceptTopScreen();
            } else if (screen != null && screen.equals(child.getPart().getParentScreen())) {
                // Removing a child requires a root navigator whose request has a session.
                Controller.removeNavigator(getRootNavigator().getExecutionContext().getRequest().getSession(), child);
            }
        }
    }

    /**
     * Processes the navigator
     * 
     * @param ec InternalExecutionContext
     * @throws IOException
     */
    public final void doProcess(IExecutionContext ec) throws IOException {
        Controller.debug("Processing request.");
        // 1- Set the navigator
        setNavigator(this);
        // The first navigation runs only for a navigable top navigator whose stack is still empty.
        // Later requests reuse the stacked screens.
        if (getCurrentScreen() == null && isNavigable() && isTopNavigator()) {
            // Must include the first navigation
            navigate(ec.getContext());
        }

        // Order matters: waiting treatments, then widget parameters, then the action named by WID,
        // then timers, then this navigator's priority-1 events. Action handlers therefore see the
        // submitted values, and events they enqueue fire before children are processed.
        try {
            // 2- Pre-process the navigator
            // - UI init
            if (!ec.isEventMode()) {
                // Waiting treatments run only on non-event requests. Event requests leave them
                // queued for the next full request.
                proceedWaitingTreatment();
            }

            // - Params
            handleParams();

            // - Repeat action
            handleAction();

            // - Timer listeners
            fireTimerEvents();

            // 3- Fire local events (high priority)
            doEvents(1);

            // 4- Process children
            // - call Form action
            for (Navigator child : getChildrenNavigatorsInCurrentScreen()) {
                // Each child's doProcess sets the thread-local navigator to itself, which is why
                // it is reset below.
                child.doProcess(ec);
            }

            // 5- Fire recursively events
            // - call Form action
            setNavigator(this);
            // Children left themselves as the current navigator, so it is reset here. Events fired
            // in this step, and any code calling getNavigator, then see this navigator.
            doEventsRecursively();

            // 6- Clear hasBeenRendered flag (will be set to true on doRender)
            setHasBeenRendered(false);

        } catch (Exception e) {
            // A FatalException propagates to the caller. Any other exception goes to processErrors
            // with logging, and doProcess returns normally, skipping the remaining steps including
            // the hasBeenRendered reset.
            if (e instanceof FatalException) {
                throw (FatalException) e;
            } else {
                processErrors(e, true);
            }
        }
    }

    /**
     * Wrapper for doRender
     * 
     * @param ec IExecutionContext
     */
    public void doRender(IExecutionContext ec) throws IOException {
        doRender(ec, null, true, true);
    }

    /**
     * 
     * @param ec
     * @throws IOException
     */
    public void doRender(IExecutionContext ec, Writer existingWriter, boolean mainPart, boolean lastPart)
            throws IOException {
        // The context must be the very instance returned by getExecutionContext, which is the root
        // navigator's when there is one. Identity is checked, not equality.
        if (ec != getExecutionContext()) {
            throw new FatalException("Bad ExecutionContext in Navigator#doProcess()");
        }

        Controller.debug("Rendering screen.");
        hasBeenRendered = true;
        hasBeenRenderedOnce = true;
        Navigator oldNavigator = getNavigator();
        setNavigator(this);
        IScreen screen = getCurrentScreen();
        // A new token is taken on every render. The form name and every event URL built after this
        // point embed it, and receiveStringParameter compares the posted TID against it.
        newToken();
        Controller.debug("Token is " + token);

        // The map is swapped for an empty one so that only widgets registered during this render
        // can be reached by the next request's handleParams and handleAction. The previous map is
        // kept aside only so it can be put back if rendering fails.
        Map<String, Widget> oldWidgetMap = widgetMap;
        widgetMap = new HashMap<String, Widget>();

        // Only a navigator with no screen falls back to this error screen. Just the first error is
        // shown, and clearErrors drops the others.
        if (screen == null && getExecutionContext().hasErrors()) {
            // Create a simple error screen to render the first error message (only for main navigator !)
            screen = new ErrorScreen(((BaseServletExecutionContext.Error) getExecutionContext().getErrors().iterator()
                    .next()).getDetail());

            // Clears all application errors after it has been displayed
            getExecutionContext().clearErrors();

            setCurrentScreen(screen);
        }

        try {
            // Render listeners are fired first, so a listener returning false suppresses rendering
            // even when a screen exists, and the branch below runs instead.
            if (fireRenderListeners() && screen != null) {

                // Timer
                if (mainPart) {

                    // AJAX UI Part and timer
                    String refreshUrl = getEventUrl(getId(), new String[]{"onTimer"});
                    long maxDelay = getTimerMaxDelay();
                    // A value of -1 from getTimerMaxDelay means neither this navigator nor its
                    // children in the current screen holds a timer listener, so no client timer is
                    // registered.
                    if (maxDelay != -1) {

                        // maxDelay is coded in seconds in part configuration file
                        // but is handled in millisecond for ajax. When maxDelay
                        // is not setted, timer is 2 hours values which is a
                        // very big value.
                        long milliTimeout = maxDelay > 0 ? maxDelay * 1000 : 2 * 3600 * 1000;

                        getRootNavigator().addRenderScriptAfterLoad(
                                "vdpAjaxTimerRegister('timer" + getId() + "', " + milliTimeout + ", '"
                                        + refreshUrl
                                        + "'); vdpAjaxTimerSetTimeout('timer" + getId() + "');");

                        // In order to unregister the timer when updating the page, we ask JavaScript to
                        // execute a callBeforePost function when the form is submitted.
                        getRootNavigator().addRenderOnceScript(
                                "callBeforePost('" + getFormName() + "',\"vdpAjaxTimerUnregister('timer" + getId()
                                        + "')\");");
                    }
                }

                // Render part
                if (existingWriter != null) {
                    screen.render(this, existingWriter, mainPart, lastPart);
                } else {
                    if (ec.isAjaxMode()) {
                        IRenderer renderer = new AjaxRenderer();
                        renderer.doRender(ec);
                    } else {
                        IRenderer renderer = new DefaultRenderer();
                        renderer.doRender(ec);
                    }
                }
            } else {
                // In included screens, execution must be done inside top
                // parent navigator
                // customContoller can be setted from embedded html template
                if (!isScreenIncluded() && ((InternalExecutionContext) ec).getCustomController() == null) {
                    IRenderer renderer = new ExternalRenderer();
                    renderer.doRender(ec);
                }
            }

            // 4- Patch for post-render event
            if (!eventQueue.isEmpty()) {
                Controller.debug("Event queue is not null after render !");
            }

        } catch (Exception e) {
            // Restoring the old map on failure keeps the widgets of the last complete render
            // addressable, because the map built by a failed render is only partial.
            widgetMap = oldWidgetMap;
            throw new IOException(e);
        } finally {
            // Restores the navigator that was current before this render, so the navigator that
            // triggered a nested render is current again afterwards.
            setNavigator(oldNavigator);
        }
    }

    /**
     * Regenerate a new transaction ID (token)
     */
    public void newToken() {
        this.token = generateTransactionId();
    }

    /**
     * Return the last generated (most recent) transaction ID/token
     * 
     * @return String
     */
    public final String getTransactionId() {
        return this.token;
    }

    /**
     * Get the current Navigator form name. Defined to XHTML/XUL <form> name parameter.
     * 
     * @return String
     */
    public final String getFormName() {
        // Delegation climbs while the parent sits inside an opened form, so all navigators in one
        // form share the name of the outermost navigator needing it. Example: id "N1" with token
        // "7" gives "FRM_N1_7", and the name changes with every render.
        if (getParentNavigator() != null && getParentNavigator().isFormOpened()) {
            return getParentNavigator().getFormName();
        } else {
            return "FRM_" + getId() + "_" + getTransactionId();
        }
    }

    /**
     * ParamsHandler implementation
     */

    /**
     * For each widget which is registered in the navigator, call the handleParams() method which is responsible of
     * doing stuff according its current user input parameters.
     */
    public final void handleParams() {
        if (widgetMap != null && widgetMap.size() > 0) {
            Iterator iter = widgetMap.values().iterator();
            while (iter.hasNext()) {
                Widget widget = (Widget) iter.next();
                if (widget != null) {
                    widget.handleParams(this);
                }
            }
        }
    }

    /**
     * Creates a HTML link in javascript to an execution action
     * 
     * @param widgetId String
     * @param parameters String[]
     */
    public String getEventUrl(String widgetId, String[] parameters) {
        // Example: "action?SCOPEID=s&NID=N1&TID=7&NMODE=EVENT&WID=w&WVALUE=a&WVALUE=b". Each
        // parameter becomes a separate WVALUE, which handleAction reads back as one array.
        StringBuffer url = new StringBuffer(300);
        url.append(this.getExecutionContext().getResponse().encodeURL(this.getExecutionContext().getActionURL()));
        url.append("?SCOPEID=");
        String scopeid = this.getExecutionContext().getRequest().getScope();
        url.append(HTMLUtils.URLParamEscape(scopeid));
        url.append("&NID=");
        url.append(HTMLUtils.URLParamEscape(this.getId()));
        url.append("&TID=");
        // The URL embeds the current token, so a URL built before newToken in a render carries the
        // previous one.
        url.append(HTMLUtils.URLParamEscape(this.getTransactionId()));
        url.append("&NMODE=EVENT&WID=");
        url.append(HTMLUtils.URLParamEscape(widgetId));
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                url.append("&WVALUE=");
                url.append(HTMLUtils.URLParamEscape(parameters[i]));
            }
        }
        return url.toString();
    }

    /**
     * Creates a HTML link in javascript to a popup recipient url
     * 
     * @param url String
     * @return String
     */
    public String generatePopupUrl(String url) {
        return generatePopupUrl(url, null);
    }

    public String generatePopupUrl(String url, String name) {
        return generatePopupUrl(url, 896, 704, true, true,
                false, false, name);
    }

    public String generatePopupUrl(String url, String name, int width, int height) {
        return generatePopupUrl(url, width, height, true, true, false, false, name);
    }

    public String generatePopupUrl(String url, int width, int height, boolean resizeable, boolean scrollbars,
            boolean status, boolean toolbar, String name) {
        // A url already starting with "javascript" is returned unchanged, and the size and options
        // are not applied.
        if (url != null && url.startsWith("javascript")) {
            return url;
        }

        // For container type 4 the callback is appended with "&", so url is expected to already
        // carry a query string.
        if (this.getContainerType() == 4) {
            url += "&" + JSCALLBACK_PARAMETER + "=closeAndRefresh";
        }
        // Example: url "u", 896 by 704, resizeable with scrollbars, name "w" give
        // "javascript:popup('u',896 ,704, 1, 1, 0, 0,'','w');".
        return "javascript:popup('" + url + "'," + width + " ," + height + ", " + (resizeable ? "1" : "0") + ", "
                + (scrollbars ? "1" : "0") + ", " + (status ? "1" : "0") + ", " + (toolbar ? "1" : "0")
                + (StringUtils.isNotEmpty(name) ? ",'','" + name + "'" : "") + ");";
    }

    /**
     * Analyzes the parameters passed in request to find the action to execute.
     */
    public final void handleAction() {

        // A WID equal to this navigator's id triggers a navigator action. Any other id is looked
        // up only in this navigator's own widget map, and unknown or empty ids are ignored.
        String actionWidgetId = this.getExecutionContext().getRequest().getParameter("WID");
        String[] parameters = this.getExecutionContext().getRequest().getParameters("WVALUE");

        // Requested action is for the navigator itself
        if (StringUtils.equals(actionWidgetId, this.getId())) {
            // Next thread handling internal navigator action
            handleNavigatorAction(parameters);
        }
        // Requested action is for another registered widget)
        else if (StringUtils.isNotEmpty(actionWidgetId)) {
            Widget actionWidget = getWidget(actionWidgetId);
            if (actionWidget != null) {
                actionWidget.handleAction(this, parameters);
            }
        }
    }

    /**
     * Internal Navigator action handling provides :
     * <ul>
     * <li>Navigator refresh: <code>refresh</code>.</li>
     * <li>Browser history: <code>history</code>.</li>
     * <li>Navigator timer: <code>onTimer</code>.</li>
     * </ul>
     * 
     * @param parameters
     */
    private final void handleNavigatorAction(String[] parameters) {
        // Only the first WVALUE selects the action. Unknown values and missing parameters do
        // nothing.
        if (parameters != null && parameters.length > 0) {
            if ("refresh".equals(parameters[0])) {
                // Navigator refresh
                refresh();
            } else if ("history".equals(parameters[0])) {
                handleHistoryAction();
            } else if ("onTimer".equals(parameters[0])) {
                handleOnTimerAction();
            }
        }
    }

    private final void handleOnTimerAction() {
        // A timer poll replaces the root navigator's renderer for this request with an
        // EmptyRenderer.
        getRootNavigator().setCurrentRenderer(new EmptyRenderer());
    }

    /**
     * Refresh all recursive parts
     */
    public final void refresh() {
        // Recursive refresh
        Navigator oldNavigator = getNavigator();
        // The current navigator is switched to this one while its root widget and children
        // refresh. It is restored in finally, also when a refresh throws.
        try {
            setNavigator(this);
            if (getCurrentScreen() != null && getCurrentScreen().getRootWidget() != null) {
                getCurrentScreen().getRootWidget().refresh();
            }

            for (Navigator child : getChildrenNavigatorsInCurrentScreen()) {
                child.refresh();
            }
        } finally {
            setNavigator(oldNavigator);
        }
    }

    /**
     * Navigation action handling.
     */
    private final void handleHistoryAction() {
        String hash = getExecutionContext().getRequest().getParameter("HASH");

        // Screen navigation
        if (!StringUtils.isEmpty(hash) && hash.startsWith("#screen")) {
            try {
                if (isLoginScreen()) {
                    // Avoids showing the login screen again when the user presses the Back button after logging in.
                    return;
                }

                NavigateContext navigateContext = new NavigateContext();
                ServletUtils.parseQueryString(hash, navigateContext);
                // The "#screen" entry carries only the screen hash code and must not reach the
                // navigation context as a parameter.
                navigateContext.removeParameter("#screen");

                // If a stacked screen already carries this exact hash, screens are popped until it
                // is on top. Otherwise the context parsed from the hash is opened anew.
                boolean screenExists = false;
                for (IScreen screen : screenStack.toList()) {
                    if (hash.equals(screen.getScreenDirectLocationHash())) {
                        screenExists = true;
                        break;
                    }
                }

                // Retrieve previous navigation
                if (screenExists == true) {
                    // Should clean all screen up to navigation.
                    while (getCurrentScreen() != null && !hash.equals(getCurrentScreen().getScreenDirectLocationHash())) {
                        popScreen();
                    }
                    // Returning from a child navigation (list for instance)
                    // back to its parent
                } else {
                    // A "#screen.navigate" hash was produced for a navigate context and is
                    // replayed through navigate. Plain "#screen" hashes are replayed through
                    // forward.
                    if (navigateContext.getParameterString("#screen.navigate") != null) {
                        navigateContext.removeParameter("#screen.navigate");
                        navigate(navigateContext);
                    } else {
                        forward(navigateContext);
                    }
                }
            } catch (Exception e) {
                // Any failure while restoring the history state, including one from navigate or
                // forward, surfaces as a VDocException.
                throw new VDocException("Cannot handle browser history", e);
            }
        }
    }

    private boolean isLoginScreen() {
        if (getCurrentNavigation() != null && getCurrentNavigation().getContext() != null) {
            INavigateContext currentCtx = getCurrentNavigation().getContext();

            // The login screen is recognised only by the navigation's class "EzsSecurity" together
            // with method "authenticationForm".
            if ("EzsSecurity".equals(currentCtx.getClassName())
                    && "authenticationForm".equals(currentCtx.getMethodName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fires all events in the queue (sent since the relative Navigator) Includes Cycles in case other event are sent
     * during the call Also includes MAX_NB_OF_EVENTS limitation to avoid loops. Must throw a FatalException if too many
     * events.
     * 
     * @return true if at least one event has been dispatched
     */
    public final boolean doEvents() {
        boolean hasEvents = false;

        // Both priorities are drained repeatedly because firing an event may enqueue new ones in
        // either queue. The loop ends only when the queue is empty.
        while (eventQueue.size() > 0) {
            hasEvents = true;

            // Common priority
            doEvents(1);

            // Low priority events queue
            doEvents(2);
        }

        return hasEvents;
    }

    /**
     * Fires events from a specified queue in the queue (sent since the relative Navigator) Includes Cycles in case
     * other event are sent during the call Also includes MAX_NB_OF_EVENTS limitation to avoid loops. Must throw a
     * FatalException if too many events.
     * 
     * @param priority int
     * @return true if at least one event has been dispatched
     */
    public final boolean doEvents(int priority) {
        boolean hasEvents = false;
        int count = 0;
        // The counter is per call. With MAX_NB_OF_EVENTS at 100, 100 events fire and the 101st
        // dequeued one throws FatalException without firing. Events enqueued at the same priority
        // by fired events are picked up by this same loop.
        EnqueuedEvent event = eventQueue.dequeue(priority);
        while (event != null) {

            // Counter incrementation
            count = count + 1;
            hasEvents = true;

            if (count > Application.MAX_NB_OF_EVENTS) {
                throw new FatalException("There is more events to process than the configured system limit : "
                        + Application.MAX_NB_OF_EVENTS);
            }

            event.fire();
            event = eventQueue.dequeue(priority);
        }
        return hasEvents;
    }

    /**
     * Fires all events recursively in the Views sent before includes Cycles in Hierarchial order : parents events are
     * fired first, then children ones Does not include MAX_NB_OF_EVENTS limitation to avoid loops. (done in doEvents())
     * 
     * @return true if at least one event has been dispatched
     */
    public boolean doEventsRecursively() {
        boolean hasEvents = false;
        boolean keepEvents = true;
        // One pass fires this navigator's priority-1 events, then each child's events recursively,
        // then this navigator's priority-2 events. Passes repeat until one fires nothing. The
        // event limit applies per doEvents call, not across passes.
        while (keepEvents) {
            keepEvents = false;
            // fire current Navigator View events first
            if (doEvents(1)) {
                keepEvents = true;
            }

            // fire children events then
            for (Navigator child : getChildrenNavigatorsInCurrentScreen()) {
                if (child.doEventsRecursively()) {
                    keepEvents = true;
                }
            }

            // fire current Navigator low priority events at the end
            if (doEvents(2)) {
                keepEvents = true;
            }

            if (keepEvents) {
                hasEvents = true;
            }
        }
        return hasEvents;
    }

    /**
     * Appends an event to the Navigator event queue
     * 
     * @param event EnqueuedEvent
     */
    public void enqueue(EnqueuedEvent event) {
        // When enqueueing is denied, the event is dropped without notice, not deferred.
        if (allowEnqueueEvents) {
            eventQueue.enqueue(event);
        }
    }

    /**
     * Appends an event passed in parameter in the event queue through its secondary enqueue method.
     * 
     * @param event EnqueuedEvent
     */
    public void enqueue2(EnqueuedEvent event) {
        if (allowEnqueueEvents) {
            eventQueue.enqueue2(event);
        }
    }

    /**
     * Authorizes the addition of EnqueueEvent in the navigator
     */
    public void allowEnqueue() {
        allowEnqueueEvents = true;
    }

    /**
     * Denies the addition of EnqueueEvent in the navigator
     */
    public void denyEnqueue() {
        allowEnqueueEvents = false;
    }

    public static void setNavigator(Navigator navigator) {
        NAVIGATOR.set(navigator);
    }

    public Navigator getParentNavigator() {
        return parentNavigator;
    }

    /**
     * Check whether this navigator is one of children of parentNavigator.
     * 
     * @param parentNavigator
     * @return
     */
    public boolean isChildOf(Navigator parentNavigator) {
        Navigator parent = getParentNavigator();
        while (parent != null) {
            // Any ancestor matches, compared through equals on the uuid. The navigator itself does
            // not count.
            if (parent.equals(parentNavigator)) {
                return true;
            }
            parent = parent.getParentNavigator();
        }
        return false;
    }

    /**
     * Check if the id passed in parameter matches one of : - The navigator id -> true if matches - Recursively the
     * parent navigators -> true if matches - The direct children navigators -> true if matches
     * 
     * @return
     */
    public boolean isRelatedNavigator(String id) {
        // Matches this navigator, any ancestor, and direct children in every screen, but not
        // deeper descendants.
        if (StringUtils.equals(this.getId(), id)) {
            return true;
        }
        Navigator parent = getParentNavigator();
        while (parent != null) {
            if (StringUtils.equals(parent.getId(), id)) {
                return true;
            }
            parent = parent.getParentNavigator();
        }
        for (Navigator child : this.childrenNavigators) {
            if (StringUtils.equals(child.getId(), id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieve the first ascendant navigator (this or a parent) who can navigate.
     * 
     * @return
     */
    public Navigator getNavigableNavigator() {
        if (isNavigable()) {
            return this;
        }
        // Walks up until a navigable navigator is found, so a non-navigable navigator must have a
        // parent.
        return getParentNavigator().getNavigableNavigator();
    }

    /**
     * Returns the Navigator currently being processed
     * 
     * @return Returns the Navigator currently being processed
     */
    public static Navigator getNavigator() {
        return NAVIGATOR.get();
    }

    public EventQueue getEventQueue() {
        return eventQueue;
    }

    public abstract void buildScreen();

    public abstract void build(NavigateContext context);

    /**
     * @deprecated should use {@link TransactionHelper}
     */
    @Deprecated
    public ReportCollector beginTransaction() {
        TransactionHelper.beginTransaction();
        return new ReportCollector();
    }

    /**
     * @deprecated should use {@link TransactionHelper}
     */
    @Deprecated
    public void commitTransaction() {
        TransactionHelper.commitTransaction();

    }

    /**
     * @deprecated should use {@link TransactionHelper}
     */
    @Deprecated
    public void rollbackTransaction() {
        TransactionHelper.rollbackTransaction();
    }

    /**
     * @deprecated should call TransactionHelper directly
     */
    @Deprecated
    public boolean isTransactionStarted() {
        return TransactionHelper.isTransactionActive();
    }

    public abstract boolean processErrors(Throwable t);

    public abstract boolean processErrors(Throwable t, boolean logIt);

    public abstract boolean processErrors(Throwable t, String message);

    public abstract boolean processErrors(Throwable t, String message, boolean logIt);

    public abstract boolean processErrors(ReportCollector collector);

    public abstract boolean processErrors(ReportCollector collector, boolean logIt);

    public abstract boolean processErrors(ReportCollector collector, Throwable t);

    public abstract boolean processErrors(ReportCollector collector, Throwable t, boolean logIt);

    public abstract boolean processErrors(ReportCollector collector, Throwable t, String message);

    public abstract boolean processErrors(ReportCollector collector, Throwable t, String message, boolean logIt);

    public abstract boolean processErrors(String messageId, String className, boolean isWarning);

    public abstract void navigate(INavigateContext newContext);

    /**
     * Open a new part (no creation of a new screen, just a replacement of the last screen)
     * 
     * @param newContext The navigation context of the part to jump to.
     */
    public abstract IScreen forward(INavigateContext newContext);

    /**
     * Open a new part
     * 
     * @param context
     * @param newScreen boolean : indicates if a new sreeen need to be created. If not, the new content is displayed on
     *            the current screen. This can be usefull when using JS to refresh the screen.
     * @return IScreen : the current or the new screen.
     */
    public abstract IScreen forward(INavigateContext context, boolean newScreen);

    /**
     * Returns the current navigation.
     */
    public abstract INavigationListenerImpl getCurrentNavigation();

    /**
     * @deprecated use {@link RootNavigator#showAlertBox(String message)}
     */
    @Deprecated
    public void showAlertBox(String msg) {
        getRootNavigator().showAlertBox(msg);
    }

    /**
     * @deprecated use {@link RootNavigator#showAlertBox(String,AlertBoxListener)}
     */
    @Deprecated
    public void showAlertBox(String msg, AlertBoxListener listener) {
        getRootNavigator().showAlertBox(msg, listener);
    }

    /**
     * @deprecated use {@link RootNavigator#showConfirmBox(String,ConfirmBoxListener)}
     */
    @Deprecated
    public CtlConfirmBox showConfirmBox(String msg, ConfirmBoxListener listener) {
        return getRootNavigator().showConfirmBox(msg, listener);
    }

    /**
     * @deprecated use {@link RootNavigator#showPopup(String)}
     */
    @Deprecated
    public void showPopup(String url) {
        getRootNavigator().showPopup(url);
    }

    /**
     * @deprecated use {@link RootNavigator#showPopup(String,String)}
     */
    @Deprecated
    public void showPopup(String url, String options) {
        getRootNavigator().showPopup(url, options);
    }

    /**
     * @deprecated use {@link RootNavigator#locationReload()}
     */
    @Deprecated
    public void locationReload() {
        getRootNavigator().locationReload();
    }

    /**
     * Before generating the direct URL, we have to check if all the targeting configuration is existing and if the
     * parameters map is correct
     * 
     * @param context
     * @return
     */
    public boolean canGenerateDirectUrl(INavigateContext context) {
        // Iframe parts can't generate direct url as the part does not exist in a individual
        // controller context.
        if (isScreenIncluded()) {
            return false;
        }

        if (context.getClassName() == null) {
            return false;
        }

        for (Object value : context.getParameterMap().values()) {

            // Only String, String[], IStorageKey and Number values can be written into the query
            // string. Any other type, or a null value, prevents a direct URL.
            if (!(value instanceof String) && !(value instanceof String[]) && !(value instanceof IStorageKey) && !(value instanceof Number)) {
                return false;
            }

            // A String longer than 30 characters also prevents a direct URL. A value of exactly 30
            // characters is still accepted.
            if (value instanceof String && ((String) value).length() > 30) {
                return false;
            }

            // Only the first element of a String[] is checked, matching
            // generateDirectUrlQueryString, which writes only that element.
            if (value instanceof String[] && ((String[]) value).length > 0) {
                String firstValue = ((String[]) value)[0];
                if (firstValue != null && firstValue.length() > 30) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Generates a direct URL for a given INavigateContext
     * 
     * @param context
     * @return
     */
    public String generateDirectUrl(INavigateContext context) {
        return generateDirectUrl(this.getExecutionContext().getActionURL(), context);
    }

    public String generateDirectUrl(String actionUrl, INavigateContext context) {
        return actionUrl + "?" + generateDirectUrlQueryString(context);
    }

    /**
     * Generates a direct URL (well-formed query string) for a given INavigateContext
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public String generateDirectUrlQueryString(INavigateContext context) {
        // Example: class "C", method "m", object "o" and parameter id = "a b" give
        // "class=C&method=m&object=o&id=a+b". Class, method, object and keys are written
        // unencoded; only String and String[] values are URL-encoded.
        String queryString = "class=" + context.getClassName() + "&method=" + context.getMethodName();
        if (StringUtils.isNotEmpty(context.getObjectName())) {
            queryString += "&object=" + context.getObjectName();
        }
        
        for (Map.Entry<String, Object> paramEntry : context.getParameterMap().entrySet()) {
            String value = null;

            // Don't store container.type into navigation context.
            if (CONTAINER_TYPE.equals(paramEntry.getKey())) {
                continue;
            }

            try {
                // A String value survives the next branch, because it is neither a String[] nor an
                // IStorageKey or Number, so value is not overwritten.
                if (paramEntry.getValue() instanceof String && StringUtils.isNotEmpty(((String) paramEntry.getValue()))) {
                    value = URLEncoder.encode(((String) paramEntry.getValue()), "UTF-8");
                }
                if (paramEntry.getValue() instanceof String[]) {
                    String[] array = (String[]) paramEntry.getValue();
                    if (array.length > 0 && StringUtils.isNotEmpty(array[0])) {
                        value = URLEncoder.encode(array[0], "UTF-8");
                    }
                } else if (paramEntry.getValue() instanceof IStorageKey || paramEntry.getValue() instanceof Number) {
                    value = paramEntry.getValue().toString();
                }
            } catch (UnsupportedEncodingException e) {
                // Do nothing, the parameter is skipped
            }

            // Null or empty values are left out entirely, including empty arrays and arrays whose
            // first element is empty.
            if (StringUtils.isNotEmpty(value)) {
                queryString += "&" + paramEntry.getKey().toString() + "=" + value;
            }
        }
        return queryString;
    }

    /**
     * Update the screen directLocationhash according to the curretn screen and context.
     * 
     * @param screen
     * @param context
     * @param navigate A screen navigation context (true) or a classic screen navigation (false).
     */
    protected void generateScreenDirectLocationHash(Screen screen, INavigateContext context, boolean navigate) {
        if (canGenerateDirectUrl(context)) {
            // A HASH posted with the request is reused verbatim, so a screen rebuilt from browser
            // history keeps the hash the browser already holds.
            if (this.getExecutionContext().getRequest().getParameter("HASH") != null) {
                screen.setScreenDirectLocationHash(this.getExecutionContext().getRequest().getParameter("HASH"));
            } else {
                // Example: "#screen=12345&class=C&method=m&id=7", or "#screen.navigate=12345&..."
                // for a navigate context. handleHistoryAction later matches these strings exactly.
                screen.setScreenDirectLocationHash("#" + (navigate == true ? "screen.navigate" : "screen") + "="
                        + screen.hashCode() + "&" + generateDirectUrlQueryString(context));
            }
        }
    }

    // ************** Timers **************

    /**
     * Add a timer listener
     * 
     * @param listener TimerListener
     */
    public void addTimerListener(TimerListener listener) {
        if (listener != null) {

            // init lastTimer if q 1st listener is added
            if (this.timerListeners.size() == 0) {
                // lastTimer is reset when the first listener arrives, so the first delta counts
                // from registration rather than from an older firing.
                this.lastTimer = System.currentTimeMillis();
            }
            this.timerListeners.add(listener);
        }
    }

    /**
     * Remove a timer listener
     * 
     * @param listener TimerListener
     */
    public void removeTimerListener(TimerListener listener) {
        if (listener != null) {
            this.timerListeners.remove(listener);
        }
    }

    /**
     * Fire timer events (internal use only)
     */
    protected void fireTimerEvents() {
        if (this.timerListeners.size() > 0) {
            long newTime = System.currentTimeMillis();
            // Example: a last firing at 10000 ms and now at 13500 ms pass a delta of 3500 to every
            // listener.
            long delta = newTime - this.lastTimer;

            Iterator it = this.timerListeners.iterator();
            while (it.hasNext()) {
                TimerListener listener = (TimerListener) it.next();
                boolean ret = listener.onTimer(delta);
                // A listener returning false is removed through the iterator. lastTimer advances
                // even when every listener has been removed.
                if (ret == false) {
                    it.remove();
                }
            }

            this.lastTimer = newTime;
        }
    }

    /**
     * Returns the smallest max delay of the TimerListeners of this navigator and of its children in the current screen,
     * used to setup the timer for reloading this navigator. <code>-1</code> means no active timer.
     * 
     * @return long
     */
    protected long getTimerMaxDelay() {
        // Example: own listeners with delays 60 and 30 give 30. The first own listener is taken
        // whatever it returns, and among own listeners a 0 is kept over any positive delay.
        long maxDelay = -1; // timer not active by default
        for (TimerListener timerListener : this.timerListeners) {
            long delay = timerListener.getTimerMaxDelay();
            if (maxDelay != -1 && delay >= maxDelay) {
                continue;
            }
            maxDelay = delay;
        }

        for (Navigator navigator : getChildrenNavigatorsInCurrentScreen()) {
            long childDelay = navigator.getTimerMaxDelay();
            // Once a value is held, children returning 0 or -1 are skipped, so a child at 10
            // lowers 30 to 10. With no own listener, the first child's value is taken as is, even
            // -1.
            if (maxDelay != -1 && (childDelay <= 0 || childDelay >= maxDelay)) {
                continue;
            }
            maxDelay = childDelay;
        }
        return maxDelay;
    }

    // ************** StringRecipient interface **************
    /* see interface */
    public StringRecipient findStringRecipient(String name) throws IOException {
        // USEAJAX, TID and NMODE are consumed by the navigator itself. Any other name is routed to
        // the widget with that id, searched through children in the current screen, and is
        // discarded when none is found.
        if (!"USEAJAX".equals(name) && !"TID".equals(name)
                && !"NMODE".equals(name)) {
            Widget widget = getWidgetRecursively(name);
            if (widget != null) {
                return widget.findStringRecipient(name);
            }
            return null;
        } else {
            return this;
        }
    }

    /* see interface */
    public FileRecipient findFileRecipient(String name, String origName) throws IOException {
        Widget widget = getWidgetRecursively(name);
        if (widget != null) {
            return widget.findFileRecipient(name, origName);
        }
        return null;
    }

    /* see interface */
    public XmlRecipient findXmlRecipient() throws IOException {
        /* not used (Navigator as no xml paameters) */
        return null;
    }

    /* see interface */
    public long getMaxStringParamSize() {
        // 1 KiloByte is max size allowed
        return 1024;
    }

    /**
     * When request has parameters dedicated to the Navigator, well-formed values are taken into account and others are
     * silently ignored
     * 
     * @param errorCode int
     * @param name String
     * @param value String
     */
    public void receiveStringParameter(int errorCode, String name, String value) {

        // USEAJAX=true switches the root navigator's context to AJAX mode. Throughout this method,
        // parameters with a non-zero errorCode are ignored.
        if ("USEAJAX".equals(name) && errorCode == 0 && "true".equals(value)) {
            this.getRootNavigator().getExecutionContext().setAjaxMode(true);
        }

        if (!"NMODE".equals(name) || errorCode != 0) {
            // A posted TID that differs from the token issued at the last render clears the
            // request's child handler.
            if ("TID".equals(name) && errorCode == 0 && value != null
                    && !value.equals(this.token)) {
                // special behavior if request is not TID compatible:
                // clear the child handler of the request
                this.getExecutionContext().getRequest().setChildHandler(null);
            }
        } else if ("EVENT".equals(value)) {
            // NMODE=EVENT marks the request as an event request, which makes doProcess skip
            // waiting treatments.
            this.getExecutionContext().setEventMode(true);
        }
    }

    /**
     * Sets the current renderer in order to render the specified throwable as an AJAX error.
     * 
     * @param throwable A <code>Throwable</code> to render.
     */
    public void doRenderAjaxError(Throwable throwable) {

        // This renderer runs later, when the root navigator renders, using the throwable captured
        // from this call.
        getRootNavigator().setCurrentRenderer(new IRenderer() {
            public void doRender(IExecutionContext ec) throws IOException {
                doRenderAjaxError(ec, null, throwable);
            }
        });
    }

    /**
     * Renders an AJAX-compliant response Xml error file content to the output stream of the specified ExecutionContext.
     * 
     * @param throwable Throwable
     */
    public void doRenderAjaxError(IExecutionContext ec, OutputStream outputStream, Throwable throwable) {
        try {
            if (outputStream == null) {
                outputStream = ec.getResponse().getOutputStream();
            }
            // 1- Render response Xml headers
            ec.getResponse().setContentType("text/xml; charset=utf-8");
            HTTPUtils.setNoCacheResponseHeaders(ec.getRequest().getNativeRequest(),
                    ec.getResponse().getNativeResponse());

            // The body is "<root><error>message</error></root>" with the message HTML-escaped. It
            // is written as UTF-8 to match the declared content type.
            String response = "<root>";
            response += "<error>" + HTMLUtils.getHTMLString(getLocalizedError(throwable)) + "</error>";
            response += "</root>";
            outputStream.write(response.getBytes(Charset.forName("UTF-8")));

        } catch (Exception e) {
            throw new VDocException(e);
        } finally {
            // The stream is closed in every case, including the response output stream fetched
            // above.
            StreamUtils.CloseSafe(outputStream);
        }
    }

    /**
     * Renders a non-ajax response error view
     * 
     * @param ec InternalExecutionContext
     * @param throwable Throwable
     * @throws IOException
     */
    public void doRenderError(IExecutionContext ec, Throwable throwable) throws IOException {
        // 1- Render response HTML headers
        ec.getResponse().setContentType("text/html; charset=utf-8");
        HTTPUtils.setNoCacheResponseHeaders(ec.getRequest().getNativeRequest(),
                ec.getResponse().getNativeResponse());

        // 2- Render response Html content
        // Small HTML content which does not handle localization.
        PrintWriter writer = ec.getResponse().getWriter();
        writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
        writer.write("<HTML>\r\n");
        writer.write("  <HEAD>\r\n");
        writer.write("    <META http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\r\n");
        writer.write("    <TITLE>Error</TITLE>\r\n");
        writer.write("    <STYLE type=\"text/css\">\r\n");
        writer.write("    <!--\r\n");
        writer.write("      BODY, TABLE { font-family: Tahoma; font-size: 9pt; }\r\n");
        writer.write("      .dh1 { font-size: 12pt; font-weight: bold; }\r\n");
        writer.write("    //-->\r\n");
        writer.write("    </STYLE>\r\n");
        writer.write("  </HEAD>\r\n");
        writer.write("  <BODY>\r\n");
        // Both the heading and the stack trace are HTML-escaped before being written.
        writer.write("    <DIV class=\"dh1\">Error : " + HTMLUtils.getHTMLString(throwable.toString()) + "</DIV>\r\n");
        writer.write("    <BR />\r\n");
        writer.write(HTMLUtils.getHTMLString(ExceptionUtils.getStackTrace(throwable)));
        writer.write("    <BR />\r\n");
        writer.write("    <BR />\r\n");
        writer.write("  </BODY>\r\n");
        writer.write("</HTML>\r\n");
    }

    /**
     * Adds a treatment to proceed on the next non-event process.
     */
    public void addWaitingTreatment(IWaitingTreatment treatment) {
        if (this.waitingTreatments == null) {
            this.waitingTreatments = new ArrayList();
        }
        this.waitingTreatments.add(treatment);
    }

    /**
     * Proceeds each waiting treatment, then clears them.
     */
    public void proceedWaitingTreatment() {

        if (this.waitingTreatments != null) {
            // The size is re-read on each iteration, so treatments added while proceeding also run
            // in this pass. The list is then discarded.
            for (int i = 0; i < this.waitingTreatments.size(); i++) {
                ((IWaitingTreatment) this.waitingTreatments.get(i)).proceed(this);
            }
            this.waitingTreatments = null;
        }
    }

    /**
     * Checks if the current navigator is top navigator of the request
     * 
     * @return boolean
     */
    public boolean isTopNavigator() {
        return this == getRootNavigator().getTopNavigator();
    }

    /**
     * Return screen element based on INavigationContext
     * 
     * @param context
     * @return
     */
    public abstract Element getScreenElement(INavigateContext context);

    /**
     * Whether this navigator is a top container, i.e. a navigable navigator which is not a light-box and whose screen
     * is not included in a parent screen (or which is a top iframe navigator).
     * 
     * @return boolean
     */
    public boolean isTopContainer() {
        // Not navigable is not a top container
        if (!isNavigable()) {
            return false;
        }

        // A light-box is not a top container
        if (isLightBox()) {
            return false;
        }

        // If it's a top Iframe, it's a top container
        if (isIframe() && isTopNavigator()) {
            return true;
        }

        // A top iframe navigator was accepted above, even though its container type makes
        // isScreenIncluded return true.
        return !isScreenIncluded();
    }

    /**
     * Wgether the screen is included witin a parent screen or if it's single.
     * 
     * @return
     */
    public boolean isScreenIncluded() {

        // A non-navigable navigator answers for its parent, so a parent must exist.
        if (!isNavigable()) {
            // If the navigator is not navigable, can't figure out whether it's
            // included
            // or not, search from parent
            return getParentNavigator().isScreenIncluded();
        } else if (isLightBox()) {
            // For a lightBox screen is not included, to avoid any impact on the top navigator screen.
            return false;
        } else {
            // A non-top navigator is always included; a top navigator is included only for embedded
            // container types (portlets and iframes)
            return !isTopNavigator() || getContainerType() == 1
                    || getContainerType() == 3
                    || getContainerType() == 5
                    || getContainerType() == 2
                    || getContainerType() == 7
                    || getContainerType() == 4;
        }
    }

    /**
     * Whether the current container is an iframe.
     * 
     * @return
     */
    public boolean isIframe() {
        // Container types 4, 5 and 7 count as iframe. Type 4 also adds the jscallback parameter in
        // generatePopupUrl.
        return getContainerType() == 4
                || getContainerType() == 5
                || getContainerType() == 7;
    }

    /**
     * Whether the navigator concerns a lightbox or not.
     * 
     * @return
     */
    public boolean isLightBox() {
        // A lightbox is recognised only by a part named exactly "lightbox", so the part must be
        // set.
        return getPart().getName().equals("lightbox");
    }

    public boolean isMobile() {
        return getContainerType() == 9;
    }

    /**
     * Returns a context associated with the user
     * 
     * @return Returns a context associated with the user
     */
    @Deprecated
    public IContext getContext() {
        return getRootNavigator().getContext();
    }

    /**
     * Returns a context associated with the user
     * 
     * @param type type of returns context
     * @return Returns a context associated with the user
     */
    @Deprecated
    public IContext getContext(int type) {
        return getRootNavigator().getContext(type);
    }

    /**
     * Returns a context associated with a combinaison of flags. Cf. List an flags avaliable in IContext
     * 
     * @param flags flags of returns context
     * @return Returns a context associated with the user
     */
    @Deprecated
    public IContext getContextByFlag(int... flags) {
        return getRootNavigator().getContextByFlag(flags);
    }

    /**
     * Returns logged on user
     * 
     * @return Returns logged on user
     */
    @Deprecated
    public User getLoggedOnUser() {
        return getRootNavigator().getLoggedOnUser();
    }

    /**
     * Returns the IFormatService associated with this navigator
     * 
     * @return Returns the IFormatService associated with this navigator
     */
    @Deprecated
    public IFormatService getUserFormat() {
        return getRootNavigator().getUserFormat();
    }

    /**
     * Returns the applicationFormat
     * 
     * @return applicationFormat
     */
    @Deprecated
    public IFormatService getApplicationFormat() {
        return getExecutionContext().getUserFormat();
    }

    /**
     * Encode a relative URL into an absolute URL including a Session ID.
     * 
     * @param url String
     * @return String
     */
    @Deprecated
    public String encodeURL(String url) {
        return getRootNavigator().encodeURL(url);
    }

    /**
     * Second method to encode the full request url.
     * 
     * @return
     */
    @Deprecated
    public String encodeURL() {
        return getRootNavigator().encodeURL();
    }

    /**
     * Return the current application descriptor.
     * 
     * @return a Application object corresponding to the URL.
     */
    @Deprecated
    public Application getApplication() {
        return getRootNavigator().getApplication();
    }

    /**
     * Sets the current renderer.
     * 
     * @param renderer
     */
    @Deprecated
    public void setCurrentRenderer(IRenderer renderer) {
        getRootNavigator().setCurrentRenderer(renderer);
    }

    /**
     * Adds HTML code to render for the next navigation only.
     * 
     * @param htmlCode String
     */
    @Deprecated
    public void addRenderOnceHtml(String htmlCode) {
        getRootNavigator().addRenderOnceHtml(htmlCode);
    }

    /**
     * Adds an render listener for the next navigation only.
     * 
     * @param renderOnce IWritable
     */
    @Deprecated
    public void addRenderOnce(IWritable renderOnce) {
        getRootNavigator().addRenderOnce(renderOnce);
    }

    /**
     * Adds an UID name to the render listener HashTable.
     * 
     * @param uidName String
     * @return boolean
     */
    @Deprecated
    public boolean addRenderOnceName(String uidName) {
        return getRootNavigator().addRenderOnceName(uidName);
    }

    /**
     * Adds script to render later.
     * 
     * @param script String
     */
    @Deprecated
    public void addRenderOnceScript(String uidName, String script) {
        getRootNavigator().addRenderOnceScript(uidName, script);
    }

    /**
     * Adds script to render later.
     * 
     * @param script String
     */
    @Deprecated
    public void addRenderOnceScript(String script) {
        getRootNavigator().addRenderOnceScript(script);
    }

    /**
     * Get the optional CSS class for the form tag.
     * 
     * @return
     */
    public String getCssClass() {
        return cssClass;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public String getScrollableCssClass() {
        return scrollableCssClass;
    }

    public void setScrollableCssClass(String scrollableCssClass) {
        this.scrollableCssClass = scrollableCssClass;
    }

    public String getScrollableIdElement() {
        return scrollableIdElement;
    }

    public void setScrollableIdElement(String scrollableIdElement) {
        this.scrollableIdElement = scrollableIdElement;
    }

    /**
     * Get all the css class related to the navigation part : - TopNavigator : studio / platform - Navigator :
     * Screen.className Screen.methodName NavigationProvider (vui-doc, vui-list, vui-form...) Optional user filled CSS
     * class (client side)
     * 
     * @return
     */
    public String getCurrentCssClass() {

        String container = "";
        StringBuilder ret = new StringBuilder();

        /* Container type, common for each navigator */
        if (isTopNavigator()) {
            // Only top navigators get a container prefix: type 8 yields "studio ", type 0 yields
            // "platform ", and other types yield none. The prefix is written only when the current
            // navigation has a screen element.
            if (this.getContainerType() == 8) {
                container = "studio ";
            } else if (this.getContainerType() == 0) {
                container = "platform ";
            }
        }

        // Add default navigation css classes
        if (isNavigable() && getCurrentNavigation() != null && getCurrentNavigation().getScreenElement() != null) {

            // Concat navigation css class
            Element screenElement = getCurrentNavigation().getScreenElement();

            String screen = getCurrentNavigation().getScreenType();
            if (StringUtils.isNotEmpty(screen)) {
                screen = "vui-screen-" + screen;
            }

            String className = screenElement.getAttribute("name");
            String methodName = screenElement.getAttribute("action");

            ret.append(container);
            ret.append(screen + " ");

            if (StringUtils.isNotEmpty(className) && StringUtils.isNotEmpty(methodName)) {
                ret.append(className + "-" + methodName + " ");
            }
        }

        // Concat user css class
        if (StringUtils.isNotEmpty(getCssClass())) {
            ret.append(getCssClass() + " ");
        }

        // Add protocol css class
        String navigationCssClass = (isNavigable() && getCurrentNavigation() != null) ? getCurrentNavigation()
                .getCssClass() : null;
        if (StringUtils.isNotEmpty(navigationCssClass)) {
            ret.append(navigationCssClass + " ");
        }

        // Example: prefix "studio ", screen type "list", name "C", action "m", user class "u" and
        // navigation class "n" give "studio vui-screen-list C-m u n". Blanks at the ends are
        // trimmed.
        return ret.toString().trim();
    }

    /**
     * Gets the the Root Navigator of the request. The RootNavigator is unique for each request and manages the general
     * data supplied to the request, such as URLs, Auth methods, etc.
     * 
     * @return RootNavigator
     */
    @Override
    public RootNavigator getRootNavigator() {
        return rootNavigator;
    }

    /**
     * Gets the {@link Part} object for this navigator
     * 
     * @return Part
     */
    public Part getPart() {
        return part;
    }

    public String getJSCallback() {
        return getRootNavigator().getJsCallback();
    }

    public void setJsCallback(String jsCallback) {
        getRootNavigator().setJsCallback(jsCallback);
    }

    /**
     * Gets the key of the navigation context which has created this Navigator.
     * 
     * @return String
     */
    public String getContextKey() {
        return contextKey;
    }

    /**
     * Sets the key of the navigation context which has created this Navigator.
     * 
     * @param contextKey String
     */
    public void setContextKey(String contextKey) {
        this.contextKey = contextKey;
    }

    public boolean isNavigationPersistent() {
        return navigationPersistent;
    }

    public void setNavigationPersistent(boolean navigationPersistent) {
        this.navigationPersistent = navigationPersistent;
    }

    public boolean isSessionPersistent() {
        return sessionPersistent;
    }

    public void setSessionPersistent(boolean sessionPersistent) {
        this.sessionPersistent = sessionPersistent;
    }

    public boolean isExpirationPersistent() {
        return expirationPersistent;
    }

    public void setExpirationPersistent(boolean expirationPersistent) {
        this.expirationPersistent = expirationPersistent;
    }

    /**
     * Search for a sub part by its name (first found)
     * 
     * @param name
     * @return
     */
    public Part getSubPartByName(String name) {
        // name must not be null. This navigator's part is checked before children in the current
        // screen, which are searched depth-first.
        if (name.equals(getPart().getName())) {
            return getPart();
        }
        Part part;
        for (Navigator navigator : getChildrenNavigatorsInCurrentScreen()) {
            part = navigator.getSubPartByName(name);
            if (part != null) {
                return part;
            }
        }
        return null;
    }

    /** Children navigators */
    /**
     * Search for all children navigators.
     * 
     * @return
     */
    public List<Navigator> getChildrenNavigators(boolean inCurrentScreen, boolean recurse) {
        // When both flags are false, the live childrenNavigators list is returned, so changes made
        // by the caller affect this navigator.
        List<Navigator> children = inCurrentScreen ? getChildrenNavigatorsInCurrentScreen() : childrenNavigators;
        if (!recurse) {
            return children;
        }
        // Recursive function
        List<Navigator> ret = new ArrayList<Navigator>();
        // Direct children come first, followed by each child's descendants in turn.
        ret.addAll(children);
        for (Navigator child : children) {
            ret.addAll(child.getChildrenNavigators(inCurrentScreen, recurse));
        }
        return ret;
    }

    /**
     * Returns the children navigators of the current navigator for the current screen (including navigation
     * persistency).
     * 
     * @return
     */
    protected List<Navigator> getChildrenNavigatorsInCurrentScreen() {
        List<Navigator> ret = new ArrayList<Navigator>();
        for (Navigator child : childrenNavigators) {
            // Persistent children are always included. When there is no current screen, every
            // child is included.
            if (child.isNavigationPersistent() || getCurrentScreen() == null
                    || (getPart() != null && getCurrentScreen().equals(child.getPart().getParentScreen()))) {
                ret.add(child);
            }
        }
        return ret;
    }

    /**
     * Return all navigators recursively
     * 
     * @return
     */
    public List<Navigator> getAllNavigatorsInCurrentScreen() {
        List<Navigator> navigators = new ArrayList<Navigator>();

        for (Navigator navigator : this.getChildrenNavigatorsInCurrentScreen()) {
            navigators.add(navigator);
            navigators.addAll(navigator.getAllNavigatorsInCurrentScreen());
        }

        return navigators;
    }

    /**
     * Returns a localized static string based on the Id in parameter
     */
    protected String getStaticString(String id, String arg1) {
        // Placeholders are filled in order from %1 to %4, and a null argument becomes "<null>".
        // Because %1 is substituted first, a "%2" inside arg1 is then replaced by arg2 as well.
        return StringUtils.replaceAll(getStaticString(id), "%1", arg1 == null ? "<null>" : arg1);
    }

    protected String getStaticString(String id, String arg1, String arg2) {
        return StringUtils.replaceAll(getStaticString(id, arg1), "%2", arg2 == null ? "<null>" : arg2);
    }

    protected String getStaticString(String id, String arg1, String arg2, String arg3) {
        return StringUtils.replaceAll(getStaticString(id, arg1, arg2), "%3", arg3 == null ? "<null>" : arg3);
    }

    protected String getStaticString(String id, String arg1, String arg2, String arg3, String arg4) {
        return StringUtils.replaceAll(getStaticString(id, arg1, arg2, arg3), "%4", arg4 == null ? "<null>" : arg4);
    }

    protected String getStaticString(String id) {
        String language = null;
        // Any Throwable from the lookup, including one from getLanguage, yields a bracketed
        // placeholder containing the id instead of propagating.
        try {
            return LocalizationMap.getString(id, language = getLanguage());
        } catch (Throwable e) {
            LOGGER.error("Unable to get the following static entry [" + id + "/" + language + "]");
            return "[" + id + "/" + language + "]";
        }
    }

    /**
     * Get the current language to be used for static strings.
     * 
     * @return
     */
    protected String getLanguage() {
        if (getRootNavigator() == null) {
            // Without a root navigator, the JVM default locale decides the language.
            return Locale.getDefault().getLanguage();
        } else {
            return getRootNavigator().getUserFormat().getLanguage();
        }
    }

    /**
     * Whether the navigator may navigate or not i.e. support navigation through IDocument and IResource.
     */
    public boolean isNavigable() {
        return navigable;
    }

    /**
     * Defined whether the navigator supports navigation through IDocument and IResource.
     * 
     * @param navigable
     */
    public void setNavigable(boolean navigable) {
        this.navigable = navigable;
    }

    /**
     * Add a new render listener.
     * 
     * @param listener
     */
    public void addRenderListener(RenderListener listener) {
        if (listener != null) {
            renderListeners.add(listener);
        }
    }

    /**
     * Remove a render listener.
     * 
     * @param listener
     * @return
     */
    public RenderListener removeRenderListener(RenderListener listener) {
        if (listener == null) {
            return null;
        }
        RenderListener result = null;
        // Returns the listener only if it was registered; otherwise returns null.
        if (renderListeners.remove(listener)) {
            result = listener;
        }
        return result;
    }

    /**
     * Removes all render listeners.
     */
    public void removeRenderListeners() {
        renderListeners.clear();
    }

    /**
     * Fires render listensers for the current screen.
     * 
     * @return Whether the rendering process carried on or not.
     */
    public boolean fireRenderListeners() {

        // Fire listeners
        for (RenderListener listener : renderListeners) {
            // The first listener returning false stops rendering and skips the rest, including the
            // navigation's listeners. The order among listeners in the set is not fixed.
            if (!listener.onRender(this)) {
                return false;
            }
        }

        // Fire navigation listeners
        if (isNavigable() && getCurrentNavigation() != null && getCurrentNavigation().getRenderListeners() != null) {
            for (RenderListener listener : getCurrentNavigation().getRenderListeners()) {
                if (!listener.onRender(this)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Add a message into the specified element
     */
    public void addMessage(boolean isWarning, String idChamp, String msg, String scrollElement, boolean focusInHtml) {

        if (getRootNavigator() != null) {

            String renderOnceScript = null;

            // On mobile, only non-warning messages produce a script; warnings are not shown.
            if (!isMobile()) {
                renderOnceScript = "vdpAddMessage(" + String.valueOf(isWarning) + ", '" + idChamp + "', '"
                        + HTMLUtils.getJSString(HTMLUtils.getHTMLString(msg)) + "', '" + getId() + "', "
                        + (scrollElement == null ? "null" : ("'" + scrollElement + "'")) + ", "
                        + String.valueOf(focusInHtml) + ");";
                // The cleanup script is keyed by field and kind, for example
                // "name_true_cleanBeforePost" for a warning on "name", separately from the message
                // script keyed "name_true". Message text is HTML-escaped and then JS-escaped
                // before being quoted.
                getRootNavigator().addRenderOnceScript(
                        idChamp + "_" + isWarning + "_cleanBeforePost",
                        "callBeforePost('" + getFormName() + "',\"vdpMessageCleanBeforePost(" + isWarning + ", '"
                                + idChamp + "')\");");
            } else if (!isWarning) {
                renderOnceScript = "vdocMobileAddInfoMessage('" + idChamp + "', '" + getId() + "', '"
                        + HTMLUtils.getJSString(HTMLUtils.getHTMLString(msg)) + "' );";
            }

            if (StringUtils.isNotEmpty(renderOnceScript)) {
                getRootNavigator().addRenderOnceScript(idChamp + "_" + String.valueOf(isWarning), renderOnceScript);
            }
        }
    }

    /**
     * Show messages (added through addMessage Navigator method) into the specified element
     */
    public void showMessage(boolean isWarning, String idChamp) {
        // Messages are not shown on mobile or when there is no root navigator.
        if (getRootNavigator() != null && !isMobile()) {
            getRootNavigator().addRenderScriptOnLoad(
                    "vdpShowMessage(" + String.valueOf(isWarning) + ", '" + idChamp + "');");
        }
    }

    public String getLocalizedError(Throwable e) {
        // Localized VDocExceptions use the navigator's language. Other throwables give their
        // message, or toString when the message is null or empty.
        if (e instanceof VDocException && ((VDocException) e).isLocalized()) {
            return ((VDocException) e).getLocalizedMessage(getLanguage());
        } else {
            String message = e.getMessage();
            if (StringUtils.isEmpty(message)) {
                return e.toString();
            } else {
                return e.getMessage();
            }
        }
    }

    /**
     * Adds script to be evaluated when a control has changed into the document provider.
     * 
     * @param script
     */
    public void addOnDocumentChangedScript(String script) {
        onDocumentChangedScript.append(script).append("\r\n");
    }

    public StringBuilder getOnDocumentChangedScript() {
        return onDocumentChangedScript;
    }

    /**
     * Purges the use of document changed script. Has to be called when the document has been saved or discarded.
     */
    public void purgeOnDocumentChangedScript() {
        // A new builder is assigned rather than cleared, so a builder returned earlier by
        // getOnDocumentChangedScript keeps its content.
        onDocumentChangedScript = new StringBuilder();
    }

    /**
     * Tells whether the navigator contains an onDocumentChanged script.
     * 
     * @return
     */
    public boolean hasDocumentChangedScript() {
        return onDocumentChangedScript.length() > 0;
    }

    /**
     * Tells whether the navigator needs to render an onDocumentChanged script. For this, it has to contains such a
     * script, the form need to be opened in the part and the IDocumentProvider (editing document or new document) need
     * the document has changed yet.
     * 
     * @return
     */
    public boolean needDocumentChangedScript() {

        // Returns true only when the part needs a form or is absent, a script is pending, and the
        // current navigation edits through an IDocumentProvider whose document has not changed
        // yet.
        if (getPart() != null && !getPart().isFormNeeded()) {
            return false;
        }
        if (!hasDocumentChangedScript()) {
            return false;
        }
        if (getCurrentNavigation() != null && getCurrentNavigation() instanceof CtlAbstractNavigation
                && ((CtlAbstractNavigation) getCurrentNavigation()).getProvider() instanceof IDocumentProvider) {
            IDocumentProvider provider = (IDocumentProvider) ((CtlAbstractNavigation) getCurrentNavigation())
                    .getProvider();
            return !provider.getDocument().hasChanged();
        } else {
            return false;
        }
    }

    /**
     * Build an vdocDocumentChanged(true) in order to set the document has changed.
     * 
     * @return
     */
    public String buildOnDocumentChanged() {
        // Uses the thread's current navigator, not this one, so the form name is that of the
        // navigator currently being processed or rendered.
        return "vdpDocumentChanged('" + getNavigator().getFormName() + "');";
    }

    public void setRootNavigator(RootNavigator rootNavigator) {
        this.rootNavigator = rootNavigator;
    }

    /**
     * Change the parent navigator by setting a new navigator.
     * 
     * @param newParent
     */
    public void changeParentNavigator(Navigator newParent) {

        // Detaches from the old parent before attaching to the new one, so a navigator is never
        // listed under two parents. A null newParent leaves it detached.
        if (this.parentNavigator != null) {
            this.parentNavigator.childrenNavigators.remove(this);
        }

        this.parentNavigator = newParent;

        if (this.parentNavigator != null) {
            this.parentNavigator.childrenNavigators.add(this);
        }
    }

    /**
     * Return the current formula context, or create it.
     * 
     * @return
     */
    public FormulaContext getFormulaContext() {
        return getFormulaContext(true);
    }

    /** Instancies the getFormulaContext to return a decent value based on the current part state. */
    protected FormulaContext getFormulaContext(boolean create) {

        FormulaContext ret = null;

        if (getCurrentNavigation() instanceof CtlAbstractNavigation) {
            ret = ((CtlAbstractNavigation) getCurrentNavigation()).getFormulaContext();
        }
        // A context is created only when asked and when none came from the navigation. Creating
        // one requires a root navigator to supply the logged-on user.
        if (ret == null && create) {
            ret = new FormulaContext(getRootNavigator().getLoggedOnUser());
        }
        // A missing context, or one without a parent, is linked to the nearest navigable
        // ancestor's context. Without a context of its own, the ancestor's context is returned
        // directly.
        if (ret == null || ret.getParentContext() == null) {
            Navigator parent = getParentNavigator();
            if (parent != null) {
                parent = parent.getNavigableNavigator();
                FormulaContext ctx = parent.getFormulaContext(false);
                if (ctx != null) {
                    if (ret == null) {
                        return parent.getFormulaContext();
                    } else {
                        ret.setParentContext(parent.getFormulaContext());
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Tells wheter the current navigator is render in inside a renderer, such as an EmptyRenderer.
     * 
     * @return
     */
    public boolean isInsideRenderer() {
        // When part renderers are registered, only they are consulted; the current renderer is
        // checked only when that list is empty. This navigator counts when it is the renderer
        // itself or a descendant of it.
        if (!getRootNavigator().getPartRenderers().isEmpty()) {
            for (IPartRenderer pr : getRootNavigator().getPartRenderers()) {
                if (pr instanceof Navigator && (pr.equals(this) || isChildOf((Navigator) pr))) {
                    return true;
                }
            }
        } else if (getRootNavigator().getCurrentRenderer() instanceof Navigator
                && (getRootNavigator().getCurrentRenderer().equals(this) || isChildOf((Navigator) this
                        .getRootNavigator().getCurrentRenderer()))) {
            return true;
        }
        return false;
    }

    public boolean isAllowEnqueueEvents() {
        return allowEnqueueEvents;
    }

    public boolean isHasBeenRendered() {
        return hasBeenRendered;
    }

    public void setHasBeenRendered(boolean hasBeenRendered) {
        this.hasBeenRendered = hasBeenRendered;
    }

    public boolean isHasBeenRenderedOnce() {
        return hasBeenRenderedOnce;
    }

    /**
     * @return the containerType
     */
    public int getContainerType() {
        // With a root navigator, the container type is read from and written to the root. The
        // local field serves only navigators without one.
        if (getRootNavigator() != null) {
            return getRootNavigator().getContainerType();
        } else {
            return this.containerType;
        }
    }

    /**
     * @param containerType the containerType to set
     */
    public void setContainerType(int containerType) {
        if (getRootNavigator() != null) {
            getRootNavigator().setContainerType(containerType);
        } else {
            this.containerType = containerType;
        }
    }

    /**
     * Return the default format service. If no RootNavigator is parent of the navigator, then a default format service
     * is helded in the navigator. If not, the default format service is the one provided by the RootNavigator.
     * 
     * @return The defaultFormatService helded by this navigator or by the root navigator.
     */
    public IFormatService getDefaultFormatService() {
        // With a root navigator, its user format is returned. Otherwise the one built from the JVM
        // default locale, or taken from the creating context, is used.
        if (getRootNavigator() != null) {
            return getRootNavigator().getUserFormat();
        } else {
            return defaultFormatService;
        }
    }

    /**
     * Returns the direct location hash of the first screen of the stack that has one.
     */
    public String getScreenDirectLocationHashRecursive() {
        // Scans from the top of the stack and returns the first Screen that has a hash. Other
        // IScreen implementations are skipped.
        for (IScreen screen : this.screenStack.toList()) {
            if (screen instanceof Screen) {
                String screenHash = ((Screen) screen).getScreenDirectLocationHash();
                if (screenHash != null) {
                    return screenHash;
                }
            }
        }
        return null;
    }

    protected UUID getUuid() {
        return uuid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof Navigator) == false) {
            return false;
        }
        Navigator rhs = (Navigator) obj;
        // Equality and the hash code rest only on the random uuid fixed at construction. A
        // serialized copy keeps the uuid and therefore equals the original.
        return new EqualsBuilder().append(this.uuid, rhs.uuid).isEquals();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(this.uuid).toHashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("id", this.id)
                .append("contextKey", this.contextKey).append("uuid", this.uuid).toString();
    }

    /**
     * To check if a master Part is an document or a Resource Used by ViewContainetPart to check if it should not
     * displays Toolbar of StackLayout menu for a document or resource
     * 
     * @return
     */
    public boolean isParentNavigationDocumentOrResource() {
        boolean result = false;
        Navigator parentNavigator = getParentNavigator();
        if (parentNavigator != null) {
            // Only the direct parent's current navigation is checked.
            INavigationListenerImpl navigableWidget = parentNavigator.getCurrentNavigation();
            result = (navigableWidget instanceof XMLDocument) || (navigableWidget instanceof XMLResource);
        }
        return result;
    }
}
