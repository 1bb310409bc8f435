package com.cynetix.vb.media;

/**
 * Recording callbacks from Recorder. The progress value is the milliseconds recorded so far,
 * up to the 30-second limit.
 */
public interface RecorderListener {
	public void recordPrepareStatus();

	public void recordPrepareComplete();

	public void recordProgressStatus(int _time);

	public void recordFileSave();
	
	public void recordFileSaveComplete();

	public void recordStopStatus(); 
	
	public void recordSoundStatus(Object _sound);
	
	public void recordStartStatus();
}
