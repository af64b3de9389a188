package com.galtefen.vdp.view.classes;

import java.util.Map;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.workflow.classes.FormulaContext;

/**
 * The formula context of a view's filter values: the connected user (iUser) and the values the
 * caller of the view gives by name (the caller context).
 */
public class ViewFormulaContext extends FormulaContext {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> callerContext;

    public ViewFormulaContext(IUser user, Map<String, Object> callerContext) {
        super(user);
        this.callerContext = callerContext;
        if (callerContext != null) {
            keys.addAll(callerContext.keySet());
        }
    }

    @Override
    public Object getObject(String propertyPrefix) {
        if (callerContext != null && callerContext.containsKey(propertyPrefix)) {
            return callerContext.get(propertyPrefix);
        }
        return super.getObject(propertyPrefix);
    }
}
