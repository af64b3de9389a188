package com.galtefen.vdoc.core.helpers;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import com.galtefen.vdoc.core.exceptions.VDocException;

/**
 * Demarcates JTA transactions of the calling thread through the container's UserTransaction
 * (java:comp/UserTransaction), from code that is not a container-managed bean (screens, caches).
 */
public class TransactionHelper {

    private static UserTransaction getUserTransaction() {
        try {
            return InitialContext.doLookup("java:comp/UserTransaction");
        } catch (NamingException e) {
            throw new VDocException("No UserTransaction in this context", e);
        }
    }

    /** The timeout (seconds) of the transactions the thread begins next. */
    public static void setTransactionTimeout(int seconds) {
        try {
            getUserTransaction().setTransactionTimeout(seconds);
        } catch (SystemException e) {
            throw new VDocException("Unable to set the transaction timeout", e);
        }
    }

    public static void beginTransaction() {
        try {
            getUserTransaction().begin();
        } catch (Exception e) {
            throw new VDocException("Unable to begin the transaction", e);
        }
    }

    public static void commitTransaction() {
        try {
            getUserTransaction().commit();
        } catch (Exception e) {
            throw new VDocException("Unable to commit the transaction", e);
        }
    }

    /** Rolls back the thread's transaction if it has one; a failed begin or commit leaves none. */
    public static void rollbackTransaction() {
        try {
            UserTransaction transaction = getUserTransaction();
            if (transaction.getStatus() != Status.STATUS_NO_TRANSACTION) {
                transaction.rollback();
            }
        } catch (SystemException e) {
            throw new VDocException("Unable to roll back the transaction", e);
        }
    }

    /** True while the thread's transaction is active (begun, neither ended nor marked for rollback). */
    public static boolean isTransactionActive() {
        try {
            return getUserTransaction().getStatus() == Status.STATUS_ACTIVE;
        } catch (SystemException e) {
            throw new VDocException("Unable to read the transaction status", e);
        }
    }
}
