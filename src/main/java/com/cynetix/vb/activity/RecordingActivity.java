/*
 * Runs the main record-and-play screen: the user records a voice clip to a fixed WAV path, plays
 * it back at one of three pitches, and can send it on to posting, while a horizontal gallery
 * streams public clips loaded from a list request. Button listeners drive a Recorder, an OpenAL
 * pitch player and a streaming Player, and the callbacks from each write into one shared set of
 * views through setBtnView, setTimer and setSoundEffectView. A slide-up popup, added over the main
 * layout in onCreate, appears after recording or playback ends and offers replay at a pitch,
 * re-record and posting. Each path that starts audio first stops or releases the other players,
 * and the lifecycle methods release them all and reset the state that depends on the WAV file.
 */
package com.cynetix.vb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.ResPosting;
import com.cynetix.vb.dialog.CommonAlertDialog;
import com.cynetix.vb.list_adapter.PublicHorizontalListAdapter;
import com.cynetix.vb.media.OpenAL;
import com.cynetix.vb.media.Player;
import com.cynetix.vb.media.PlayerListener;
import com.cynetix.vb.media.Recorder;
import com.cynetix.vb.media.RecorderListener;
import com.cynetix.vb.network.PublicListRequest;
import com.cynetix.vb.network.RequestResultListener;
import com.cynetix.vb.util.LocationUtil;
import com.cynetix.vb.view.SoundEffectView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class RecordingActivity extends Activity {

    /**
     * Prefix used in every log line of this screen.
     */
    private String TAG = RecordingActivity.class.getSimpleName();
    Button btn_setting, btn_history;
    LinearLayout  main_bg, layout_timer_on, layout_sound_effect;
    ImageView layout_timer_off, img_main_info, img_main_logo;
    TextView txt_timer_min, txt_timer_sec, txt_timer_msec, txt_main_info;
    Button btn_rec_start, btn_rec_stop, btn_play_start, btn_play_pause, btnPopPlay1, btnPopPlay2, btnPopPlay3;
    SoundEffectView sev_1, sev_2, sev_3, sev_4, sev_5, sev_6;
    /**
     * Every use checks this for null before starting or stopping it, so the screen states work
     * when no animation is set.
     */
    AnimationDrawable mAnimation;
    
    /**
     * Root of the popup inflated from record_popup and laid over the main content; the
     * popAnimation methods toggle its visibility.
     */
    ViewGroup mRootPopupView;
    
    /**
     * Shared by the recorder prepare and save steps and by stream loading; each show replaces the
     * reference, so a later dismiss acts on the most recent dialog.
     */
    ProgressDialog progressDialog;
    Menu mMenu;
    /**
     * Created once in onCreate and never replaced; setActivityInit calls into it, so it must exist
     * before that method runs.
     */
    Recorder recorder = null;
    /**
     * At most one stream player at a time; each stop path releases it and sets it back to null, so
     * null means no stream is loaded.
     */
    private Player mPublicPlayer = null;
    
    int mode = 0;
    
    /**
     * Pitch of the last playback, 1.0 being normal; above 1.0 highlights the first popup button
     * and below 1.0 the third, and goPosting passes it on to the posting screen.
     */
    Double mPitchValue = 1.0;
    /**
     * Cycles 1 to 6 inside setSoundEffectView to pick which pair of meter bars gets the next
     * level.
     */
    int soundIndex = 0;
    /**
     * Cycles through pitch-playback updates so that only one update in five moves the meter.
     */
    int playerIndex = 0;
    
    private Button mStreamMore = null;
    
    Gallery gallery;
    private PublicHorizontalListAdapter mPublicAdapter = null;
    
    /**
     * A new instance is made for each pitch playback; pausing, onPause and mediaRelease drop it
     * back to null.
     */
    OpenAL openAL = null;
    
    LocationUtil location = null;
    
    private LinearLayout mLayoutPublicNotLoading;
    
    private ImageView mArrowRight;
    private ImageView mArrowLeft;
    
    // Mode
    public static final int VIEW_RECORD_WAITTING = 0x0000;
    /**
     * These six values, 0 to 5, are the only states setBtnView handles; any other value leaves the
     * views as they are.
     */
    public static final int VIEW_RECORD_PROGRESS = 0x0001;
    public static final int VIEW_PLAY_WAITTING = 0x0002;
    public static final int VIEW_PLAY_PROGRESS = 0x0003;
    public static final int VIEW_RECORD_COMPLETE = 0x0004;
    public static final int VIEW_PLAY_COMPLETE = 0x0005;    

    /**
     * Click handler for the placeholder shown until the public list loads; it only shows the
     * network-check alert.
     */
    View.OnClickListener OnNotloading = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	CommonAlertDialog.showAlertDialog(RecordingActivity.this, null, getString(R.string.network_check_message));
        }
    };
    
    AdapterView.OnItemSelectedListener gallerySelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Left arrow is off at the first item and right arrow off at the last. With 5 items,
			// position 2 turns both on; with 1 item, position 0 turns both off.
			int nCount = parent.getCount();

            mArrowLeft.setImageDrawable(position == 0 ? getResources().getDrawable(R.drawable.u_arrow_left_off) 
                                                      : getResources().getDrawable(R.drawable.u_arrow_left_on));
            mArrowRight.setImageDrawable(position == nCount - 1 ? getResources().getDrawable(R.drawable.u_arrow_right_off) 
                                                                : getResources().getDrawable(R.drawable.u_arrow_right_on));
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
    
    /**
     * Hides the popup with its animation, stops every player and the recorder, then resets the
     * voice file and returns the screen to the record-waiting state.
     */
    View.OnClickListener reRecordListener = new View.OnClickListener(){
        public void onClick(View v) {
            Log.d(TAG, "reRecord Button Click ");
            popAnimationHidden();
            mediaRelease();
            setActivityInit();
        }
    };
    
    View.OnClickListener snsSendListener = new View.OnClickListener(){
        public void onClick(View v) {
            Log.d(TAG, "SNS Send Button Click ");
            // The animation is stopped before leaving for the posting screen; setBtnView starts it
            // again in the completed and paused states.
            if (mAnimation != null){
                if (mAnimation.isRunning()){
                    mAnimation.stop();
                }
            }
            
            File checkFile = new File(VBConst.WAV_FILE_FULL_PATH);
            
            // File.length gives 0 for a missing file, so both a missing and an empty recording
            // reach the dialog, whose OK button resets the screen the same way re-record does.
            if(checkFile.length() > 0){
                goPosting();
            } else {
            	CommonAlertDialog.showYesNoDialog(RecordingActivity.this, null, 
            			getString(R.string.record_file_empty), 
            			getString(R.string.btn_ok), 
            			null, 
            			new DialogInterface.OnClickListener() {
		    					@Override
		    					public void onClick(DialogInterface dialog, int which) {
		    						popAnimationHidden();
	    			            	mediaRelease();
	    			            	setActivityInit();
		    					}
            			},
            			null);
            }
        }
    };
    
    View.OnClickListener recStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Record Start Button Click ");
            
            // 재생중이면 녹음화면으로줄때 종료시킨다.
            if (mPublicPlayer != null) {
				if (mPublicPlayer.isPlaying()) {
					// reset play position
					mPublicAdapter.setPlayPosition(-1);
					mPublicAdapter.notifyDataSetChanged();

					// stop public;
					mPublicPlayer.stop();
					mPublicPlayer.release();
					mPublicPlayer = null;
				}
			}

            
            // Recording starts only when external storage is writable, and only if the recorder is
            // not already running; the view switch itself comes later through recordStartStatus.
            if (Environment.getExternalStorageDirectory().canWrite()) {
                if (recorder != null){
                    if(!recorder.isRecording()){
                        recorder.start();
                    }
                }
            } else {
            	CommonAlertDialog.showYesNoDialog(RecordingActivity.this, null, 
            			getString(R.string.storage_error), 
            			getString(R.string.btn_ok), 
            			null, 
            			new DialogInterface.OnClickListener() {
		    					@Override
		    					public void onClick(DialogInterface dialog, int which) {
		    					}
            			},
            			null);
            }
        }
    };
    
    View.OnClickListener recStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Record Stop Button Click ");
            
            // Only asks the recorder to stop; the save dialog and the completed view follow
            // through the recorder callbacks.
            if (recorder != null)
            {
                if (recorder.isRecording()) {
                    recorder.stop();
                }
            }
        }
    };
    
    /**
     * Shared by the three popup pitch buttons and the main play button; each view's tag must hold
     * a Double, because the tag is cast to one.
     */
    View.OnClickListener OnPitchPlay = new View.OnClickListener(){
        public void onClick(View v) {
            popAnimationHidden();
            
            // playing 모드로 변환
            setBtnView(VIEW_PLAY_PROGRESS);
            
            // 재생중이면 녹음화면으로줄때 종료시킨다.
            if (mPublicPlayer != null) {
				if (mPublicPlayer.isPlaying()) {
					// reset play position
					mPublicAdapter.setPlayPosition(-1);
					mPublicAdapter.notifyDataSetChanged();

					// stop public;
					mPublicPlayer.stop();
					mPublicPlayer.release();
					mPublicPlayer = null;
				}
			}
            
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int nSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            
            // With the music stream muted the alert is shown and no playback is started.
            if(nSystemVolume == 0){
            	CommonAlertDialog.showAlertDialog(RecordingActivity.this, null, getString(R.string.recording_play_volume_check));
            }else{
	            mPitchValue = (Double)v.getTag();
	            
	            // Highlights the popup button that matches the chosen pitch, using the same rule
	            // as popAnimationUp.
	            btnPopPlay1.setBackgroundResource(mPitchValue > 1.0 ? R.drawable.pop_btn01_p : R.xml.pop_btn01);
	            btnPopPlay2.setBackgroundResource(mPitchValue == 1.0 ? R.drawable.pop_btn02_p : R.xml.pop_btn02);
	            btnPopPlay3.setBackgroundResource(mPitchValue < 1.0 ? R.drawable.pop_btn03_p : R.xml.pop_btn03);
	            
	            // The main play button takes over the chosen pitch, so pressing it later replays
	            // at the last pitch picked in the popup.
	            btn_play_start.setTag(mPitchValue);
	            
	            // A fresh player is made for every playback, and its callbacks arrive at
	            // pitchPlayListener below.
	            openAL = new OpenAL();
	            openAL.setOpenALListener(pitchPlayListener);
	            openAL.PitchPlay(VBConst.WAV_FILE_FULL_PATH, mPitchValue.floatValue());
            }
        }
    };
    
    OpenAL.OpenALListener pitchPlayListener = new OpenAL.OpenALListener() {
        @Override
        public void onStart() 
        {
        }
        @Override
        public void onEnd(float nPitch) 
        {
        	// Stores the pitch the player reports, so that popAnimationUp, which reads
        	// mPitchValue, highlights the matching button.
        	mPitchValue = (double)nPitch;
            
            // 재생완료 모드로 변환
            setBtnView(VIEW_PLAY_COMPLETE);
            
            setTimer(0);
            popAnimationUp();
        }
        @Override
        public void onUpdate(float nTime)
        {
            // playerIndex runs 1, 2, 3, 4, 0 and repeats, so one update in five sets the meter to
            // a random level between 400 and 779.
            playerIndex = playerIndex > 3 ? 0 : playerIndex+1;
            if(playerIndex == 3){
                int sound = new Random().nextInt(380)+400;
                setSoundEffectView(sound);
            }
            // The timer works in milliseconds: an nTime of 1.5 becomes 1500 and shows as 00, 01,
            // 50.
            int value = (int) (nTime*1000);
            setTimer(value);
        }
    };
    
    View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Pause Button Click ");
            
            // Pause stops pitch playback outright but only pauses a stream, so the stream player
            // keeps its position and resources.
            if(openAL != null){
                if(openAL.isPlaying()){
                	openAL.PitchStop();
                }
            }
            
            if(mPublicPlayer != null){
                if(mPublicPlayer.isPlaying()){
                    mPublicPlayer.pause();
                }
            }
            
            // Pause 모드로 변환
            setBtnView(VIEW_PLAY_WAITTING);
            
            // The popup comes back only when no gallery item is marked as playing, that is, when
            // the pause ended the user's own recording.
            if (mPublicAdapter.getPlayPosition() == -1) {
                popAnimationUp();
            }
        }
    };
    
    View.OnClickListener settingListener = new View.OnClickListener(){
        public void onClick(View v) {
        	goSetting();
        }
    };
    
    View.OnClickListener historyListener = new View.OnClickListener(){
        public void onClick(View v) {
        	goHistory();
        }
    };
    
    /**
     * Opens the full public list screen; the adapter's own "more" item uses this same listener.
     */
    View.OnClickListener streamMoreListener = new View.OnClickListener(){
        public void onClick(View v) {
            Intent intent = new Intent(RecordingActivity.this, PublicListActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Opens a chooser for a plain-text mail with a fixed recipient, a subject tag and an empty
     * body.
     */
    View.OnClickListener OnContact = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] tos = new String[] {"contact@mail.example"};
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[VocalPost]");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
			startActivity(Intent.createChooser(emailIntent, "VocalPost posting"));
		}
	};
    
    /**
     * Sends the public list request again, which on success shows the gallery in place of the
     * placeholder.
     */
    View.OnClickListener streamReflash = new View.OnClickListener(){
        public void onClick(View v) {
        	setPublicList();
        }
    };
    
    
    
    /****************************
     * Listener(Recorder)
     *****************************/
    RecorderListener recorderListener = new RecorderListener() {
        // Receives the elapsed recording time in milliseconds and shows it on the count-up timer.
        @Override
        public void recordProgressStatus(int value) {
            // 녹음 타임 세팅(Count-up Time )
            setTimer(value);
        }
        // The level arrives as an Object and is parsed from its text; anything that is not an
        // integer string makes parseInt throw NumberFormatException.
        @Override
        public void recordSoundStatus(Object value) {
            // level 세팅 
            setSoundEffectView(Integer.parseInt(value.toString()));
        }
        @Override
        public void recordStartStatus() {
            // 녹음을 시작한다. 
            setBtnView(VIEW_RECORD_PROGRESS);
            setTimer(0);
        }
        @Override
        public void recordStopStatus() {
        	Log.d(TAG, "recorderListener.recordStopStatus() => 1");
            // The recorder is told to stop here, then the completed view and the popup are shown
            // with the timer reset.
            recorder.stop();
            
            // 녹음완료 View 세팅 
            setBtnView(VIEW_RECORD_COMPLETE);
            setTimer(0);
            popAnimationUp();
        }
        @Override
        public void recordPrepareStatus() {
            // A new dialog is built for each prepare step; recordPrepareComplete dismisses it
            // through the shared field.
            progressDialog = new ProgressDialog(RecordingActivity.this);
            progressDialog.setMessage("Preparing to Record...");
            progressDialog.show();
        }
        @Override
        public void recordPrepareComplete() 
        {
            progressDialog.dismiss();
        }
        @Override
        public void recordFileSave() {
            // 녹음완료를 누르면 Wav File 저장을 시작한다.
            setTimer(0);
            // Saving replaces the shared dialog reference; recordFileSaveComplete below dismisses
            // this one.
            progressDialog = new ProgressDialog(RecordingActivity.this);
            progressDialog.setMessage("Saving...");
            progressDialog.show();
        }
        @Override
        public void recordFileSaveComplete() {
            // Wav file 저장을 완료하고 녹음 완료 Progeessing	
            progressDialog.dismiss();
            // 녹음완료 View 세팅 
            setBtnView(VIEW_RECORD_COMPLETE);
            setTimer(0);
        }
    };
    
    View.OnClickListener OnPublicPlay = new View.OnClickListener(){
        public void onClick(View v) {
            // A stream starts only when neither a recording nor a pitch playback is running;
            // otherwise the tap is ignored.
            if (recorder == null || !recorder.isRecording()) {
                if (openAL == null || !openAL.isPlaying()) {
                    
                    // Any stream already playing is stopped, and one playing or paused is
                    // released, before the new one starts.
                    if(mPublicPlayer != null){
                        if(mPublicPlayer.isPlaying()){
                            mPublicPlayer.stop(); 
                        }
                        mPublicPlayer.release();
                        mPublicPlayer = null;
                    }
                    
                    // Each gallery item's play view carries its list position and stream address
                    // as keyed tags; the position marks that item as playing in the adapter.
                    mPublicAdapter.setPlayPosition((Integer)v.getTag(R.id.position_key));
                    mPublicAdapter.notifyDataSetChanged();
                    
                    String streamURL = (String)v.getTag(R.id.stream_url_key);                    
                    
                    // The player reports back through publicPlayerListener, which shows the
                    // loading dialog and clears the highlight when the stream ends or fails.
                    mPublicPlayer = new Player(publicPlayerListener, streamURL);
                    mPublicPlayer.play();
                }
            }
        }
    };
    
    View.OnClickListener OnPublicStop = new View.OnClickListener(){
        public void onClick(View v) {
            // The player is released only when it is playing; the highlight is cleared whenever it
            // is set.
            if(mPublicPlayer != null){
                if(mPublicPlayer.isPlaying()){
                    mPublicPlayer.stop(); //AudioPlay 정지 
                    mPublicPlayer.release();
                    mPublicPlayer = null;
                }
            }
            
            if (mPublicAdapter.getPlayPosition() != -1)
            {
                mPublicAdapter.setPlayPosition(-1);
                mPublicAdapter.notifyDataSetChanged();
            }
        }
    };
    
    PlayerListener publicPlayerListener = new PlayerListener() {
        @Override
        public void mediaPlayComplete() {
            // When a stream finishes, its highlight is cleared and the player is released, so the
            // next tap starts from a null player.
            Log.d(TAG, "mediaPlayComplete");
            
            if (mPublicAdapter.getPlayPosition() != -1)
            {
                mPublicAdapter.setPlayPosition(-1);
                mPublicAdapter.notifyDataSetChanged();
            }
            
            mPublicPlayer.release();
            mPublicPlayer = null;
        }
        @Override
        public void mediaPrepareStatus() {
            // A new loading dialog is made for each stream; mediaPrepareComplete or errorProcess
            // dismisses it.
            progressDialog = new ProgressDialog(RecordingActivity.this);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
                    {
                        // This is the back key. The dialog is not cancelable, so back is
                        // handled here instead: the stream is dropped and its list highlight
                        // cleared.
                        if(keyCode == KeyEvent.KEYCODE_BACK) // back 버튼
                        {
                            progressDialog.dismiss();
                            
                            if (mPublicAdapter.getPlayPosition() != -1)
                            {
                                mPublicAdapter.setPlayPosition(-1);
                                mPublicAdapter.notifyDataSetChanged();
                            }
                            
                            if (mPublicPlayer != null)
                            {
                                mPublicPlayer.release();
                            }
            
                            mPublicPlayer = null;
                        }
                        // Returning false lets the dialog's default key handling run as well.
                        return false;
                    }
            });
            
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        @Override
        public void mediaPrepareComplete() {
            // Dismisses the loading dialog opened in mediaPrepareStatus.
            progressDialog.dismiss();
        }
        @Override
        public void mediaProgressStatus(int value) {
        }
        @Override
        public void mediaExceptionPostStatus() {
            errorProcess();
        }
        
        @Override
        public void mediaErrorProcess() {
            errorProcess();
        }
        
        // Shared by the exception and error callbacks: it dismisses the loading dialog, shows a
        // connection failure notice, clears the highlight and releases the player.
        public void errorProcess() {
            Log.d(TAG, "mediaExceptionPostStatus");
            progressDialog.dismiss();
            
            
            CommonAlertDialog.showYesNoDialog(RecordingActivity.this, null, 
            		getString(R.string.media_connection_fail_msg), 
            		getString(R.string.btn_confirm), 
                    null, 
                    new DialogInterface.OnClickListener() {
                    	
		                @Override
		                public void onClick(DialogInterface dialog, int which) 
		                {
		                    dialog.dismiss();
		                }
		            },
		            
		                null);
                
                
            
            if (mPublicAdapter.getPlayPosition() != -1)
            {
                mPublicAdapter.setPlayPosition(-1);
                mPublicAdapter.notifyDataSetChanged();
            }
            
            mPublicPlayer.release();
            mPublicPlayer = null;
        }
    };
    
    /******************************************
     * activity interface
     ******************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + "onCreate()");
        
        // The record layout holds the buttons, timer, meter bars, gallery and ad that the steps
        // below look up by id.
        setContentView(R.layout.record);

        // Keeps the screen on for as long as this window is visible, including during long
        // recordings and playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        img_main_logo = (ImageView) findViewById(R.id.img_main_logo);
		img_main_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the logo opens a fixed web page in a browser.
				Intent i = new Intent(Intent.ACTION_VIEW,	Uri.parse("http://www.homepage.example"));
				startActivity(i);
			}
		});        
        
        mRootPopupView = (ViewGroup) getLayoutInflater().inflate(R.layout.record_popup, null);
        
        // The popup is added as a second, full-size content view, so it is drawn over the main
        // layout rather than beside it.
        addContentView(mRootPopupView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        
        View btnPopPost = mRootPopupView.findViewById(R.id.pop_next);
        btnPopPost.setOnClickListener(snsSendListener);
        
        View btnPopRerecord = mRootPopupView.findViewById(R.id.pop_rerecord);
        btnPopRerecord.setOnClickListener(reRecordListener);
        
        btnPopPlay1 = (Button) mRootPopupView.findViewById(R.id.pop_play_1);
        btnPopPlay1.setOnClickListener(OnPitchPlay);
        // Each popup play button carries its pitch as a Double tag, which OnPitchPlay reads when
        // it is tapped.
        btnPopPlay1.setTag(VBConst.PITCH_FAST);
        btnPopPlay2 = (Button) mRootPopupView.findViewById(R.id.pop_play_2);
        btnPopPlay2.setOnClickListener(OnPitchPlay);
        btnPopPlay2.setTag(VBConst.PITCH_NOMAL);
        btnPopPlay3 = (Button) mRootPopupView.findViewById(R.id.pop_play_3);
        btnPopPlay3.setOnClickListener(OnPitchPlay);
        btnPopPlay3.setTag(VBConst.PITCH_SLOW);
        
        // A dialog exists from the start, so a dismiss that comes before any callback has shown
        // one still has an object.
        progressDialog = new ProgressDialog(this);
        // Must come before setActivityInit further down, which calls into the recorder.
        recorder = new Recorder(recorderListener);

        btn_setting = (Button) findViewById(R.id.btn_record_setting);
        btn_setting.setOnClickListener(settingListener);
        
        btn_history = (Button) findViewById(R.id.btn_record_history);
        btn_history.setOnClickListener(historyListener);
        
        layout_timer_on = (LinearLayout) findViewById(R.id.layout_timer_on);
        layout_timer_off = (ImageView) findViewById(R.id.layout_timer_off);
        
        txt_timer_min = (TextView) findViewById(R.id.txt_timer_min);
        txt_timer_sec = (TextView) findViewById(R.id.txt_timer_sec);
        txt_timer_msec = (TextView) findViewById(R.id.txt_timer_msec);

        btn_rec_start = (Button) findViewById(R.id.btn_rec_start);
        btn_rec_start.setOnClickListener(recStartListener);
        
        btn_rec_stop = (Button) findViewById(R.id.btn_rec_stop);
        btn_rec_stop.setOnClickListener(recStopListener);
        
        btn_play_start = (Button) findViewById(R.id.btn_play_start);
        btn_play_start.setOnClickListener(OnPitchPlay);
        // The literal 1.0 autoboxes to a Double, matching the cast in OnPitchPlay.
        btn_play_start.setTag(1.0);
        
        btn_play_pause = (Button) findViewById(R.id.btn_play_pause);
        btn_play_pause.setOnClickListener(playPauseListener);
        
        img_main_info = (ImageView) findViewById(R.id.img_main_info);
        txt_main_info = (TextView) findViewById(R.id.txt_main_info);
        
        layout_sound_effect = (LinearLayout) findViewById(R.id.layout_sound_effect);
        sev_1 = (SoundEffectView) findViewById(R.id.img_sound_effect_1);
        sev_2 = (SoundEffectView) findViewById(R.id.img_sound_effect_2);
        sev_3 = (SoundEffectView) findViewById(R.id.img_sound_effect_3);
        sev_4 = (SoundEffectView) findViewById(R.id.img_sound_effect_4);
        sev_5 = (SoundEffectView) findViewById(R.id.img_sound_effect_5);
        sev_6 = (SoundEffectView) findViewById(R.id.img_sound_effect_6);
        
        mPublicAdapter = new PublicHorizontalListAdapter();
        
        gallery = (Gallery) findViewById(R.id.public_list);
        gallery.setAdapter(mPublicAdapter);
        gallery.setSpacing(5);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setOnItemSelectedListener(gallerySelected);
        
        // The adapter attaches these listeners to the views of each gallery item.
        mPublicAdapter.setPlayListener(OnPublicPlay);
        mPublicAdapter.setStopListener(OnPublicStop);
        mPublicAdapter.setMoreListener(streamMoreListener);
        
        mStreamMore = (Button) findViewById(R.id.btn_stream_more);
        mStreamMore.setOnClickListener(streamMoreListener);
        
        findViewById(R.id.btn_stream_reflash).setOnClickListener(streamReflash);
        findViewById(R.id.btn_contact).setOnClickListener(OnContact);
        
        mArrowRight = (ImageView) findViewById(R.id.arrow_right);
        mArrowLeft = (ImageView) findViewById(R.id.arrow_left);
        
        mLayoutPublicNotLoading = (LinearLayout) findViewById(R.id.layout_public_not_loading);
        
        // The gallery stays hidden behind the tappable placeholder until setPublicList succeeds.
        gallery.setVisibility(View.GONE);
        mLayoutPublicNotLoading.setVisibility(View.VISIBLE);
        mLayoutPublicNotLoading.setOnClickListener(OnNotloading);
        
        // Resets the voice file and shows the record-waiting state before the list request goes
        // out.
        setActivityInit();
        
        setPublicList();
        
        location = new LocationUtil();
        
        // Location updates start here and are stopped in onDestroy.
        location.startLocationManager(this);    // 설정 로케이션 유틸리티 호출
    }
    
    
    /**
     * Requests the public list and, on success, fills the gallery and swaps it in for the
     * placeholder; the ad is refreshed whether the request succeeds or fails.
     */
    private void setPublicList() {
        PublicListRequest request = new PublicListRequest();
        
        request.setListener(new RequestResultListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void Sucess(Object returnValue) {
                // The success value is cast unchecked, so it must be a list of ResPosting.
                ArrayList<ResPosting> publicList = ((ArrayList<ResPosting>)returnValue);
                
                mPublicAdapter.setData(publicList);
                mPublicAdapter.notifyDataSetChanged();
                
                gallery.setVisibility(View.VISIBLE);
                mLayoutPublicNotLoading.setVisibility(View.GONE);

                ((AdView)findViewById(R.id.ad)).requestFreshAd();
			}
            @Override
            public void ExtraAction(String strCode, Object returnVlue) {
            }
            
            @Override
            public void Error(String strCode, Object obj) {
            	((AdView)findViewById(R.id.ad)).requestFreshAd();
            }
        });
        
        // Asks for page 1 with the fixed list size.
        request.getPublicVPList(1, VBConst.PUBLIC_LIST_COUNT);
    }
    
    /**
     * Returns the screen to its starting state: fresh voice file from the recorder, record-waiting
     * view, and normal pitch for the next playback.
     */
    protected void setActivityInit()
    {
    	Log.d(TAG, "setActivityInit()");
        // 이전 Row 데이터 초기화
        System.gc();      // garbage 수집 및 정리
        
        // 녹음 Buffer 및 File location
        Log.d(TAG, "setActivityInit() => init Voice File ");
        // Relies on recorder being non-null, which onCreate ensures by creating it first.
        recorder.initVoiceFile();
        
        Log.d(TAG, "setActivityInit() => init set View ");
        // 녹음 대기 View 세팅 
        setBtnView(VIEW_RECORD_WAITTING);
        
        mPitchValue = 1.0;
    }
    
    @Override
    public void onPause() {
        Log.d(TAG, TAG + "onPause()");
        // Hides the popup at once, with no animation, so it is not left mid-slide while the screen
        // is in the background.
        popAnimationDestroy();
        
        if (recorder != null)
        {
            // Recording is stopped whenever the screen leaves the foreground.
            recorder.stop();
        }
        
        if(openAL != null)
        {
            if(openAL.isPlaying())
            {
                
                // 설정 * 타이머 초기화 (0) 
                setTimer(0);
                
                // ptich 재생 대기 모드로 변경
                setBtnView(VIEW_PLAY_WAITTING);
                
                openAL.PitchStop();
                
            }
        }
        
        // Dropped even when it was not playing, so a later pitch playback always makes a new
        // instance.
        openAL = null;

        if(mPublicPlayer != null)
        {
            if(mPublicPlayer.isPlaying())
            {
                mPublicPlayer.stop(); //AudioPlay 정지 
            }
            
            mPublicPlayer.release();
            mPublicPlayer = null;
            
            // The timer and the record-waiting view are reset only when a stream player existed.
            setTimer(0);
            setBtnView(VIEW_RECORD_WAITTING);
            
            if (mPublicAdapter.getPlayPosition() != -1)
            {
                mPublicAdapter.setPlayPosition(-1);
                mPublicAdapter.notifyDataSetChanged();
            }
        }
        
        super.onPause();
    }
    
    @Override
    public void onRestart() {
        //Activity가 재시작시 메뉴 재생성 
        if (mMenu != null) {
            // The menu is rebuilt from scratch, since onCreateOptionsMenu clears it before adding
            // items.
            onCreateOptionsMenu(mMenu);
        }
        
        Log.d(TAG, TAG + "onRestart()");
        
        File checkFile = new File(VBConst.WAV_FILE_FULL_PATH);
        
        // 오디오 파일이 있으면 다시 PopUp 
        if (checkFile != null && checkFile.exists()) {
            if (checkFile.length() > 0) {
                popAnimationUp();
            }
        }
        super.onRestart();
    }
    
    @Override
    public void onResume() {
        Log.d(TAG, TAG + "onResume()");
        // Activity가 시작시 메뉴 재생성 
        if (mMenu != null) {
            onCreateOptionsMenu(mMenu);
        }
        
        setTimer(0);
        
        // 녹음파일이 지워졌을 경우 초기상태로
        File checkFile = new File(VBConst.WAV_FILE_FULL_PATH);
        // If the recording file is gone, for instance after being deleted elsewhere, the screen
        // returns to its starting state.
        if(!checkFile.exists()) {
            setActivityInit();
        }
        
        // 광고 새로고침 
        AdView adView = (AdView)findViewById(R.id.ad);
        if(adView != null)
        {
        	adView.requestFreshAd();	
        }
        
        
        
        super.onResume();
    }
    
    @Override
    protected void onDestroy() 
    {
        Log.d(TAG, TAG + "onDestory()");
        
        // 위치정보 종료
        location.stopLocationManager();
        
        // Media 종료 
        mediaRelease();
        
        // File 삭제
        File vFile = new File(VBConst.WAV_FILE_FULL_PATH);
        if(vFile.exists()) vFile.delete();
        
        // bitmap 해제
        sev_1.release();
        sev_2.release();
        sev_3.release();
        sev_4.release();
        sev_5.release();
        sev_6.release();
        
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	String message;
    	
        switch (keyCode)
        {
	        // Back opens an exit dialog instead of finishing right away; Yes releases all audio,
	        // deletes the recording file and finishes.
	        case KeyEvent.KEYCODE_BACK:
	        	message = getString(R.string.app_exit);
		        CommonAlertDialog.showYesNoDialog(this, null, message,
			                                      getString(R.string.btn_yes), getString(R.string.btn_no),
			                                      new DialogInterface.OnClickListener() {
									                        @Override
									                        public void onClick(DialogInterface dialog, int which) 
									                        {
									                        	mediaRelease();
									                            File vFile = new File(VBConst.WAV_FILE_FULL_PATH);
									                            if(vFile.exists()) vFile.delete();
											                    finish();
									                        }
			                                      },
											      new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which)
																{
																	// do nothing.
																}
											      } );
	            
	            // the exit dialog decides whether to finish
	            return true;
            
            default:
                break;
        }
        
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Installs a layout inflater factory that gives icon menu item views a white background and
     * leaves every other view to the default inflater.
     */
    protected void setMenuBackground(){


        Log.d(TAG,"Enterting setMenuBackGround");
        getLayoutInflater().setFactory( new LayoutInflater.Factory() {

               @Override
               public View onCreateView(final String name,Context arg1,AttributeSet attrs) {
                // Only this view class name is handled; matching ignores case.
                if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView") ) {
                    try {
                        final LayoutInflater f = getLayoutInflater();
                        final View view = f.createView( name, null, attrs );
                         // The background is set in a posted task, after inflation has returned,
                         // so it is applied once the menu has built the view.
                         new Handler().post( new Runnable() {
                             public void run () {
                                 view.setBackgroundResource( android.R.color.white );
                             }
                         } );
                        return view;
                    }
                    catch ( InflateException e ) {}
                    catch ( ClassNotFoundException e ) {}
                }
                    // Null tells the inflater to build the view the usual way.
                    return null;
                }} );

        }
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first, so calling this again from onRestart or onResume does not add duplicate
        // items.
        menu.clear();
        
        menu.add(0, 0, 0, "History").setIcon(R.xml.rollup_btn_history);
        // Item ids 0 to 2 match the cases in onOptionsItemSelected; item 1 is added disabled.
        menu.add(0, 1, 0, "Main").setIcon(R.xml.rollup_btn_main).setEnabled(false);
        menu.add(0, 2, 0, "Setting").setIcon(R.xml.rollup_btn_setting);         
        // Kept so that onRestart and onResume can rebuild this menu.
        mMenu = menu;
        
        return true;
    }


    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        // Item 1 only consumes the selection; ids outside 0 to 2 return false and are not handled
        // here.
        switch (item.getItemId()) {
            case 0:
            	goHistory();
                result = true;
                break;
            case 1:
                result = true;
                break;
            case 2:
            	goSetting();
                result = true;
                break;
            default:
                break;
        }
        
        return result;
    }
      
    /******************************************
     * custom function
     ******************************************/
    /**
     * mode에 따라서 화면 처리
     * @param mode 0 : 녹음 대기중, 1 : 녹음 중, 2 : 재생 대기중, 3 : 재생 중, 4 : 녹음완료, 5 : 재생완료
     */
    public void setBtnView(final int mode){
    	// Each state sets which of the four main buttons shows, the timer layout, the status image
    	// and text, and the meter row; the record-complete state leaves the timer layouts as they
    	// were.
    	Log.d(TAG, "setBtnView(" + mode + ")");
    	if(mode == VIEW_RECORD_WAITTING) { // 0 : 녹음 대기중
    		btn_rec_start.setVisibility(View.VISIBLE);
    		btn_rec_stop.setVisibility(View.GONE);
    		btn_play_start.setVisibility(View.GONE);
    		btn_play_pause.setVisibility(View.GONE);
    		
    		layout_timer_off.setVisibility(View.VISIBLE);
    		layout_timer_on.setVisibility(View.GONE);
    		
            if (mAnimation != null){
                if (mAnimation.isRunning()){
                    mAnimation.stop();
                }
            }
            
    		img_main_info.setImageResource(R.drawable.status_txt_ready);
    		txt_main_info.setText("Press to record");
    		
    		layout_sound_effect.setVisibility(View.GONE);
    	} else if(mode == VIEW_RECORD_PROGRESS) { // 1 : 녹음 중
    		btn_rec_start.setVisibility(View.GONE);
    		btn_rec_stop.setVisibility(View.VISIBLE);
    		btn_play_start.setVisibility(View.GONE);
    		btn_play_pause.setVisibility(View.GONE);
    		
    		layout_timer_off.setVisibility(View.GONE);
    		layout_timer_on.setVisibility(View.VISIBLE);
    		
    		img_main_info.setImageResource(R.drawable.status_txt_recording);
    		txt_main_info.setText("Recording time");
    		
            // Meter bars are reset each time recording starts, before they are shown.
            initSoundEffectView();
            layout_sound_effect.setVisibility(View.VISIBLE);
            
            // The stop button is disabled for 2000 milliseconds after recording starts, and a
            // delayed task on this thread turns it back on.
            btn_rec_stop.setEnabled(false);
            
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    btn_rec_stop.setEnabled(true);
                }
            }, 2000);
            
    	} else if(mode == VIEW_RECORD_COMPLETE) { // 4 : 녹음완료 대기중
    		btn_rec_start.setVisibility(View.GONE);
    		btn_rec_stop.setVisibility(View.GONE);
    		btn_play_start.setVisibility(View.VISIBLE);
    		btn_play_pause.setVisibility(View.GONE);
    		
            if (mAnimation != null)
            {
                mAnimation.start();
            }
            
    		img_main_info.setImageResource(R.drawable.status_txt_recorded);
    		txt_main_info.setText("Press to play");
    		
    		layout_sound_effect.setVisibility(View.GONE);
    	} else if(mode == VIEW_PLAY_WAITTING) { // 2 : 재생 대기중
    		btn_rec_start.setVisibility(View.GONE);
    		btn_rec_stop.setVisibility(View.GONE);
    		btn_play_start.setVisibility(View.VISIBLE);
    		btn_play_pause.setVisibility(View.GONE);
    		
            if (mAnimation != null)
            {
                mAnimation.start();
            }
            
    		img_main_info.setImageResource(R.drawable.status_txt_paused);
    		txt_main_info.setText("Press to play");
    		
    		layout_sound_effect.setVisibility(View.GONE);
    		
    		layout_timer_off.setVisibility(View.VISIBLE);
    		layout_timer_on.setVisibility(View.GONE);
    	} else if(mode == VIEW_PLAY_PROGRESS) { // 3 : 재생 중
    		btn_rec_start.setVisibility(View.GONE);
    		btn_rec_stop.setVisibility(View.GONE);
    		btn_play_start.setVisibility(View.GONE);
    		btn_play_pause.setVisibility(View.VISIBLE);

    		img_main_info.setImageResource(R.drawable.status_txt_playing);
    		txt_main_info.setText("Playing time");
    		
    		layout_timer_off.setVisibility(View.GONE);
    		layout_timer_on.setVisibility(View.VISIBLE);
    		
            layout_sound_effect.setVisibility(View.VISIBLE);
    	} else if(mode == VIEW_PLAY_COMPLETE) { // 5 : 재생완료
    		btn_rec_start.setVisibility(View.GONE);
    		btn_rec_stop.setVisibility(View.GONE);
    		btn_play_start.setVisibility(View.VISIBLE);
    		btn_play_pause.setVisibility(View.GONE);
    		
    		if (mAnimation != null)
            {
                mAnimation.start();
            }
            
    		img_main_info.setImageResource(R.drawable.status_txt_played);
    		txt_main_info.setText("Press to play");
    		
    		layout_sound_effect.setVisibility(View.GONE);
    		
    		layout_timer_off.setVisibility(View.VISIBLE);
    		layout_timer_on.setVisibility(View.GONE);
    	}
    	Log.d(TAG, "setBtnView End");
    }
    
    private void setTimer(int time) {
    	     	
        // Values above 30000 are capped: 75000 becomes 30000 and shows as 00, 30, 00.
        if(time > 30000) time = 30000;
        
        int min = (time / 1000) / 60;
        int sec = (time / 1000) % 60;
        // Example: 12345 gives min 0, sec 12, msec 34. The last field is the hundredths of a second.
        int msec = (time % 1000) / 10;

        txt_timer_min.setText(String.format("%02d", min));
        txt_timer_sec.setText(String.format("%02d", sec));
        txt_timer_msec.setText(String.format("%02d", msec));
    }
    
	/**
	 * Slides the popup up, makes it visible and highlights the pitch button for mPitchValue; for
	 * 1.0 only the middle button is highlighted.
	 */
	private void popAnimationUp() {
	    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
	    mRootPopupView.startAnimation(slideUp);
	    mRootPopupView.setVisibility(View.VISIBLE);
	    
        btnPopPlay1.setBackgroundResource(mPitchValue > 1.0 ? R.drawable.pop_btn01_p : R.xml.pop_btn01);
        btnPopPlay2.setBackgroundResource(mPitchValue == 1.0 ? R.drawable.pop_btn02_p : R.xml.pop_btn02);
        btnPopPlay3.setBackgroundResource(mPitchValue < 1.0 ? R.drawable.pop_btn03_p : R.xml.pop_btn03);
	}
	
	/**
	 * The popup is hidden only when the slide-down animation ends, and the animation is then
	 * cleared from the view.
	 */
	private void popAnimationHidden() {
	    Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
	    slideDown.setAnimationListener(new Animation.AnimationListener(){
	        @Override
	        public void onAnimationEnd(Animation arg0) {
	            mRootPopupView.setVisibility(View.GONE);
	            mRootPopupView.setAnimation(null);
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }
	        @Override
	        public void onAnimationStart(Animation animation) {
	        }
	    });
	    mRootPopupView.startAnimation(slideDown);
	}
	
	/**
	 * Hides the popup at once and clears any animation on it, unlike popAnimationHidden, which
	 * waits for the slide.
	 */
	private void popAnimationDestroy() {
        mRootPopupView.setVisibility(View.GONE);
        mRootPopupView.setAnimation(null);
    }
	
    /**
     * Opens the posting screen in recording mode, passing the last playback pitch as a Double
     * extra.
     */
    protected void goPosting(){
        Intent intent = new Intent(this, PostingActivity.class);
        
        intent.setAction(PostingActivity.ACTION_RECODING);
        intent.putExtra(PostingActivity.EXTRA_PITCH, mPitchValue);
        
        startActivity(intent);
	}
    
    protected void goHistory(){
    	Intent intent = new Intent(this, HistoryActivity.class);
    	startActivity(intent);
	}
    
    protected void goSetting(){
    	Intent intent = new Intent(this, AccountSettingActivity.class);
    	// The settings screen is opened with the action used for calls from posting.
    	intent.setAction(AccountSettingActivity.ACTION_POSTING_CALL);
    	startActivity(intent); 
	}
    
    /**
     * Resets all six meter bars together, called when recording starts.
     */
    private void initSoundEffectView(){
        sev_1.initView();
        sev_2.initView();
        sev_3.initView();
        sev_4.initView();
        sev_5.initView();
        sev_6.initView();
    }
    
    /**
     * soundIndex runs 1 to 6 and repeats. Values 1 and 5 update bars 1 and 5, 2 and 6 update bars
     * 2 and 6, and 3 and 4 update bars 3 and 4, so each pair is set twice per cycle of six calls.
     */
    private void setSoundEffectView(int value) {
        soundIndex = soundIndex > 5 ? 1 : soundIndex+1;
        if(soundIndex == 1 || soundIndex == 5) {
            sev_1.setPos(value);
            sev_5.setPos(value);
        } else if(soundIndex == 2 || soundIndex == 6) {
            sev_2.setPos(value);
            sev_6.setPos(value);
        } else if(soundIndex == 3 || soundIndex == 4) {
            sev_3.setPos(value);
            sev_4.setPos(value);
        }
    }
    
    /**
     * Stops the recorder, stops and drops the pitch player, and stops and releases any stream
     * player, leaving both player fields null.
     */
    private void mediaRelease(){
        if(recorder != null)
        {
            recorder.stop();
        }
        
        if (openAL != null)
        { 
            if(openAL.isPlaying()){
            	openAL.PitchStop();
            }
            
            openAL = null; 
        }
        
        if(mPublicPlayer != null)
        {
            if(mPublicPlayer.isPlaying())
            {
                mPublicPlayer.stop(); //AudioPlay 정지 
            }
            mPublicPlayer.release();
            mPublicPlayer = null;
        }
    }
}
