package com.galtefen.vdp.runtime.services;

import javax.ejb.Remote;

/**
 * Remote view of the SynchronizedEngineService.
 */
@Remote
public interface SynchronizedEngineServiceRemote extends SynchronizedEngineService {
}
