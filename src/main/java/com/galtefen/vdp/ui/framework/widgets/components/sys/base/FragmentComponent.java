package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.vdoc.core.exceptions.OperationFormulaException;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.core.document.FragmentDependency;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.workflow.classes.FormulaResource;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment of a form: a labelled group of inputs (and fragments) shown only while its formula is
 * true. A fragment flagged emptyFields has the fields of its inputs emptied on save while hidden.
 */
public class FragmentComponent extends Widget {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String label;
    private final Formula formula;
    private final boolean emptyFields;
    private final List<Widget> children = new ArrayList<Widget>();
    private final List<AbstractField> fields = new ArrayList<AbstractField>();

    public FragmentComponent(String id, String label, String formula, boolean emptyFields) {
        this.id = id;
        this.label = label;
        this.formula = formula == null || formula.isEmpty() ? null : new Formula(formula);
        this.emptyFields = emptyFields;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEmptyFields() {
        return emptyFields;
    }

    public void add(Widget child) {
        children.add(child);
    }

    /** A field an input of this fragment edits. */
    public void addField(AbstractField field) {
        fields.add(field);
    }

    /** Shows the fragment when its formula is true (always without formula), then its sub-fragments. */
    public void showHide(FragmentDependency dependency, FormulaResource resource) throws OperationFormulaException {
        setHidden(formula != null && !Boolean.TRUE.equals(formula.execute(resource)));
        for (Widget child : children) {
            if (child instanceof FragmentComponent) {
                ((FragmentComponent) child).showHide(dependency, resource);
            }
        }
    }

    /** Empties the fields of the inputs inside a hidden fragment, and inside its hidden sub-fragments. */
    public void emptyFieldsRecursively(FragmentDependency dependency, FormulaResource resource) {
        emptyFields(false);
    }

    private void emptyFields(boolean parentHidden) {
        boolean empty = parentHidden || isHidden();
        if (empty) {
            for (AbstractField field : fields) {
                field.setValue(null);
            }
        }
        for (Widget child : children) {
            if (child instanceof FragmentComponent) {
                ((FragmentComponent) child).emptyFields(empty);
            }
        }
    }

    public IWritable render() throws RenderException {
        if (isHidden()) {
            return null;
        }
        final List<IWritable> parts = new ArrayList<IWritable>();
        parts.add(new TemplateToken("<fieldset class=\"fragment\" id=\"" + HTMLUtils.getHTMLString(id) + "\">"
                + (label == null || label.isEmpty() ? "" : "<legend>" + HTMLUtils.getHTMLString(label) + "</legend>")));
        parts.addAll(children);
        parts.add(new TemplateToken("</fieldset>"));
        return new IWritable() {
            public void write(Writer out) throws IOException {
                for (IWritable part : parts) {
                    part.write(out);
                }
            }
        };
    }
}
