package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.writers.CtlTextBoxWriter;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Text entry. The typed text is the component's label; the bound field holds it (an empty text as
 * no value). Read-only, the text is shown as it is.
 */
public class TextInputComponent extends BaseFieldComponent {

    private static final long serialVersionUID = 1L;

    private String label;
    /** The width class of the box, or none (null). */
    private String size = "medium";
    private String cssClass = "";
    private boolean parentComponentErrorInfo;
    /** The attributes of the box (event handlers, autocomplete...), in the order given. */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public String getLabel() {
        return label;
    }

    /** Sets the text; a change goes to the field and the listeners. */
    public void setLabel(String newValue) {
        setLabel(newValue, true);
    }

    protected void setLabel(String newValue, boolean throwEvents) {
        if (!Objects.equals(label, newValue)) {
            label = newValue;
            if (throwEvents) {
                stateChanged();
            }
        }
    }

    /** The width class of the box: veryshort, short, medium, long... */
    public void setSize(String size) {
        this.size = size;
    }

    /** false: the box gets no width class (its container sizes it). */
    public void setSize(boolean sized) {
        this.size = sized ? "medium" : null;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass == null ? "" : cssClass.trim();
    }

    public void addCssClass(String cssClass) {
        this.cssClass = (this.cssClass + " " + cssClass).trim();
    }

    /** Whether the component holding this box shows an error (the box is then marked). */
    public void setParentComponentErrorInfo(boolean parentComponentErrorInfo) {
        this.parentComponentErrorInfo = parentComponentErrorInfo;
    }

    public void setOnkeyup(String script) {
        attributes.put("onkeyup", script);
    }

    public void setOnkeypress(String script) {
        attributes.put("onkeypress", script);
    }

    public void setOnclick(String script) {
        attributes.put("onclick", script);
    }

    public void setOnblur(String script) {
        attributes.put("onblur", script);
    }

    public void setOnmouseup(String script) {
        attributes.put("onmouseup", script);
    }

    public void setOnfocus(String script) {
        attributes.put("onfocus", script);
    }

    /** false: the browser offers no earlier entries. */
    public void setAutoComplete(boolean autoComplete) {
        attributes.put("autocomplete", autoComplete ? "on" : "off");
    }

    /** true: mobile browsers neither correct nor capitalize the entry. */
    public void setDisableAutoCorrect(boolean disable) {
        if (disable) {
            attributes.put("autocorrect", "off");
            attributes.put("autocapitalize", "off");
        } else {
            attributes.remove("autocorrect");
            attributes.remove("autocapitalize");
        }
    }

    /** The typed text. */
    public void handleParams(Navigator navigator, String[] values) {
        if (isEditable()) {
            setLabel(values[0], true);
        }
    }

    public Object getValidationObject() {
        return label;
    }

    public void updateControl() {
        Object value = getAbstractField().getValue();
        setLabel(value == null ? null : value.toString(), false);
    }

    public void updateValue() {
        getAbstractField().setValue(StringUtils.isEmpty(label) ? null : label);
    }

    public IWritable render() throws RenderException {
        if (isHidden()) {
            return null;
        }
        renderInfoMessage();
        if (!isEditable()) {
            return new TemplateToken(HTMLUtils.getHTMLString(label == null ? "" : label));
        }
        String id = getJavascriptId();
        CtlTextBoxWriter tw = new CtlTextBoxWriter();
        tw.setName(id);
        tw.setId(id);
        tw.setValue(label == null ? "" : label);
        tw.setCssClass((cssClass + (size != null ? " vui-input-" + size : "") + (parentComponentErrorInfo ? " vui-input-error" : "")).trim());
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            tw.addAttribute(attribute.getKey(), attribute.getValue());
        }
        if (StringUtils.isNotEmpty(getDescription())) {
            tw.addAttribute("title", getDescription());
        }
        if (StringUtils.isNotEmpty(getAccesskey())) {
            tw.addAttribute("accesskey", getAccesskey());
        }
        if (isDocumentChangedScript()) {
            // a change the document's extensions hear posts the page
            tw.addAttribute("onchange", getDocumentChangedScript() + (isOnChangeSubscriptionOn() ? buildFireMessage("") : ""));
        }
        if (tabindex > 0) {
            tw.addAttribute("tabindex", String.valueOf(tabindex));
        }
        if (includeErrorInfo) {
            tw.setErrorField(renderErrorInfo());
        }
        return tw;
    }
}
