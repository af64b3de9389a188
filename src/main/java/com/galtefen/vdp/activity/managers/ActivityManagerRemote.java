package com.galtefen.vdp.activity.managers;

import javax.ejb.Remote;

/**
 * Remote view of the ActivityManager.
 */
@Remote
public interface ActivityManagerRemote extends ActivityManager {
}
