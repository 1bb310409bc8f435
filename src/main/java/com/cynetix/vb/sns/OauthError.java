/*
 * Extends Throwable directly; the message is the load error's description or Facebook's error
 * value, which may be null.
 */
package com.cynetix.vb.sns;

/**
 * A sign-in page that could not be loaded.
 */
public class OauthError extends Throwable {
	private static final long serialVersionUID = 1L;

	public OauthError(String message) {
		super(message);
	}
}
