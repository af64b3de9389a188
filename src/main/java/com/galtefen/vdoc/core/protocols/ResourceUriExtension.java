/*
 * Resolves resources for protocol URIs through the resource manager rather than the entity
 * manager. Label URIs pass the definition as the second argument, and id URIs pass null. Both
 * suffixes are the resource id, so the label form differs from the id form only by the definition
 * path before it.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * uri://vdoc/resource/&lt;id&gt;, uril://vdoc/resource/&lt;definition path&gt;/&lt;id&gt; (a resource has no
 * unique name: its id stands for it under its definition); shown by its label.
 */
public class ResourceUriExtension extends AbstractProtocolUriExtension<Resource, ResourceDefinition> {

    @Override
    public Resource getObjectByShortSuffix(String suffix) {
        return VDPManagers.getResourceManager().getResource(suffix, null);
    }

    @Override
    public Resource getObjectByLongSuffix(ResourceDefinition parent, String id) {
        return VDPManagers.getResourceManager().getResource(id, parent);
    }

    @Override
    public String getObjectShortSuffix(Resource resource) {
        return resource.getId() == null ? null : resource.getId().toString();
    }

    @Override
    public String getObjectLongSuffix(Object resource) {
        return getObjectShortSuffix((Resource) resource);
    }

    @Override
    public Object getParentObject(Object resource) {
        return ((Resource) resource).getDefinition();
    }

    @Override
    public String getObjectDisplayLabel(Resource resource, String language) {
        // Uses the resource's own label, not a language-specific one; the language argument is
        // ignored.
        return resource.getLabel();
    }
}
