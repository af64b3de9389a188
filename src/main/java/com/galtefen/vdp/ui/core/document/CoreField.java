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
