package com.galtefen.commons.utils.sysname;

/**
 * The checker of system names as the studio screens name it: the same contract as
 * {@link SystemNameChecker}, so that SystemNameGenerator takes it as it is.
 */
public interface ISystemNameChecker extends SystemNameChecker {
}
