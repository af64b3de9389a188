package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.writers.CtlTextBoxWriter;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.util.Objects;

/**
 * Text entry. The typed text is the component's label; the bound field holds it (an empty text as
 * no value). Read-only, the text is shown as it is.
 */
public class TextInputComponent extends BaseFieldComponent {

    private static final long serialVersionUID = 1L;

    private String label;
    private String size = "medium";
    private String cssClass = "";
    private String onkeyup;
    private String onkeypress;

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

    public void addCssClass(String cssClass) {
        this.cssClass = (this.cssClass + " " + cssClass).trim();
    }

    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }

    public void setOnkeypress(String onkeypress) {
        this.onkeypress = onkeypress;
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
        tw.setCssClass((cssClass + " vui-input-" + size).trim());
        if (onkeyup != null) {
            tw.addAttribute("onkeyup", onkeyup);
        }
        if (onkeypress != null) {
            tw.addAttribute("onkeypress", onkeypress);
        }
        if (isDocumentChangedScript()) {
            tw.addAttribute("onchange", getDocumentChangedScript());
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
