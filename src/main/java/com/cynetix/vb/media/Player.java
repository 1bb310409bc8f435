/*
 * Plays one audio file with Android's MediaPlayer and reports progress to a PlayerListener. play
 * starts a CallPlayerTask. Its onPreExecute builds a fresh MediaPlayer and its listeners on the UI
 * thread. Its doInBackground sets the source, prepares synchronously, starts playback and
 * schedules a 50 ms timer that publishes the current position, which onProgressUpdate forwards.
 * The outer methods and the task share mPlayer; release sets it to null, and start, pause and stop
 * then cannot be used until play builds a new one.
 */
package com.cynetix.vb.media;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.cynetix.vb.common.VBConst;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player {
	private static final String TAG = Player.class.getSimpleName();

	private String mDataSource;
	private MediaPlayer mPlayer;
	private CallPlayerTask mPlayerTask;
	private PlayerListener mCallback;

	public Player(PlayerListener callback, String filepath) {
		Log.d(TAG, "Player Class");
		this.mCallback = callback;
		this.mDataSource = filepath;
	}

	/**
	 * Opens the file in a throwaway MediaPlayer only to read its duration in milliseconds, scales
	 * it by the correction factor and floors it; an unreadable file yields 0.
	 */
	public static int getTotalTime(String _path) {
		int totaltime = 0;
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(_path);
			mp.prepare();

			totaltime = (int) Math.floor(mp.getDuration() * VBConst.MEDIA_PROGRESS_CORRECTION_TOTAL_VALUE);

		} catch (IOException ex) {

		} finally {
			if (mp != null) {
				mp.release();
			}
			mp = null;
		}
		return totaltime;
	}

	public MediaPlayer getmPlayer(){
		return mPlayer;
	}

	public void play() {
		Log.d(TAG, "Player Class Play");
		mPlayerTask = new CallPlayerTask();
		mPlayerTask.execute("");
	}

	/**
	 * Requires play to have run, since it reads the task's timer.
	 */
	public void exit() {
		Log.d(TAG, "Player Class Exit");
		if (mPlayerTask.mUpdateTimer != null) {
			Log.d(TAG, "timer cancel");
			mPlayerTask.mUpdateTimer.cancel();
		}
		if (mPlayer != null) {
			release();
		}
	}

	/**
	 * start, pause and stop act on the player that play created.
	 */
	public void start() {
		Log.d(TAG, "Player Class Start");
		mPlayer.start();
	}

	public void pause() {
		Log.d(TAG, "Player Class Pause");
		mPlayer.pause();
	}

	public void stop() {
		Log.d(TAG, "Player Class Stop");
		mPlayer.stop();
		// Cancels the progress timer and releases and clears the player, as exit does.
		exit();
	}

	public synchronized void release() {
		Log.d(TAG, "Player Class Release");
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * False once release has cleared the player.
	 */
	public boolean isPlaying() {
		return (mPlayer != null) ? mPlayer.isPlaying() : false;
	}

	private class CallPlayerTask extends AsyncTask<String, Object, Object> {
		public Timer mUpdateTimer = null;

		protected Object doInBackground(String... arg0) {
			Object returnValue = null;
			
			try {	
					Log.d(TAG, "player setDataSource");
					mPlayer.setDataSource(mDataSource);
	
					mPlayer.prepare();
					Log.d(TAG, "player prepare ok");
																
					start();
					mUpdateTimer = new Timer();
					mUpdateTimer.schedule(new TimerTask() {
						public synchronized void run() {
							try {
								// The null check skips ticks after completion or exit has released
								// the player; positions are in milliseconds.
								if (mPlayer != null && isPlaying()){
									publishProgress(mPlayer.getCurrentPosition());
								}
							} catch (Exception ex) {}
						}
					}, 0, 50);
					
			} catch (Exception e) {
				// On failure the player is released and RESULT_FAIL is returned, which
				// onPostExecute turns into mediaExceptionPostStatus; success returns null.
				Log.e(TAG, "player release : " + e.getMessage());
				release();
				returnValue = VBConst.RESULT_FAIL;
			}
			return returnValue;
		}

		protected void onProgressUpdate(Object... values) {
			mCallback.mediaProgressStatus((Integer) values[0]);
		}

		protected void onPreExecute() {
			mCallback.mediaPrepareStatus();

			Log.d(TAG, "player new & reset");
			mPlayer = new MediaPlayer();
			mPlayer.reset();

			// On normal end the timer stops and the player is released before the listener hears
			// of completion.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					Log.d(TAG, "player play complete");
					if (mUpdateTimer != null) {
						mUpdateTimer.cancel();
					}
					Log.d(TAG, "player release");
					release();

					mCallback.mediaPlayComplete();

				}
			});

			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer arg0) {
					mCallback.mediaPrepareComplete();
						
				}
			});

			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					mCallback.mediaErrorProcess();
					// Returning false makes MediaPlayer also call the completion listener, so an
					// error also cancels the timer and releases the player.
					return false;
				}
			});

		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null && VBConst.RESULT_FAIL.equals(result)) {
				mCallback.mediaExceptionPostStatus();
			}
		}
	}
}
