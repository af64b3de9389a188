package com.galtefen.vdp.resource.services;

import javax.ejb.Local;

/**
 * Local view of the ResourceTableService.
 */
@Local
public interface ResourceTableServiceLocal extends ResourceTableService {
}
