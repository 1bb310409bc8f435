/*
 * Subclasses build a map of form fields and call send. send posts them on a new thread, lets the
 * subclass parse a 200 reply, and hands the outcome to the listener. parse and the failure branch
 * both set mResultCode and mResultMessage, which the main-thread callback then reads to choose
 * between Sucess and Error. The listener must be set before send. Because the codes live on the
 * object and not on the call, one object carries one request at a time.
 */
package com.cynetix.vb.network;

import android.os.Handler;
import android.os.Looper;

import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.ResPosting;
import com.cynetix.vb.util.HttpRequestor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpStatus;

/**
 * Sends one request to the Voice Blog server on a worker thread and reports it to the listener.
 */
abstract class ServerRequest {
	RequestResultListener mListener = null;

	/** Result code and message of the reply being read. */
	String mResultCode = null;
	String mResultMessage = null;

	/**
	 * Reads the reply XML: sets mResultCode and mResultMessage and returns what the listener
	 * gets.
	 */
	abstract Object parse(String xml);

	public void setRequestResultListener(RequestResultListener listener) {
		mListener = listener;
	}

	/**
	 * Takes the result code and message of a reply that is one ResPosting.
	 */
	Object read(ResPosting reply) {
		mResultCode = reply.getResultCode();
		mResultMessage = reply.getResultMessage();
		return reply;
	}

	/**
	 * Posts the fields (as a form, or with the audio file as multipart when audioFile is set).
	 */
	void send(final String uri, final File audioFile, final HashMap<String, String> param) {
		// Created on the calling thread but bound to the main looper, so Sucess and Error run on
		// the UI thread whichever thread called send.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Object> response = (audioFile == null)
						? HttpRequestor.post("http", VBConst.VOICE_BLOG_SERVER_DOMAIN, VBConst.VOICE_BLOG_SERVER_PORT, uri, param)
						: HttpRequestor.multipartPost("http", VBConst.VOICE_BLOG_SERVER_DOMAIN, VBConst.VOICE_BLOG_SERVER_PORT, uri, audioFile, param);
				Object result = null;
				// The response list holds the HTTP status at index 0; for a 200 reply, index 1
				// holds the reply body.
				int status = (Integer) response.get(0);
				if (status == HttpStatus.SC_OK) {
					result = parse((String) response.get(1));
				} else {
					// No HTTP status: HttpRequestor's own 9001 or 9002. Any other status is a
					// protocol error.
					mResultCode = (status == 0) ? (String) response.get(1) : VBConst.HTTP_PROTOCOL_ERROR_CODE;
					mResultMessage = String.valueOf(response.get(1));
				}
				mListener.ExtraAction(mResultCode, result);

				final Object returnValue = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// mResultCode was written on the worker thread before this post, so the
						// main thread sees the value set by parse or by the failure branch.
						if (VBConst.RESULT_SUCCESS.equals(mResultCode))
							mListener.Sucess(returnValue);
						else
							mListener.Error(mResultCode, mResultMessage);
					}
				});
			}
		}).start();
	}
}
