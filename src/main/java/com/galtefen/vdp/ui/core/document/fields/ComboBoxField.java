package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlComboBox;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidgetComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.IInputComponentCompatibility;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The field widget of the former kind that stands for a drop-down list ({@link Input}, the entry's
 * component). Options added or removed here change the field's list, which the list shows.
 */
public class ComboBoxField extends CtlInputWidgetComponent {

    private static final long serialVersionUID = 1L;

    public ComboBoxField(Input input) {
        setInputComponent(input);
    }

    private CtlComboBox getComboBox() {
        return (CtlComboBox) getInputComponent();
    }

    public List<Option> getOptions() {
        return getComboBox().getOptions();
    }

    public void addOption(Option option) {
        List<Option> options = getOptions();
        options.add(option);
        setOptions(options);
    }

    /** Removes the options of the option's key. */
    public void removeOption(Option option) {
        List<Option> options = getOptions();
        options.removeIf(o -> Objects.equals(o.getKey(), option.getKey()));
        setOptions(options);
    }

    private void setOptions(List<Option> options) {
        AbstractField field = getComboBox().getAbstractField();
        if (field != null) {
            field.setList(options);
        } else {
            getComboBox().clearOptions();
            options.forEach(getComboBox()::addOption);
        }
    }

    /** The drop-down list that older code reaches through a ComboBoxField. */
    public static class Input extends CtlComboBox implements IInputComponentCompatibility {

        private static final long serialVersionUID = 1L;

        private ComboBoxField comboBoxField;

        public Widget getCtlInputWidgetComponent() {
            if (comboBoxField == null) {
                comboBoxField = new ComboBoxField(this);
            }
            return comboBoxField;
        }

        public void setCallerCtlInputWidgetComponent(Widget ctl) {
            if (ctl instanceof ComboBoxField) {
                comboBoxField = (ComboBoxField) ctl;
            }
        }
    }
}
