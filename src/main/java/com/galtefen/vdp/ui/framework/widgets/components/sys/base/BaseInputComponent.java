package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.parameters.StringRecipient;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the input components of the forms. A component is configured by parameters (the
 * attributes of its form element, or addParameter), takes the values posted under its id (gathered,
 * then given to {@link #handleParams(Navigator, String[])} once the request's parameters are read),
 * checks what the user entered ({@link #validate(boolean)}) and shows the message of a failed check
 * beside the input and in the page's message zone.
 */
public abstract class BaseInputComponent extends Component implements IFieldComponent, StringRecipient {

    private static final long serialVersionUID = 1L;

    protected Map<String, Object> parameters = new HashMap<String, Object>();

    private boolean editable = true;
    protected boolean isHidden = false;
    private boolean mandatory = false;
    /** Whether a user action in the browser is sent to the server at once. */
    protected boolean throwEvents = true;
    /** The tab order of the input; 0 or less leaves the browser's order. */
    protected int tabindex = -1;
    /** Whether the component writes its error message beside the input. */
    protected boolean includeErrorInfo = true;
    protected String errorInfo;
    private String javascriptId;
    private String accesskey;
    private String description;

    /** The values posted under the component's id in the current request, or null if none came. */
    private transient List<String> postedValues;
    private Element initElement;

    // **************** Parameters *****************************

    /**
     * Configures the component from its form element: each attribute is a parameter; then the
     * parameters are read.
     */
    public void init(Element element) {
        this.initElement = element;
        if (element != null) {
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                addParameter(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
        }
        initParameters();
        initAdditionalParameters();
        afterInit();
    }

    /** Runs once the parameters are read (a component needing them all at once overrides it). */
    public void afterInit() {
    }

    /** The form element the component was configured from, or null. */
    public Element getElement() {
        return initElement;
    }

    /** The drawing on a mobile: the web one unless the component has its own. */
    public IWritable renderMobile() throws com.galtefen.vdoc.sdk.exceptions.RenderException {
        return render();
    }

    /** The form element the component was configured from (its child elements are further settings), or null. */
    public Element getAdditionalParametersNodesElement() {
        return initElement;
    }

    /** Reads the parameters common to every input: mandatory, readonly, hidden, tabindex. */
    protected void initParameters() {
        setMandatory(getParameterBoolean("mandatory", isMandatory(), isMandatory()));
        setEditable(!getParameterBoolean("readonly", !isEditable(), !isEditable()));
        setHidden(getParameterBoolean("hidden", isHidden(), isHidden()));
        setTabindex(getParameterInt("tabindex", getTabindex(), getTabindex()));
    }

    /** Reads the parameters that depend on the ones initParameters read. */
    protected void initAdditionalParameters() {
        setThrowEvents(getParameterBoolean("throwEvents", throwEvents, throwEvents));
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public String getParameterString(String name) {
        return getParameterString(name, null);
    }

    public String getParameterString(String name, String defaultValue) {
        Object value = parameters.get(name);
        return value == null ? defaultValue : value.toString();
    }

    /**
     * @param defaultValue when the parameter is absent
     * @param invalidValue when it is neither true nor false
     */
    public boolean getParameterBoolean(String name, boolean defaultValue, boolean invalidValue) {
        String value = StringUtils.trim(getParameterString(name, null));
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.parseBoolean(value);
        }
        return invalidValue;
    }

    public int getParameterInteger(String name, int defaultValue, int invalidValue) {
        return getParameterInt(name, defaultValue, invalidValue);
    }

    public int getParameterInt(String name, int defaultValue, int invalidValue) {
        String value = StringUtils.trim(getParameterString(name, null));
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return invalidValue;
        }
    }

    public long getParameterLong(String name, long defaultValue, long invalidValue) {
        String value = StringUtils.trim(getParameterString(name, null));
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return invalidValue;
        }
    }

    /** A number written with a '.' decimal separator, e.g. "-2.5". */
    public Number getParameterNumber(String name, Number defaultValue, Number invalidValue) {
        String value = StringUtils.trim(getParameterString(name, null));
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return invalidValue;
        }
    }

    /** A component is conditional when its form definition gives it a condition. */
    public boolean isCondition() {
        return StringUtils.isNotEmpty(getParameterString("condition", null));
    }

    // **************** State *****************************

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public int getTabindex() {
        return tabindex;
    }

    public void setTabindex(int tabindex) {
        this.tabindex = tabindex;
    }

    /** Whether a change of the entry posts the page at once (parameter throwEvents). */
    public boolean isThrowEvents() {
        return throwEvents;
    }

    public void setThrowEvents(boolean throwEvents) {
        this.throwEvents = throwEvents;
    }

    /** Whether the browser sends the user's changes to the server at once. */
    public boolean canThrowEventsInWebBrowser() {
        return throwEvents && isEditable();
    }

    public String getJavascriptId() {
        return javascriptId != null ? javascriptId : getNavigator().registerWidget(this);
    }

    public void setJavascriptId(String javascriptId) {
        this.javascriptId = javascriptId;
    }

    /** The id of the element a label of the component points at. */
    public String getParentId() {
        return getJavascriptId();
    }

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    /** The help text of the component. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // **************** Messages *****************************

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public boolean isIncludeErrorInfo() {
        return includeErrorInfo;
    }

    /** Shows a message about the entry after the one already shown (null takes them away). */
    public void inform(String message) {
        setErrorInfo(message == null || StringUtils.isEmpty(errorInfo) ? message : errorInfo + " " + message);
    }

    /** Sends the message, if any, to the page's message zone. */
    protected void renderInfoMessage() {
        if (StringUtils.isNotEmpty(errorInfo)) {
            getNavigator().addMessage(false, getJavascriptId(), errorInfo, null, false);
        }
    }

    /** The message beside the input: the escaped message, or nothing. */
    protected IWritable renderErrorInfo() {
        if (StringUtils.isEmpty(errorInfo)) {
            return null;
        }
        return new TemplateToken("<span class=\"vdp-error-info\">" + HTMLUtils.getHTMLString(errorInfo) + "</span>");
    }

    /** The language of the user's texts. */
    public String getLanguage() {
        Navigator navigator = getNavigator();
        IFormatService format = navigator == null ? null : navigator.getDefaultFormatService();
        return format == null ? Locale.getDefault().getLanguage() : format.getLanguage();
    }

    /** The static string in the user's language, its %1, %2, ... replaced by the arguments. */
    public String getStaticString(String id, String... args) {
        String text = LocalizationMap.getString(id, getLanguage());
        for (int i = 0; i < args.length; i++) {
            text = StringUtils.replaceAll(text, "%" + (i + 1), args[i] == null ? "" : args[i]);
        }
        return text;
    }

    // **************** Events *****************************

    /** The script that posts the page as an event of this component with the value. */
    public String buildFireMessage(String value) {
        return buildFireMessage("", value, false);
    }

    /**
     * The script that sends an event with the value to a widget of the page.
     *
     * @param widgetId the widget, or empty for this component
     * @param ajax whether the event goes as an AJAX request instead of posting the page
     */
    public String buildFireMessage(String widgetId, String value, boolean ajax) {
        String id = StringUtils.isEmpty(widgetId) ? getJavascriptId() : widgetId;
        if (ajax) {
            return "vdpAjax('" + HTMLUtils.getJSString(getNavigator().getEventUrl(id, new String[] { value })) + "');";
        }
        return "vdpSubmit('" + HTMLUtils.getJSString(id) + "', ['" + HTMLUtils.getJSString(value) + "']);";
    }

    // **************** Posted values *****************************

    public void receiveStringParameter(int errorCode, String name, String value) {
        if (errorCode == 0) {
            if (postedValues == null) {
                postedValues = new ArrayList<String>();
            }
            postedValues.add(value);
        }
    }

    /** Gives the values posted in this request, if any, to {@link #handleParams(Navigator, String[])}. */
    public void handleParams(Navigator navigator) {
        if (postedValues != null) {
            String[] values = postedValues.toArray(new String[postedValues.size()]);
            postedValues = null;
            handleParams(navigator, values);
        }
    }

    /**
     * Takes the values the user posted (at least one). A component that takes no string values (e.g. a file
     * field, whose files come through findFileRecipient) ignores them.
     */
    public void handleParams(Navigator navigator, String[] values) {
        // no string value to take
    }

    // **************** Validation *****************************

    /** The entry that the mandatory check looks at. */
    public abstract Object getValidationObject();

    public boolean isEmpty() {
        Object value = getValidationObject();
        return value == null || (value instanceof String && ((String) value).length() == 0)
                || (value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty());
    }

    /**
     * Checks the entry: with checkMandatory, a mandatory editable component must not be empty. The
     * message of a failure is shown; a success takes the message away.
     */
    public boolean validate(boolean checkMandatory) {
        if (checkMandatory && isEditable() && !isHidden() && isMandatory() && isEmpty()) {
            inform(getStaticString("LG_MANDATORY_VALUE"));
            return false;
        }
        inform(null);
        return true;
    }
}
