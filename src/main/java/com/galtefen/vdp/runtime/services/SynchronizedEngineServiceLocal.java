package com.galtefen.vdp.runtime.services;

import javax.ejb.Local;

/**
 * Local view of the SynchronizedEngineService.
 */
@Local
public interface SynchronizedEngineServiceLocal extends SynchronizedEngineService {
}
