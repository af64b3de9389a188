package com.galtefen.vdp.ui.framework.foundation.helpers;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;

import java.util.Collection;
import java.util.Map;

/**
 * Looks keys up in collections the way the view's provider compares keys (AbstractViewProvider.keyEquals).
 */
public final class SelectorHelper {

    private SelectorHelper() {
    }

    /** The value of the map's first key equal to the key, or null. */
    public static Object getFromOrderedMapKeyEquals(CtlAbstractView view, Map<?, ?> map, Object key) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (view.getProvider().keyEquals(entry.getKey(), key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static boolean collectionContainsKeyEquals(CtlAbstractView view, Collection<?> collection, Object key) {
        return listGetKeyEquals(view, collection, key) != null;
    }

    /** The collection's first element equal to the key, or null. */
    public static Object listGetKeyEquals(CtlAbstractView view, Collection<?> collection, Object key) {
        for (Object element : collection) {
            if (view.getProvider().keyEquals(element, key)) {
                return element;
            }
        }
        return null;
    }
}
