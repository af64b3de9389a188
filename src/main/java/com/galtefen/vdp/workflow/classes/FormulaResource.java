package com.galtefen.vdp.workflow.classes;

import com.galtefen.vdp.ui.core.document.FormContext;

import java.io.Serializable;

/**
 * What a formula reads its names from: its formula context, then, for a name the context does not know,
 * the form context the formula context carries under "formContext" (the fields of the document).
 */
public class FormulaResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final FormulaContext formulaContext;

    public FormulaResource(FormulaContext formulaContext) {
        this.formulaContext = formulaContext;
    }

    public FormulaContext getFormulaContext() {
        return formulaContext;
    }

    /** The value of a name of a formula. */
    public Object getValue(String name) {
        if (formulaContext.hasProperty(name)) {
            return formulaContext.getValue(name);
        }
        if (formulaContext.hasProperty("formContext")) {
            Object formContext = formulaContext.getObject("formContext");
            if (formContext instanceof FormContext) {
                return ((FormContext) formContext).get(name);
            }
        }
        return null;
    }
}
