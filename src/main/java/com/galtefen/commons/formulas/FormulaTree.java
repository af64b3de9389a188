package com.galtefen.commons.formulas;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The dependencies between the formulas of a form: which names (fields) feed which formula. A change of a
 * name triggers the formulas reading it and, in turn, the formulas reading those (a computed field read by
 * another formula). The triggered sets are kept until clearTree.
 */
public class FormulaTree implements Serializable {

    private static final long serialVersionUID = 1L;

    /** name read -> targets (field or fragment ids) of the formulas reading it */
    private final Map<String, Set<String>> readers = new HashMap<String, Set<String>>();

    private final Map<String, Set<String>> triggered = new HashMap<String, Set<String>>();

    /** Builds the tree of formulas given by their target (a field name or a fragment id). */
    public FormulaTree(Map<String, Formula> formulas) {
        for (Map.Entry<String, Formula> entry : formulas.entrySet()) {
            for (String name : entry.getValue().getNames()) {
                Set<String> targets = readers.get(name);
                if (targets == null) {
                    targets = new LinkedHashSet<String>();
                    readers.put(name, targets);
                }
                targets.add(entry.getKey());
            }
        }
    }

    /** The names whose change must recompute a formula. */
    public Set<String> getTriggerFields() {
        return readers.keySet();
    }

    /** The targets to recompute when a name changes, in dependency order. */
    public Set<String> getTriggeredFormula(String name) {
        Set<String> result = triggered.get(name);
        if (result == null) {
            result = new LinkedHashSet<String>();
            collect(name, result);
            triggered.put(name, result);
        }
        return result;
    }

    private void collect(String name, Set<String> result) {
        Set<String> targets = readers.get(name);
        if (targets != null) {
            for (String target : targets) {
                if (result.add(target)) {
                    collect(target, result);
                }
            }
        }
    }

    /** Forgets the triggered sets computed so far. */
    public void clearTree() {
        triggered.clear();
    }
}
