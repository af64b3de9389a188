package com.galtefen.vdp.lock.helper;

import com.galtefen.vdoc.sdk.interfaces.IContext;

/**
 * Lock session ids of the callers that have no screen session: SDK code locks in the name of its
 * context's user.
 */
public class LockHelper {

    public static final String SDK_SESSION_PREFIX = "SDK_";

    /** The lock session of an SDK context: one per user. */
    public static String getSessionIdSDK(IContext context) {
        return SDK_SESSION_PREFIX + context.getUser().getLogin();
    }
}
