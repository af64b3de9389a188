/*
 * Keeps a form's fragment components keyed by their id, in the order first added, so one can be
 * looked up by id or all listed.
 */
package com.galtefen.vdp.ui.core.document;

import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fragments of a document's form, by id.
 */
public class FragmentDependency implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, FragmentComponent> fragments = new LinkedHashMap<String, FragmentComponent>();

    public void addFragment(FragmentComponent fragment) {
        // A fragment whose id is already present replaces the earlier one but keeps its place in
        // the order.
        fragments.put(fragment.getId(), fragment);
    }

    public FragmentComponent getFragmentById(String id) {
        return fragments.get(id);
    }

    public Collection<FragmentComponent> getFragments() {
        // Returns a new list, so changing it leaves the stored fragments untouched.
        return new ArrayList<FragmentComponent>(fragments.values());
    }
}
