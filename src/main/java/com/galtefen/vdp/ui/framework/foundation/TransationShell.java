package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdp.utils.Logger;

import javax.persistence.OptimisticLockException;
import javax.persistence.PessimisticLockException;

/**
 * Runs a unit of work of a screen in a JTA transaction, retried when it failed on a lock conflict:
 * <pre>do { try { begin; work; commit; } catch (t) { if (shell.catchRetry(t)) restore; } } while (shell.mustRetry());</pre>
 * Out of retries or on another failure, catchRetry rethrows.
 */
public class TransationShell {

    private static final Logger LOGGER = Logger.getLogger(TransationShell.class);

    private static final int MAX_RETRIES = 3;

    private final Navigator navigator;
    private int retries;
    private boolean retry;

    public TransationShell(Navigator navigator) {
        this.navigator = navigator;
    }

    public void beginTransaction() {
        retry = false;
        TransactionHelper.beginTransaction();
    }

    public void commitTransaction() {
        TransactionHelper.commitTransaction();
    }

    /** Rolls back; true when the work must run again, else the failure is rethrown. */
    public boolean catchRetry(Throwable t) {
        if (TransactionHelper.isTransactionActive()) {
            TransactionHelper.rollbackTransaction();
        }
        if (retries < MAX_RETRIES && isLockConflict(t)) {
            retries++;
            retry = true;
            LOGGER.warn("Transaction of navigator " + navigator.getId() + " retried after a lock conflict (" + retries + "): " + t);
            return true;
        }
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new IllegalStateException(t);
    }

    public boolean mustRetry() {
        return retry;
    }

    private static boolean isLockConflict(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof OptimisticLockException || c instanceof PessimisticLockException) {
                return true;
            }
        }
        return false;
    }
}
