/*
 * Binds a multi-line text box to a field. updateControl copies the field value into the text,
 * handleParams takes the posted text and signals a state change, and updateValue writes the text
 * back, storing an empty text as null. Rendering returns null when hidden and an escaped pre block
 * when read-only; otherwise it returns a configured text-area writer that carries the event
 * attributes, the change script, the error zone and a script queued to run after load.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.writers.CtlTextAreaWriter;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multi-line text entry bound to a field (an empty text as no value), with client event handlers
 * and a script run once it is drawn. Read-only, the text is shown as it is.
 */
public class CtlTextArea extends BaseFieldComponent {

    private static final long serialVersionUID = 1L;

    private String text;
    private String scriptOnRender;
    /**
     * Event handlers are keyed by attribute name, so setting the same one twice keeps the last
     * script.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public void setOnmousedown(String script) {
        attributes.put("onmousedown", script);
    }

    public void setOnmouseup(String script) {
        attributes.put("onmouseup", script);
    }

    public void setOnkeyup(String script) {
        attributes.put("onkeyup", script);
    }

    /** A script the page runs after it is loaded, each time the text box is drawn. */
    public void setScriptOnRender(String script) {
        this.scriptOnRender = script;
    }

    public void handleParams(Navigator navigator, String[] values) {
        // Only the first posted value is used. Read-only boxes ignore posts, and an unchanged text
        // raises no state change; values must hold at least one element.
        if (isEditable() && !StringUtils.equals(text, values[0])) {
            text = values[0];
            stateChanged();
        }
    }

    public Object getValidationObject() {
        return text;
    }

    public void updateControl() {
        Object value = getAbstractField().getValue();
        // Any field value is shown through toString, and null stays null.
        text = value == null ? null : value.toString();
    }

    public void updateValue() {
        // An empty or null text clears the field, so "" is stored as null.
        getAbstractField().setValue(StringUtils.isEmpty(text) ? null : text);
    }

    public IWritable render() throws RenderException {
        if (isHidden()) {
            return null;
        }
        beforeRender();
        // The error message goes to the message zone after beforeRender, in both editable and
        // read-only modes.
        renderInfoMessage();
        if (!isEditable()) {
            return new TemplateToken("<pre>" + HTMLUtils.getHTMLString(text == null ? "" : text) + "</pre>");
        }
        String id = getJavascriptId();
        CtlTextAreaWriter tw = new CtlTextAreaWriter();
        // The JavaScript id serves as both the form name and the element id.
        tw.setName(id);
        tw.setId(id);
        tw.setCssClass("vui-textarea");
        tw.setValue(text == null ? "" : text);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            tw.addAttribute(attribute.getKey(), attribute.getValue());
        }
        if (isDocumentChangedScript()) {
            tw.addAttribute("onchange", getDocumentChangedScript());
        }
        if (includeErrorInfo) {
            tw.setErrorField(renderErrorInfo());
        }
        if (scriptOnRender != null) {
            // Queued on the root navigator each time render runs.
            getRootNavigator().addRenderScriptAfterLoad(scriptOnRender);
        }
        return tw;
    }
}
