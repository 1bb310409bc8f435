/*
 * Records mono 16-bit PCM at 22050 Hz from the microphone into a raw file, then wraps it in a
 * 44-byte WAV header. start launches a RecorderTask. Its onPreExecute sizes the buffer and builds
 * the AudioRecord. Its doInBackground writes each read into the raw file until isRecording is
 * cleared, by stop or past 30 seconds, then converts the raw file to the WAV file with
 * copyWaveFile and deletes the raw one. Progress and state reach the listener as integer codes
 * passed to publishProgress and decoded in onProgressUpdate. initVoiceFile deletes and recreates
 * both files.
 */
package com.cynetix.vb.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import com.cynetix.vb.common.VBConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Recorder {

	private String TAG = Recorder.class.getSimpleName();
	RecorderListener mListener;
	RecorderTask mTask;

	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * 22050 samples per second, one channel and 16 bits give 44100 bytes per second, the byteRate
	 * written into the WAV header.
	 */
	private static final int RECORDER_SAMPLERATE = 22050;
	private static final int RECORDER_BPP = 16;
	/**
	 * Set in onPreExecute from AudioRecord.getMinBufferSize and reused as the copy buffer size in
	 * copyWaveFile, so that method must run after onPreExecute.
	 */
	private int bufferSize = 0;

	public Recorder(RecorderListener _listener) {
		mListener = _listener;
	}

	public void start() {
		// A new task starts only when none is recording; a call during recording is ignored.
		if (mTask == null || !mTask.isRecording()) {
			mTask = new RecorderTask();
			mTask.setRecording(true);
			mTask.execute("");
		}
	}

	public boolean isRecording() {
		boolean recordStatus = false;
		if (mTask != null)
			recordStatus = mTask.isRecording();

		return recordStatus;
	}

	public void stop() {
		Log.d(TAG, "Recoder.stop()");
		if (mTask != null) {
			// This only clears the task's flag. The background loop finishes its current read,
			// then still closes the raw file, writes the WAV file and reports the save and stop
			// codes.
			mTask.onCancelled();
		}
		mTask = null;
	}

	class RecorderTask extends AsyncTask<String, Object, Object> {

		/**
		 * Volatile so that clearing it from another thread, as stop does, is seen by the read loop
		 * in doInBackground.
		 */
		volatile boolean isRecording;
		AudioRecord mRecord;
		byte[] buffer;
		long startTime;
		FileOutputStream os = null;

		public RecorderTask() {

		}

		public boolean isRecording() {
			return isRecording;
		}

		public void setRecording(boolean _flag) {
			this.isRecording = _flag;
		}

		@Override
		protected void onProgressUpdate(Object... values) {

			// receive
			int status = Integer.parseInt(values[0].toString());
			// Codes from doInBackground: a positive value is the elapsed milliseconds, -1 is save
			// started, -2 save done, -3 stopped, -4 a sound level in values[1], and -5 recording
			// started; zero and other values are ignored. The elapsed time arrives as a long and
			// is parsed through toString; it fits an int because it stays near 30000.
			if (status > 0) {
				mListener.recordProgressStatus(status);
			} else if (status == -1) {
				mListener.recordFileSave();
			} else if (status == -2) {
				mListener.recordFileSaveComplete();
			} else if (status == -3) {
				mListener.recordStopStatus();
			} else if (status == -4) {
				mListener.recordSoundStatus(values[1]);
			} else if (status == -5) {
				mListener.recordStartStatus();
			}
		}

		@Override
		protected void onCancelled() {
			isRecording = false;
		}

		@Override
		protected void onPreExecute() {
			mListener.recordPrepareStatus();

			try {
				int channel_in = RECORDER_CHANNELS;

				bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, channel_in, RECORDER_AUDIO_ENCODING);
				buffer = new byte[bufferSize];
				mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, channel_in,
						RECORDER_AUDIO_ENCODING, bufferSize);
			} catch (Exception ex) {
			}
			mListener.recordPrepareComplete();

		}

		@Override
		protected Object doInBackground(String... param) {
			try {
				// Raised to urgent audio priority so the read loop keeps up with the microphone.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

				os = new FileOutputStream(VBConst.RAW_FILE_FULL_PATH);

				// The period is in frames: at 22050 Hz, 500 frames fire the listener about every
				// 23 ms, which drives both the progress reports and the 30-second check.
				mRecord.setPositionNotificationPeriod(500);
				mRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
					public void onPeriodicNotification(AudioRecord recorder) {
						long elapsed = System.currentTimeMillis() - startTime;

						// Past 30000 ms the flag is cleared, so the read loop exits and saving
						// begins. Until then the time recorded so far is reported.
						if (elapsed > (1000 * 30)) {
							setRecording(false); // 최대30초음성녹음
						} else {
							publishProgress(elapsed);
						}
					}

					public void onMarkerReached(AudioRecord recorder) {

					}

				});

				startTime = System.currentTimeMillis();
				mRecord.startRecording();
				publishProgress(-5);

				while (isRecording) {
					int bufferReadResult = mRecord.read(buffer, 0, bufferSize);
					// Only the bytes read go to the file; an error code writes nothing.
					if (bufferReadResult > 0) {
						os.write(buffer, 0, bufferReadResult);
					}
                    
					// Estimates a sound level by counting sign changes between adjacent bytes of
					// the buffer. The first loop steps p by four while p is below bufferSize/4,
					// making four comparisons from byte p to p+4 each step. The second loop
					// compares byte by byte from bufferSize rounded down to a multiple of four;
					// for example, 1002 starts it at 1000, comparing byte 1000 with 1001.
					int numCrossing = 0;
					
					for (int p = 0; p < bufferSize / 4; p+=4) {
						if (buffer[p] > 0 && buffer[p + 1] <= 0) 						
							numCrossing++;
						if (buffer[p] < 0 && buffer[p + 1] >= 0) 						
							numCrossing++;
						if (buffer[p + 1] > 0 && buffer[p + 2] <= 0)
							numCrossing++;
						if (buffer[p + 1] < 0 && buffer[p + 2] >= 0) 						
							numCrossing++;
						if (buffer[p + 2] > 0 && buffer[p + 3] <= 0)
							numCrossing++;
						if (buffer[p + 2] < 0 && buffer[p + 3] >= 0) 							
							numCrossing++;
						if (buffer[p + 3] > 0 && buffer[p + 4] <= 0)
							numCrossing++;
						if (buffer[p + 3] < 0 && buffer[p + 4] >= 0) 							
							numCrossing++;
					}

					for (int p = bufferSize / 4 * 4; p < bufferSize - 1; p++) {
						
						if (buffer[p] > 0 && buffer[p + 1] <= 0) 						
							numCrossing++;
						if (buffer[p] < 0 && buffer[p + 1] >= 0) 							
							numCrossing++;

					}

					// Worked example: 100 crossings in a 2000-byte buffer give 50 times 8000/2000,
					// a level of 200, truncated to int for the -4 report.
					Double avgNumCrossing = ((double) numCrossing / 2);
					Double sampleRateAdj = (8000.0 / (double) bufferSize);
					Double levAdj = (avgNumCrossing * sampleRateAdj);
					publishProgress(-4, levAdj.intValue());

				}
				// The raw file is closed and the recorder released before conversion, so
				// copyWaveFile reads the complete data and sizes the header from the final file
				// length.
				os.close();

				mRecord.stop();
				mRecord.release();

				publishProgress(-1);

				// Wav 저장
				Log.d(TAG, "Recorder File Save Start ");
				copyWaveFile(VBConst.RAW_FILE_FULL_PATH, VBConst.WAV_FILE_FULL_PATH);
				Log.d(TAG, "Recorder File Save Complete ");

				publishProgress(-2);
				publishProgress(-3);
			} catch (Exception ex) {
				ex.printStackTrace();
				// A recorder that failed to start or a failed write ends the recording: the file
				// and the recorder are released, and the listener is told that it stopped.
				try {
					if (os != null) os.close();
				} catch (IOException e) {
				}
				if (mRecord != null) mRecord.release();
				publishProgress(-3);
			}
			return null;
		}

	}
        

	private void copyWaveFile(String inFilename, String outFilename) {
		FileInputStream in = null;
		FileOutputStream out = null;
		long totalAudioLen = 0;
		// The RIFF size counts everything after its own eight bytes: the 36 remaining header bytes
		// plus the audio. For example, 30 s at 44100 bytes/s gives 1323000 audio bytes and 1323036
		// here.
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = RECORDER_SAMPLERATE;
		int channels = 1;
		long byteRate = RECORDER_BPP * RECORDER_SAMPLERATE * channels / 8;

		byte[] data = new byte[bufferSize];

		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);
			totalAudioLen = in.getChannel().size();
			totalDataLen = totalAudioLen + 36;

			WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);

			int read;
			while ((read = in.read(data)) != -1) {
				out.write(data, 0, read);
			}

			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 사용한 파일 삭제
		File file = new File(inFilename);
		// The raw file is deleted whether or not the copy succeeded.
		file.delete();
		file = null;
	}

	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
			long longSampleRate, int channels, long byteRate) throws IOException {

		// Multi-byte fields are little-endian, lowest byte first: the sample rate 22050 (0x5622)
		// is stored as 0x22, 0x56, 0, 0.
		byte[] header = new byte[44];

		header[0] = 'R'; // RIFF/WAVE header
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (totalDataLen & 0xff); // 4 ~ 7 file size - 8
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f'; // 'fmt ' chunk
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = 16; // size of the 'fmt ' chunk
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1; // audio format (1 = PCM)
		header[21] = 0;
		header[22] = (byte) channels; // channels count
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xff); // sample rate
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);

		header[28] = (byte) (byteRate & 0xff); // bytes per second
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);

		// Bytes per sample frame: one channel times 16 bits over 8 gives 2.
		header[32] = (byte) (channels * RECORDER_BPP / 8); // block align
		header[33] = 0;
		header[34] = 16; // BitsPerSample
		header[35] = 0; // BitsPerSample
		header[36] = 'd'; // "data" header
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff); // data size
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

		out.write(header, 0, 44);
	}

	public void initVoiceFile() {
		File rawfile = new File(VBConst.RAW_FILE_FULL_PATH);
		File wavfile = new File(VBConst.WAV_FILE_FULL_PATH);
		// mkdirs on the file's own path also creates any missing parent folders; the empty
		// directory it leaves at that path is removed by the delete below, so createNewFile can
		// make the file.
		if (!rawfile.isDirectory()) {
			rawfile.mkdirs();
		}

		if(rawfile.exists()){
			rawfile.delete();
		}
		
		if(wavfile.exists()){
			wavfile.delete();
		}
		try {
			rawfile.createNewFile();
			wavfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
