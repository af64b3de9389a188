package com.galtefen.vdp.view.request.constraints;

import java.util.ArrayList;
import java.util.List;

import com.galtefen.vdp.view.request.AbstractRequestGenerator;

/**
 * Constraints joined by AND (the default) or by OR; groups nest.
 */
public class ConstraintGroup extends Constraint {

    private static final long serialVersionUID = 1L;

    private final List<Constraint> constraints = new ArrayList<Constraint>();

    private final boolean or;

    public ConstraintGroup() {
        this(false);
    }

    public ConstraintGroup(boolean or) {
        this.or = or;
    }

    public boolean isOr() {
        return or;
    }

    public void addConstraint(Constraint constraint) {
        constraints.add(constraint);
    }

    public void clear() {
        constraints.clear();
    }

    /** The members' fragments, each in parentheses, joined by the group's operator; parameters in the same order. */
    @Override
    public SQLWhereData getSQLData(AbstractRequestGenerator generator) throws Exception {
        SQLWhereData data = new SQLWhereData();
        StringBuilder where = new StringBuilder();
        for (Constraint constraint : constraints) {
            SQLWhereData member = constraint.getSQLData(generator);
            if (member == null || member.getSqlWhere().isEmpty()) {
                continue;
            }
            if (where.length() > 0) {
                where.append(or ? " OR " : " AND ");
            }
            where.append("(").append(member.getSqlWhere()).append(")");
            data.addParameters(member.getParameters());
        }
        data.setSqlWhere(where.length() == 0 ? "" : "(" + where + ")");
        return data;
    }

    /** The constraints of the class in this group and its nested groups, in order. */
    public <T> List<T> getAllConstraintsRecursively(Class<T> clazz) {
        return collect(clazz, false);
    }

    /** As getAllConstraintsRecursively, through AND groups only (the constraints every row meets). */
    public <T> List<T> getAllANDConstraintsRecursively(Class<T> clazz) {
        return collect(clazz, true);
    }

    private <T> List<T> collect(Class<T> clazz, boolean andOnly) {
        List<T> result = new ArrayList<T>();
        if (andOnly && or && constraints.size() > 1) {
            return result;
        }
        for (Constraint constraint : constraints) {
            if (clazz.isInstance(constraint)) {
                result.add(clazz.cast(constraint));
            }
            if (constraint instanceof ConstraintGroup) {
                result.addAll(((ConstraintGroup) constraint).collect(clazz, andOnly));
            }
        }
        return result;
    }
}
