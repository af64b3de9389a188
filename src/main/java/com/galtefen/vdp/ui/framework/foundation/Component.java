package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A widget holding a state (a field, an input): its change listeners hear every state change.
 * A component that shows nothing by itself renders nothing.
 */
public class Component extends Widget {

    private static final long serialVersionUID = 1L;

    public static final com.galtefen.vdp.utils.Logger LOGGER = com.galtefen.vdp.utils.Logger.getLogger(Component.class);

    protected Collection<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    public void addChangeListener(ChangeListener listener) {
        if (listener != null) {
            changeListeners.add(listener);
        }
    }

    public void removeChangeListeners() {
        changeListeners.clear();
    }

    /** Tells the change listeners that the state changed. */
    public void stateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : new ArrayList<ChangeListener>(changeListeners)) {
            listener.onChange(event);
        }
    }

    public IWritable render() throws RenderException {
        return null;
    }
}
