package com.peltalor.util;

/**
 * Thrown when the creation of an object has failed.
 *
 */
public class ObjectCreationFailed extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare or catch it.
	 */
	public ObjectCreationFailed(String message) {
		super(message);
	}

	public ObjectCreationFailed(String message, Throwable t) {
		super(message, t);
	}
}
