package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The notice of a list field whose chosen values are no longer among its options: the values, and a
 * button whose action takes them away.
 */
public class CtlListInvalidSelection extends Widget {

    private static final long serialVersionUID = 1L;

    private final CtlButton resetButton;
    private final List<String> values = new ArrayList<String>();
    private IWritable errorField;

    /**
     * @param label the label of the button
     * @param resetAction what the button does
     */
    public CtlListInvalidSelection(CtlText label, ActionListener resetAction) {
        resetButton = new CtlButton("reset", label);
        resetButton.addActionListener(resetAction);
    }

    /** Adds a value shown as it is (HTML). */
    public void addValue(String html) {
        values.add(html);
    }

    /** The error message written after the notice. */
    public void setErrorField(IWritable errorField) {
        this.errorField = errorField;
    }

    public IWritable render() throws RenderException {
        final IWritable button = resetButton.render();
        return new IWritable() {
            public void write(Writer out) throws IOException {
                out.write("<div class=\"vui-list-invalid-selection\">");
                for (String value : values) {
                    out.write("<span class=\"vui-list-invalid-value\">" + value + "</span>");
                }
                button.write(out);
                out.write("</div>");
                if (errorField != null) {
                    errorField.write(out);
                }
            }
        };
    }
}
