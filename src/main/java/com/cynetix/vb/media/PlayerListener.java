/*
 * Callbacks through which Player reports preparation, playback position in milliseconds, errors
 * and completion.
 */
package com.cynetix.vb.media;

public interface PlayerListener {

	public void mediaPrepareStatus();
	
	public void mediaPrepareComplete();
	
	public void mediaErrorProcess();
	
	public void mediaProgressStatus(int time);
	
	public void mediaExceptionPostStatus();
	
	public void mediaPlayComplete();
}
