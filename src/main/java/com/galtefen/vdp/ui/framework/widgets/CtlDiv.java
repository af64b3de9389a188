/*
 * Groups widgets in a div whose CSS class defaults to vdp-div. render gives a CtlDivWriter the
 * class and then each held widget, in insertion order. The two-argument constructor sets the class
 * and starts the content with a CtlText of the given text.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.writers.CtlDivWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * A div holding widgets (controls/CtlDiv.html).
 */
public class CtlDiv extends Widget {

    private static final long serialVersionUID = 1L;

    private final List<Widget> content = new ArrayList<Widget>();

    private String style = "vdp-div";

    public CtlDiv() {
    }

    /** A div of the given CSS class holding a text. */
    public CtlDiv(String text, String style) {
        // The text becomes the first entry, and widgets added later follow it.
        this.style = style;
        content.add(new CtlText(text));
    }

    public void addContent(Widget widget) {
        content.add(widget);
    }

    public IWritable render() throws RenderException {
        CtlDivWriter writer = new CtlDivWriter();
        writer.setStyle(style);
        for (Widget widget : content) {
            writer.addText(widget);
        }
        return writer;
    }
}
