package com.galtefen.commons.utils.sysname;

/**
 * Tells SystemNameGenerator whether a system name is available.
 */
public interface SystemNameChecker {

    /**
     * @param sysname the candidate system name
     * @return false if the name is already taken, so that another one is generated
     */
    boolean check(String sysname);
}
