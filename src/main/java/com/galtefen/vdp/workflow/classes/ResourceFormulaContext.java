package com.galtefen.vdp.workflow.classes;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;

/**
 * The formula context of a resource: the user (iUser) and the resource (iResource, its values as
 * iResource.name).
 */
public class ResourceFormulaContext extends FormulaContext {

    private static final long serialVersionUID = 1L;

    protected IResource resource;

    public ResourceFormulaContext(IUser user, IResource resource) {
        super(user);
        this.resource = resource;
        addKey(IRESOURCE);
    }

    @Override
    public Object getObject(String propertyPrefix) {
        if (IRESOURCE.equals(propertyPrefix)) {
            return resource;
        }
        return super.getObject(propertyPrefix);
    }

    @Override
    public IResource getResource() {
        return resource;
    }
}
