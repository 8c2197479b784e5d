/*
 * Exception raised by service administration calls, built with no details, a message, or a message
 * plus the original throwable.
 */
package com.garnetor.wasp.admin;

import org.garnetor.util.WrappedException;

public class ServiceAdminException extends WrappedException {
	public ServiceAdminException() {
	}

	public ServiceAdminException(String message) {
		super(message);
	}

	public ServiceAdminException(String message, Throwable original) {
		super(message, original);
	}
}
