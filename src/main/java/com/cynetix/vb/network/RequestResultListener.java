/*
 * Each request calls ExtraAction exactly once and then exactly one of Sucess and Error; after a
 * failed connection ExtraAction gets a null result.
 */
package com.cynetix.vb.network;

/**
 * Result of a request to the Voice Blog server. ExtraAction runs first, off the UI thread, with
 * the server's result code and the parsed result; then Sucess (result code RESULT_SUCCESS) or
 * Error (any other code, or a failed connection) runs on the UI thread.
 */
public interface RequestResultListener {
	public void Sucess(Object returnValue);

	public void ExtraAction(String strCode, Object returnValue);

	public void Error(String strCode, Object returnValue);
}
