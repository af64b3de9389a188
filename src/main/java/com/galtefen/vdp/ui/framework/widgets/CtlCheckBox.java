/*
 * A check box action. render registers the widget with its navigator to get an id, used as both
 * the input's name and id. It marks the input checked from the stored state and makes a click
 * submit that id. When the click comes back, handleAction flips the stored state before passing
 * the action on to the superclass.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.writers.CtlCheckBoxWriter;

/**
 * A check box with its label. A click is sent to the widget, which turns its state over and queues the
 * click for its listeners.
 */
public class CtlCheckBox extends CtlAbstractAction {

    private static final long serialVersionUID = 1L;

    private boolean checked;

    public CtlCheckBox(String name, CtlText label) {
        super(name, label);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void handleAction(Navigator navigator, String[] values) {
        // The submitted values are not read: each click received toggles the state, so an
        // unchecked box that gets one click becomes checked.
        checked = !checked;
        super.handleAction(navigator, values);
    }

    public IWritable render() throws RenderException {
        String id = getNavigator().registerWidget(this);
        CtlCheckBoxWriter writer = new CtlCheckBoxWriter();
        writer.setName(id);
        writer.setId(id);
        if (checked) {
            writer.addAttribute("checked", "checked");
        }
        writer.addAttribute("onclick", "vdpSubmit('" + id + "');");
        writer.setLabel(label);
        return writer;
    }
}
