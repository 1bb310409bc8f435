/*
 * Plays an audio file at a chosen pitch through static native methods from the openal library, run
 * as an AsyncTask. PitchPlay executes the task, and doInBackground calls native play while a timer
 * ticks every 50 ms so that onProgressUpdate can poll the native state and position on the UI
 * thread and pass the position to the listener. onPreExecute and onPostExecute bracket the run
 * with onStart and onEnd. Because the natives are static, pause, resume, stop and the state
 * queries act on one native player shared by all instances.
 */
package com.cynetix.vb.media;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class OpenAL extends AsyncTask<Object, Object, Object> {

	/**
	 * These are compared with the result of native getState by isPlaying, isPause and
	 * onProgressUpdate.
	 */
	static final int STATE_INIT = 0x1011;
	static final int STATE_PLAY = 0x1012;
	static final int STATE_PAUSE = 0x1013;
	static final int STATE_STOP = 0x1014;

	static {
		System.loadLibrary("openal");
	}
	
	private String TAG = OpenAL.class.getSimpleName();
	private OpenALListener mListener = null;
	private Timer mTimer = null;
	
	String fileName = null;
	float pitchValue = 0;
	
	public interface OpenALListener {
		public void onStart();
		public void onEnd(float PitchValue);
		public void onUpdate(float time);
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		Log.d(TAG, "openal modulation task run");
		
		try {
	
		// Arguments arrive in the order file name, then pitch; PitchPlay autoboxes the float, so
		// the Float cast holds.
		fileName = (String) arg0[0];
		pitchValue = (Float) arg0[1];

		mTimer = new Timer();
		// The timer publishes no values; each tick only makes onProgressUpdate run on the UI
		// thread, which reads the position itself.
		mTimer.schedule(new TimerTask() {

			public synchronized void run() {
				try {
					publishProgress();
				} catch (Exception ex) {
				}
			}

		}, 0, 50);
		
		int ret = OpenAL.play(fileName, pitchValue);	
		Log.d(TAG, "OpenAL play ret = " + ret);
		
		}catch(Exception ex){
			
		}finally{
			// Native resources are released and the timer stopped once play returns, before
			// onPostExecute reports onEnd.
			OpenAL.release();
			mTimer.cancel();
		}
		// The pitch goes unchanged to onPostExecute, which passes it to onEnd.
		return pitchValue;
	}
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Ticks while paused or stopped are ignored, so onUpdate only fires during playback.
		if (OpenAL.getState() == OpenAL.STATE_PLAY) {
			float time = OpenAL.getPlayPosition();
			if (mListener != null) {
				mListener.onUpdate(time);
				Log.d("UNA", String.format("onProgressUpdate:%f", time));
			}

		}
	}
	@Override
	protected void onPostExecute(Object result) {
		Float pitch = (Float)result;
		if (mListener != null) {
			mListener.onEnd(pitch);
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onStart();
		}
		super.onPreExecute();
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	private static native int play(String fileName, float pitchValue);
	private static native int pause();
	private static native int resume();
	private static native int stop();
	private static native int getState();
	private static native float getPlayPosition();
	private static native int release();

	public void PitchPlay(String _file_name, float _pitch_value) {
		// An AsyncTask instance can execute only once, so each playback needs a new OpenAL object.
		this.execute(_file_name, _pitch_value);
	}
	
	public void setOpenALListener(OpenALListener listener) {
		this.mListener = listener;
	}
	
	public void PitchPause(){
		OpenAL.pause();
	}
	
	public void PitchStop(){
		OpenAL.stop();
	}
	
	public void PitchResume(){
		OpenAL.resume();
	}

	public Boolean isPlaying(){
		if(OpenAL.getState() == OpenAL.STATE_PLAY){
			return true;
		} else{
			return false;
		}
	}
	
	public Boolean isPause(){
		if(OpenAL.getState() == OpenAL.STATE_PAUSE){
			return true;
		} else{
			return false;
		}
	}
	
	public float getPitchPosition(){
		return OpenAL.getPlayPosition();
	}
}
