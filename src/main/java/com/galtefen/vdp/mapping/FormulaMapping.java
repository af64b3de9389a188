package com.galtefen.vdp.mapping;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.vdoc.core.exceptions.OperationFormulaException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;

import org.w3c.dom.Element;

/**
 * A mapping setting the field its target attribute names to the value of its formula attribute, computed on
 * the document (e.g. &lt;onChange property="Role" class="com.galtefen.vdp.mapping.FormulaMapping" target="Member"
 * formula="null"/&gt;).
 */
public class FormulaMapping implements IMappingExtension {

    public void execute(CoreDocument document, ICoreField field, Element mapping) {
        String target = mapping.getAttribute("target");
        ICoreField targetField = document.getFieldByName(target);
        if (targetField == null) {
            throw new VDocException("The mapping's target field " + target + " is not in the document");
        }
        try {
            targetField.setValue(new Formula(mapping.getAttribute("formula")).execute(document.getFormulaResource()));
        } catch (OperationFormulaException e) {
            throw new VDocException("LG_EXECUTE_FORMULA_EXCEPTION", e, new String[] { target });
        }
    }
}
