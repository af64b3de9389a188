package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.commons.utils.sysname.ISystemNameChecker;
import com.galtefen.commons.utils.sysname.SystemNameGenerator;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.TextInputComponent;
import com.galtefen.vdp.utils.StringUtils;

/**
 * The entry of a system name. Once configured with a label field, the name follows the label
 * (SystemNameGenerator with the checker, so that it is free) until the user types one himself; a
 * typed name must have the system name syntax and pass the checker.
 */
public class SystemNameField extends TextInputComponent {

    private static final long serialVersionUID = 1L;

    private ISystemNameChecker checker;

    private boolean typed;

    /** The name is generated from the label field's value whenever it changes. */
    public void configure(final AbstractField labelField, ISystemNameChecker checker) {
        this.checker = checker;
        labelField.addChangeListener(event -> {
            if (!typed) {
                Object label = labelField.getValue();
                getAbstractField().setValue(label == null || label.toString().trim().isEmpty() ? null : SystemNameGenerator.generateSysName(label.toString(), this.checker));
            }
        });
    }

    /** An empty post keeps the generated name; another name is the user's own from then on. */
    @Override
    public void handleParams(Navigator navigator, String[] values) {
        if (StringUtils.isNotEmpty(values[0]) && !values[0].equals(getLabel())) {
            typed = true;
            super.handleParams(navigator, values);
        }
    }

    @Override
    public boolean validate(boolean checkMandatory) {
        if (!super.validate(checkMandatory)) {
            return false;
        }
        String name = getLabel();
        if (typed && checker != null && StringUtils.isNotEmpty(name) && !(SystemNameGenerator.checkSyntax(name) && checker.check(name))) {
            inform(getStaticString("LG_SYSNAME_INVALID", name));
            return false;
        }
        return true;
    }
}
