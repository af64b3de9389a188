package com.galtefen.vdp.ui.core.document;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A field of a core document: the value of one property of the document's definition.
 */
public class CoreField extends AbstractField implements ICoreField {

    private static final long serialVersionUID = 1L;

    protected Property property;

    public CoreField(CoreDocument document, String name, Property property) {
        super(document, name);
        this.property = property;
    }

    public Property getProperty() {
        return property;
    }

    public String getPropertyName() {
        return getName();
    }

    public CoreDocument getDocument() {
        return (CoreDocument) getAbstractDocument();
    }

    /** The language of the signed-in user (the labels of the options). */
    public String getLanguage() {
        return getDocument().getLanguage();
    }

    public boolean saveToResource() {
        return getDocument().saveToResource();
    }

    /** The value of the document's resource (see {@link #fromStored(Object)}). */
    public void loadFromResource() {
        if (getDocument().getResource() != null) {
            setValue(fromStored(getDocument().getResource().getValue(getName())));
        }
    }

    /** A value of the resource as the field holds it: process documents (workflow instances) come as documents. */
    public Object fromStored(Object value) {
        if (value instanceof Collection) {
            java.util.List<Object> values = new ArrayList<Object>();
            for (Object item : (Collection<?>) value) {
                values.add(item instanceof com.galtefen.vdp.workflow.domain.WorkflowInstance
                        ? new CoreDocument((com.galtefen.vdp.workflow.domain.WorkflowInstance) item) : item);
            }
            value = values;
        }
        return value;
    }

    /** The value as the resource stores it: child documents (a treatment table) as their workflow instances. */
    public Object getStoredValue() {
        Object value = getValue();
        if (value instanceof Collection) {
            java.util.List<Object> values = new ArrayList<Object>();
            for (Object item : (Collection<?>) value) {
                values.add(item instanceof CoreDocument ? ((CoreDocument) item).getWorkflowInstance() : item);
            }
            value = values;
        }
        return value;
    }

    /** Redraws the field's widgets. */
    public void refresh() {
        for (com.galtefen.vdp.ui.framework.foundation.Widget widget : getWidgets()) {
            widget.refresh();
        }
    }

    public void copyValue(Object value) {
        setValue(value instanceof Collection ? new ArrayList<Object>((Collection<?>) value) : value);
    }

    /** Sets the options; the selected value is kept unless a new one is given. */
    public void setList(Collection<? extends IOptionList.IOption> list, Object selectedValue) {
        setList(list);
        if (selectedValue != null) {
            setValue(selectedValue);
        }
    }
}
