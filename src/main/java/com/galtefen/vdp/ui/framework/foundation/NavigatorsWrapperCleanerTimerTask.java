package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdp.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Sweeps the idle navigators of every live NavigatorsWrapper. The Controller registers each wrapper it
 * puts in a session; a wrapper whose session is gone is dropped with it (weak references).
 */
public class NavigatorsWrapperCleanerTimerTask implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(NavigatorsWrapperCleanerTimerTask.class);

    private static final Set<NavigatorsWrapper> WRAPPERS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<NavigatorsWrapper, Boolean>()));

    static void register(NavigatorsWrapper wrapper) {
        WRAPPERS.add(wrapper);
    }

    public void run() {
        ArrayList<NavigatorsWrapper> wrappers;
        synchronized (WRAPPERS) {
            wrappers = new ArrayList<NavigatorsWrapper>(WRAPPERS);
        }
        for (NavigatorsWrapper wrapper : wrappers) {
            try {
                wrapper.cleanup();
            } catch (RuntimeException e) {
                // one failing wrapper must not stop the timer (a throwing task is never run again)
                LOGGER.error("Cannot clean navigators", e);
            }
        }
    }
}
