/*
 * Unchecked exception, thrown when sysname collision retries exceed the configured limit.
 */
package com.galtefen.commons.utils.sysname;

public class SystemLimitException extends RuntimeException {

	public SystemLimitException(String msg) {
		super(msg);
	}

}
