/*
 * Local view of the saved-lock operations: list all stored locks, delete one session's locks, or
 * delete expired ones.
 */
package com.galtefen.vdp.lock.services;

import java.util.List;

import javax.ejb.Local;

import com.galtefen.vdp.lock.domain.Lock;

/**
 * The saved locks (VDPServices.getLockService()).
 */
@Local
public interface LockServiceLocal {

    List<Lock> getAllLocks();

    void cleanLock(String lockSession);

    void cleanExpiredLocks();
}
