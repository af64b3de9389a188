/*
 * Edits a field's condition group as XML text. handleParams keeps the posted text; updateValue
 * parses it into a Fieldgroup and sets it on the field, or records an error; validate reports that
 * error; updateControl turns the field's group back into text unless an error is pending, so a
 * refused entry stays on screen for correction. render shows the title, then either read-only text
 * or a textarea with the table's property names below it.
 */
package com.galtefen.studio.expressions.fields;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.writers.CtlTextAreaWriter;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * The editor of a condition (a views.query field group, the field's value): its title, the
 * properties of the table it filters, and the condition as XML, e.g.
 * {@code <fieldgroup operator="AND"><field name="Quantity" operator="3" value="5"/></fieldgroup>} (operator 3: greater than).
 * An empty entry is an empty group (no condition); an entry that is no condition is refused.
 */
public class ConditionLightBoxField extends BaseFieldComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Built once on first use and shared by every instance; getContext is synchronized so that
     * only one context gets created.
     */
    private static JAXBContext jaxbContext;

    /**
     * The condition as shown and edited; null when the group is missing or has no member.
     */
    private String text;
    /**
     * Message of the last refused entry; set by updateValue and cleared only when new text is
     * posted.
     */
    private String error;
    private String title;
    private ITableCreation tableCreation;
    /** The kind of object whose condition it is (2 catalog view, 3 process view, 6 resource definition view). */
    private int conditionFieldContext;

    public void setTableCreation(ITableCreation tableCreation) {
        this.tableCreation = tableCreation;
    }

    public void setFormulaConditionTitle(String title) {
        this.title = title;
    }

    public void setConditionFieldContext(int conditionFieldContext) {
        this.conditionFieldContext = conditionFieldContext;
    }

    private static synchronized JAXBContext getContext() throws JAXBException {
        if (jaxbContext == null) {
            jaxbContext = JAXBContext.newInstance(Fieldgroup.class, Field.class);
        }
        return jaxbContext;
    }

    public void handleParams(Navigator navigator, String[] values) {
        // Only the first posted value is read; re-posting the same text neither clears a pending
        // error nor calls stateChanged.
        if (isEditable() && !StringUtils.equals(text, values[0])) {
            text = values[0];
            error = null;
            stateChanged();
        }
    }

    public Object getValidationObject() {
        return text;
    }

    /** A refused entry keeps the field's group as it was. */
    @Override
    public boolean validate(boolean checkMandatory) {
        if (error != null) {
            inform(error);
            return false;
        }
        return super.validate(checkMandatory);
    }

    public void updateControl() {
        Fieldgroup group = (Fieldgroup) getAbstractField().getValue();
        if (error == null) {
            try {
                // An empty group gives null text, which updateValue turns back into an empty
                // group, so the round trip holds.
                text = group == null || group.getFieldgroupOrField().isEmpty() ? null : marshall(group);
            } catch (JAXBException e) {
                // The group comes from the field itself, so a failure to write it is treated as
                // fatal.
                throw new com.galtefen.vdoc.core.exceptions.FatalException(e);
            }
        }
    }

    public void updateValue() {
        try {
            // Starting from a new group means empty text stores a group with no member rather than
            // null.
            Fieldgroup group = new Fieldgroup();
            if (StringUtils.isNotEmpty(text)) {
                Object condition = getContext().createUnmarshaller().unmarshal(new StringReader(text));
                if (condition instanceof Fieldgroup) {
                    group = (Fieldgroup) condition;
                } else {
                    // A root element that is not a group, such as a single field element, is
                    // wrapped in the new group.
                    group.getFieldgroupOrField().add(condition);
                }
            }
            getAbstractField().setValue(group);
        } catch (JAXBException | ClassCastException e) {
            error = getStaticString("LG_CONDITION_NOT_VALID", String.valueOf(e.getMessage() != null ? e.getMessage() : e.getCause()));
        }
    }

    private static String marshall(Fieldgroup group) throws JAXBException {
        Marshaller marshaller = getContext().createMarshaller();
        // As a fragment the output has no XML declaration, so the text starts directly with the
        // fieldgroup element.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        StringWriter out = new StringWriter();
        marshaller.marshal(group, out);
        return out.toString();
    }

    public IWritable render() throws RenderException {
        if (isHidden()) {
            return null;
        }
        beforeRender();
        renderInfoMessage();
        CtlContainer container = new CtlContainer();
        if (StringUtils.isNotEmpty(title)) {
            container.add(new TemplateToken("<div class=\"vdp-condition-title\">" + HTMLUtils.getHTMLString(title) + "</div>"));
        }
        if (!isEditable()) {
            // Read-only mode shows the text escaped inside pre, so line breaks and indentation
            // stay as written.
            container.add(new TemplateToken("<pre>" + HTMLUtils.getHTMLString(text == null ? "" : text) + "</pre>"));
            return container;
        }
        String id = getJavascriptId();
        CtlTextAreaWriter tw = new CtlTextAreaWriter();
        tw.setName(id);
        tw.setId(id);
        tw.setCssClass("vui-textarea vdp-condition");
        tw.setValue(text == null ? "" : text);
        // Exposes the context number on the textarea as an attribute.
        tw.addAttribute("data-context", String.valueOf(conditionFieldContext));
        if (includeErrorInfo) {
            tw.setErrorField(renderErrorInfo());
        }
        container.add(tw);
        if (tableCreation != null) {
            StringBuilder names = new StringBuilder();
            // The property names are read without cache on each render, comma-separated, then
            // escaped as HTML.
            for (Property property : tableCreation.getPropertiesNoCache()) {
                names.append(names.length() == 0 ? "" : ", ").append(property.getName());
            }
            container.add(new TemplateToken("<div class=\"vdp-condition-fields\">" + HTMLUtils.getHTMLString(names.toString()) + "</div>"));
        }
        return container;
    }
}
