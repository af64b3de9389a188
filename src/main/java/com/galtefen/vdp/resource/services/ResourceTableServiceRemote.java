package com.galtefen.vdp.resource.services;

import javax.ejb.Remote;

/**
 * Remote view of the ResourceTableService.
 */
@Remote
public interface ResourceTableServiceRemote extends ResourceTableService {
}
