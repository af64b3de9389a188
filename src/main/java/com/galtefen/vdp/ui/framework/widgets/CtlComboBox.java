/*
 * Renders the single-choice list component. A hidden box renders nothing, and a read-only one
 * renders its selected label escaped as text. An editable one gets a writer carrying its
 * JavaScript id, an optional onchange script, one option per entry with its selected flag, and the
 * error field when includeErrorInfo is set.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldListSingleComponent;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.writers.CtlComboBoxWriter;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list choosing one option (the field's list when it has one, else the options added
 * here); the field holds the chosen key. Read-only, the chosen text is shown.
 */
public class CtlComboBox extends BaseFieldListSingleComponent {

    private static final long serialVersionUID = 1L;

    public CtlComboBox() {
        super(new ArrayList<Option>());
    }

    public IWritable render() throws RenderException {
        if (isHidden()) {
            return null;
        }
        // Called before the editable check, so it runs for read-only boxes too.
        renderInfoMessage();
        if (!isEditable()) {
            return new TemplateToken(HTMLUtils.getHTMLString(getSelectedLabel()));
        }
        String id = getJavascriptId();
        CtlComboBoxWriter tw = new CtlComboBoxWriter();
        tw.setName(id);
        tw.setId(id);
        if (isDocumentChangedScript()) {
            tw.addAttribute("onchange", getDocumentChangedScript());
        }
        List<Option> options = getOptions();
        // Each option is passed its position in the list together with its text, so the writer
        // sees options by index rather than by key.
        for (int i = 0; i < options.size(); i++) {
            tw.addOption(i, options.get(i).getText(), isSelected(options.get(i)));
        }
        if (includeErrorInfo) {
            tw.setErrorField(renderErrorInfo());
        }
        return tw;
    }
}
