/*
 * Binds a check box to a Boolean field value. updateControl sets the checked flag only when the
 * value is Boolean.TRUE, handleParams changes the flag from posted values, and updateValue writes
 * it back. render emits a hidden empty input ahead of the box, so the name is always posted.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.writers.CtlCheckBoxWriter;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.Arrays;

/**
 * A yes/no entry (a check box) of a field holding a Boolean (no value counts as no). The page always
 * posts an empty value under the box's name, and "true" as well when it is checked.
 */
public class CheckBoxInputComponent extends BaseFieldComponent {

    private static final long serialVersionUID = 1L;

    private boolean checked;

    public void handleParams(Navigator navigator, String[] values) {
        // Only an exact "true" counts. The hidden input's empty value alone leaves this false,
        // which is how unchecking is detected.
        boolean posted = Arrays.asList(values).contains("true");
        // Read-only boxes ignore posts, and stateChanged fires only when the flag actually flips.
        if (isEditable() && posted != checked) {
            checked = posted;
            stateChanged();
        }
    }

    public Object getValidationObject() {
        return checked;
    }

    public void updateControl() {
        checked = Boolean.TRUE.equals(getAbstractField().getValue());
    }

    public void updateValue() {
        getAbstractField().setValue(checked);
    }

    public IWritable render() throws RenderException {
        if (isHidden()) {
            return null;
        }
        beforeRender();
        String id = getJavascriptId();
        CtlContainer container = new CtlContainer();
        container.add(new TemplateToken("<input type=\"hidden\" name=\"" + HTMLUtils.getHTMLAttrString(id) + "\" value=\"\">"));
        CtlCheckBoxWriter tw = new CtlCheckBoxWriter();
        tw.setName(id);
        tw.setId(id);
        // This must stay "true" to match what handleParams looks for.
        tw.addAttribute("value", "true");
        if (checked) {
            tw.addAttribute("checked", "checked");
        }
        if (!isEditable()) {
            tw.addAttribute("disabled", "disabled");
        }
        container.add(tw);
        return container;
    }
}
