/*
 * Renders a wizard page as a div with the wizard-page class, holding an optional information
 * widget in its own wizard-information div above an optional content widget; the name is fixed at
 * construction.
 */
package com.galtefen.vdp.ui.framework.composites;

import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

/**
 * A page of a wizard: an information message above its content.
 */
public class CtlWizardPage extends Widget implements ISection {

    private static final long serialVersionUID = 1L;

    private final String name;
    private Widget information;
    private Widget content;

    public CtlWizardPage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setInformation(Widget information) {
        this.information = information;
    }

    public void setContent(Widget content) {
        this.content = content;
    }

    public IWritable render() throws RenderException {
        // Nothing is written until the returned writable runs, so the information and content used
        // are those set at write time, and either one left null is simply skipped.
        return out -> {
            out.write("<div class=\"wizard-page\">");
            if (information != null) {
                out.write("<div class=\"wizard-information\">");
                information.write(out);
                out.write("</div>");
            }
            if (content != null) {
                content.write(out);
            }
            out.write("</div>");
        };
    }
}
