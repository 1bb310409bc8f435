/*
 * Unchecked, so callers that catch Exception also catch it; its message is the body of Graph's
 * reply.
 */
package com.cynetix.vb.sns;

/**
 * An error that Facebook reported.
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
