package com.galtefen.vdp.ui.framework.components.listeners;

import java.io.Serializable;

/**
 * Called on the navigator's timer requests.
 */
public interface TimerListener extends Serializable {

    /**
     * @param delay milliseconds since the last timer event
     * @return false to stop listening
     */
    boolean onTimer(long delay);

    /** Seconds between two timer requests (0 = no limit). */
    long getTimerMaxDelay();
}
