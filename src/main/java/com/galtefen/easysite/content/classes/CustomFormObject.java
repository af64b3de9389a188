package com.galtefen.easysite.content.classes;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.commons.formulas.FormulaTree;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a form's XML gives once read: the formula of each computed field or shown-if fragment, the
 * condition formulas of fields, and the tree of their dependencies.
 */
public class CustomFormObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Formula> listFieldFormula = new LinkedHashMap<String, Formula>();
    private final Map<String, Formula> listFieldFormulaCondition = new LinkedHashMap<String, Formula>();
    private FormulaTree formulaTree;

    void put(String target, String formula, String condition) {
        listFieldFormula.put(target, new Formula(formula));
        if (condition != null && !condition.isEmpty()) {
            listFieldFormulaCondition.put(target, new Formula(condition));
        }
    }

    void buildTree() {
        Map<String, Formula> all = new LinkedHashMap<String, Formula>(listFieldFormula);
        formulaTree = new FormulaTree(all);
    }

    public FormulaTree getFormulaTree() {
        return formulaTree;
    }

    public Map<String, Formula> getListFieldFormula() {
        return listFieldFormula;
    }

    public Map<String, Formula> getListFieldFormulaCondition() {
        return listFieldFormulaCondition;
    }
}
