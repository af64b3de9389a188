package com.galtefen.vdp.activity.managers;

import javax.ejb.Local;

/**
 * Local view of the ActivityManager.
 */
@Local
public interface ActivityManagerLocal extends ActivityManager {
}
