package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.io.IOException;

/**
 * This activity rings the phone. It holds a wake lock and keeps ringing,
 * playing white noise and vibrating, as configured, until the specified
 * ring time is over or the user presses the found button.
 */
public class Ring extends Activity {
    /**
     * The same preference file is read and written by SimCard, so the debug flag and debug text
     * are shared with that screen.
     */
    private static final String PREF_FILE_NAME = "PrefFile";
    private int currentRingMode, currentVol;
    private Boolean enableDebug, adsTestEnabled, bolEnableVibrate, bolEnableRing, bolEnableWhiteNoise, bolResetVol,bolRingProblem;
    /**
     * Written by the end timer thread and by onStop, and read by the ring, white noise and vibrate
     * loops on their own threads. volatile lets each loop see the change, but a loop only checks
     * it between waits.
     */
    private volatile Boolean STOP;
    private String customRingtone, strDebug, customButtonString;
    private int ringTime, VERSION;
    private MediaPlayer mMediaPlayer;
    private PowerManager pm;
    private PowerManager.WakeLock wl;

    private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";

    private static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";

    AdSenseSpec adSenseSpec;
    private static final String COMPANY_NAME = "Sample Devices Ltd";
    private static final String APP_NAME = "Wheres My Droid";

    public Ring(){
            STOP = false;
            VERSION = 0;
            enableDebug = false;
            strDebug = "";
            adsTestEnabled =false;
    }

    /**
     * Writes messages to a log and adds them to the debug string
     *
     * @param message Message to add to the log and add to the debug String
     */
    private void Log(String message){
           // The messages "load" and "save" double as commands. "load" reads the debug flag and
           // text from preferences, and "save" writes them back. "save" commits before its own
           // line is appended, so that line is not stored.
           Log.d((String) getText(R.string.app_name), "Ring: "+message);
          //debug stuff
        //the load and saved debug stuff for saving the debug string message to
           if(message.equals("load")){
               SharedPreferences settings2 = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
                        enableDebug   = settings2.getBoolean("enable_debug", false);
                        strDebug    = settings2.getString("string_debug", "");
           }
           if(message.equals("save")){
               SharedPreferences.Editor editor2 = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE).edit();
                editor2.putBoolean("enable_debug", enableDebug);
                editor2.putString("string_debug", strDebug);
                // Comit edits.
                editor2.commit();
           }
           if(enableDebug)
          {
              strDebug = strDebug+"Ring: "+message+"\n";
          }
    }

    /**
     * Loads all user preferences into the app
     */
    private void loadSettings(){
        //load the settings
        Log("loadSettings");
        SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        //get the values of the buttons selected
        VERSION = settings.getInt("version", VERSION);
        bolEnableRing = settings.getBoolean("enable_ring", true);
        bolEnableVibrate = settings.getBoolean("enable_vibrate", false);
        bolEnableWhiteNoise = settings.getBoolean("enable_white_noise", false);
        //string values of the data
        customRingtone = settings.getString("custom_ringtone", null);
        // In seconds. The end timer thread waits this long before stopping everything.
        ringTime = settings.getInt("ring_time", 30);
        bolRingProblem = settings.getBoolean("ring_problem", false);
        bolResetVol = settings.getBoolean("reset_volume", false);
        customButtonString = settings.getString("custom_button_string", (String) getText(R.string.found_button));
      Log("ringTime is: "+Integer.toString(ringTime));
    }

    /**
     * Plays the ringtone once on the ring stream
     */
    private void playRingtone ()
    {
		Log("playRingtone");		
		//set up the default ringtone to try if it fails
        Uri uri = Settings.System.DEFAULT_RINGTONE_URI;
        if(customRingtone!=null){
        	uri = Uri.parse(customRingtone);
        }
        
        //wait three seconds
        waitSec(3);
        //the ringing was stopped while waiting
        if(STOP)
        	return;
        
        Log("Create new MediaPlayer");
    	// Kept in the field so that stopRingtone, called from onStop on another thread, can stop
    	// and release it.
    	mMediaPlayer = new MediaPlayer();
    	try {
		Log("Set data source");
		mMediaPlayer.setDataSource(this, uri);
		//STREAM_ALARM is alarm ONLY stream
		Log("Set audio stream type");
		// Must be set before prepare, which fixes the stream the player uses.
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		Log("Prepared media player");
		mMediaPlayer.prepare();
		Log("Start ringing");
		mMediaPlayer.start();
    	} catch (IOException e){
    		Log(" !Exception: "+e.getMessage());
    		// Retries only once. customRingtone is cleared first, so the retry uses the default
    		// ringtone and cannot recurse again. If the default also fails, the error is only
    		// logged. Each retry waits another three seconds.
    		if(customRingtone!=null){
    			//try the default ringtone
    			customRingtone = null;
    			mMediaPlayer.release();
    			playRingtone();
    		}
    	}
    }
    
    /**
     * Plays the ring tone until the ringing is stopped.
     */
    private void playRingtoneProblem ()
    {
    		Log("playRingtone with problem");
			// Restarts the ringtone every seven seconds until STOP, with a new player each pass.
			// After a failed source, customRingtone is null, so later passes use the default.
			while(!STOP){
			//set up the default ringtone to try if it fails
			Uri uri = Settings.System.DEFAULT_RINGTONE_URI;
			if(customRingtone!=null){
				uri = Uri.parse(customRingtone);
			}
						
			Log("Create new MediaPlayer");
	    	mMediaPlayer = new MediaPlayer();
	    	try {
			Log("Set data source");
			mMediaPlayer.setDataSource(this, uri);
			
			Log("Set audio stream type");
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			Log("Prepared media player");
			mMediaPlayer.prepare();
			Log("Start ringing");
			mMediaPlayer.start();
	    	} catch (IOException e){
    		Log(" !Exception: "+e.getMessage());
    		//try the default ringtone next time round
    		customRingtone = null;
	    	}
	        
	        //wait seven seconds
            waitSec(7);
            stopRingtone();
			}
    }
    
	/**
	 * Loops white noise in passes of 1.25 seconds, each with a new player, until STOP.
	 */
	private void playWhiteNoise() {
		Log("play white noise on a loop");
		while(!STOP){
		Log("Create new MediaPlayer");
		//create and play
		mMediaPlayer = MediaPlayer.create(this, R.raw.whitenoiseringtone);
		// MediaPlayer.create returns a player that is already prepared, so it can start at once.
		mMediaPlayer.start();
		//let it play for a second and a quarter
		waitSec(1);
		waitMilliSec(250);
		stopRingtone();
		}
	}

	/**
	 * Interact with the pro button
	 */
private void proButton(){
  Intent activity = new Intent(this, GoPro.class);
  startActivity(activity);
}
	
	/**
	 * Restores the ringer mode and ring volume that were passed in the starting intent.
	 * FLAG_SHOW_UI shows the volume panel. Failures are only logged.
	 */
	private void resetVol(){
		Log("resetVol");
		try{
			// Get the AudioManager instance
			AudioManager audiom = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			//restore the ring mode
			audiom.setRingerMode(currentRingMode);
			audiom.setStreamVolume(AudioManager.STREAM_RING,  currentVol , AudioManager.FLAG_SHOW_UI);
		}
		catch(Exception e){
			Log("!Failed: "+e.getMessage());
		}
		
	}
	/**
	 * This is what is called when we need to ring the phone
	 */
	private void ring(){
		//if the ring problem setting is on, use the looping problem ring
		if(!bolRingProblem){
        //here we are going to start the new thread for "ringing the phone"
        Log("Start the new thread to ring on");
        // Playback waits and loops, so it runs off the UI thread to keep the found button
        // responsive.
        Thread ringThread = new Thread(){
                public void run() {
                        try {
                        	Log("Thread created and running");
                        	playRingtone ();                   	
                        }
                        catch(Exception e){
                        Log("!Failed to play ring tone on new thread: "+e.getMessage());
                        }
                }};
              ringThread.start();
      }
		else{/*EXECUTE problem ring!*/
            Log("Start problem ring the new thread to ring on");
            Thread ringThread = new Thread(){
            public void run() {
                    try {
                    Log("Problem thread created and running");
                    playRingtoneProblem ();                   	
                    }
                    catch(Exception e){
                    Log("!Failed to play ring tone on new thread: "+e.getMessage());
                    }
            }};
          ringThread.start();
	}
	}
	 /**
     * Plays the white noise on a different thread so that it can loop
     */
	private void startWhiteNoise(){
		//here we are going to start the new thread for "playing white noise"
        Thread whiteNoiseThread = new Thread(){
                public void run() {
                        try {
                        	Log("start white noise on a new thread so we can loop it");                        	                   	                   	
                        	playWhiteNoise();                        	
                        }
                        catch(Exception e){
                        Log("!Failed to play ring tone on new thread: "+e.getMessage());
                        }
                }};
                whiteNoiseThread.start();
	}
	 /**
	  * Can be called from the playback threads and from onStop. The field is set to null so later
	  * calls skip the stop.
	  */
	 private  void stopRingtone ()
	    {
	        Log("stopRingtone");
	        if( mMediaPlayer != null )
	        {
	            try
	            {
	            	Log("Stop media player");
	            	 mMediaPlayer.stop();
	            	Log("Release media player");
	            	mMediaPlayer.release();
	                Log("Set media player to null");
	                mMediaPlayer = null;
	            }
	            catch (Exception e)
	            {
	                Log("!Failed to stop ringing: "+e.getMessage());
	            }
	        }
	    }
	private void vibMotor() {
		Thread vibThread = new Thread(){
            public void run() {
                    try {
                    	Log("vibrator on a new thread so we can loop it");           
                    	Vibrator vibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    	// Each cycle waits 780 ms, starts a 750 ms vibration, then waits 750 ms.
                    	// vibrate returns at once, so the phone buzzes for about 750 ms and then
                    	// rests for about 780 ms, in a cycle of about 1.53 s.
                    	while(!STOP){
                    		Thread.sleep(780);
                    		vibratorService.vibrate(750);
                    		Thread.sleep(750);}
                    }
                    catch(Exception e){
                    Log("!Failed to play ring tone on new thread: "+e.getMessage());
                    }
            }};
            vibThread.start();
	}
	 /**
     * Stops for a certain time in milliseconds
     * @param milli
     */
    private void waitMilliSec(long milli){
                     Log("Waiting "+milli+" milliseconds");
                       try {
                            Thread thread = Thread.currentThread();
                            // sleep is static and always pauses the calling thread. An interrupt
                            // ends the wait early and is only logged.
                            thread.sleep(milli);
                        } catch (InterruptedException e) {
                        	Log("!Failed: "+e.getMessage());
                        }
    }
     /**
      * Stops for a certain time in seconds
      * @param sec
      */
 private void waitSec(long sec){
         Log("Waiting "+sec+" seconds");
         try
         {
             Thread thread = Thread.currentThread();
             // Seconds to milliseconds, for example 30 becomes 30000.
             thread.sleep(1000 * sec);
         }
         catch (InterruptedException e)
         {
            Log("!Failed: "+e.getMessage());
         }
 }
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first so the debug flag is loaded before the messages that follow are
        // recorded.
        Log("load");
        Log("onCreate");
        loadSettings();

        Bundle extras =getIntent().getExtras();

        // getExtras returns null when the intent has no extras, and this line would then throw. A
        // missing key reads as 0. These are the values resetVol restores.
        currentRingMode = extras.getInt("ring_mode");
        currentVol =extras.getInt("volume");

        // 0 selects the free layout with the ad and the pro button. Any other value selects the
        // pro layout.
        if(VERSION ==0)
 	        setContentView(R.layout.ring);
 	else
 			setContentView(R.layout.ring_pro);


 		//UPDATE THE ADS IF VERSION IS ZERO
		if(VERSION ==0){
	        // Initialize our AdSenseSpec
	        GoogleAdView adView = (GoogleAdView) findViewById(R.id.adview);
			adSenseSpec = new AdSenseSpec(CLIENT_ID)
			.setCompanyName(COMPANY_NAME)
			.setAppName(APP_NAME)
			                   .setChannel(CHANNEL_ID)
			                   .setAdType(AdSenseSpec.AdType.TEXT)
			                   .setAdTestEnabled(adsTestEnabled);
			adView.showAds(adSenseSpec);
		}
        
        try{
        	//here we wake lock the phone
        	Log("Wake Lock");
        	pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        	// The screen turns on at full brightness and stays on briefly after release. If this
        	// fails, wl stays null and the release in onStop lands in its catch.
        	wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "My Tag");
        	wl.acquire();
        }
        catch ( Exception e )
    {
       Log("!Failed "+e.getMessage());
    }
        
        //the main funcion for ringing or not
        if(bolEnableRing)
        	ring();
        //run the white noise if enabled
        if(bolEnableWhiteNoise)
        	startWhiteNoise();
        if(bolEnableVibrate)
        	vibMotor();
        //now for the stopping of the run time thread
        Log("Start the new thread to wait for end time");
        // After ringTime seconds this sets STOP for every loop and finishes the activity. onStop
        // then resets the volume if configured.
        Thread ringThread = new Thread(){
                public void run() {
                        try {
                        	//just wait the specified time
                        	waitSec(ringTime);
                        	//then kill the activity
                        	STOP = true;
                        	finish();
                        }
                        catch(Exception e){
                        Log("!Failed to play ring tone on new thread: "+e.getMessage());
                        }
                }};
                ringThread.start();
        
      //the pro button
        if(VERSION ==0){
            // This button exists only in the free layout, so it is looked up only there.
            final Button proButton = (Button) findViewById(R.id.ring_pro);
            proButton.setOnClickListener(new View.OnClickListener()  {
              public void onClick(View v) {
        	Log("Pro Button clicked");
             proButton();
             Log("save");
                finish();
              }
            });
        }
            final Button button = (Button) findViewById(R.id.found);
            //customize the button
            button.setText(customButtonString);
            // Perform action on click
            button.setOnClickListener(new View.OnClickListener()  {
              public void onClick(View v) {
                Log("Button clicked");
                Log("Activity is about to die");
                // Stores the debug text before finishing. onStop stores it again.
                Log("save");
                finish();
              }
            });
    }
     
     	public void onStop() {
            super.onStop();
            Log("onStop");
            //set ring mode and volume back to normal
            if(bolResetVol)
            	resetVol();
            // STOP is set before the player is released, so the loops do not start a new player on
            // their next pass.
            STOP=true;
            stopRingtone ();
            
	        long time = System.currentTimeMillis();
	     // Save content to SharedPreferences
	        SharedPreferences settings =
	           getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);

	        // Records the time of every stop in milliseconds since the epoch.
	        SharedPreferences.Editor editor = settings.edit();
	        //save the last time an ad was shown
	        editor.putLong("belmetix_last_ad_time", time);
	        editor.commit();

            
            Log("Release wake lock");
            try{
            	wl.release();
            }
            catch(Exception e){
            	
            }
            
	        Log("save");
	        // Ends the activity as soon as it leaves the screen, so a ring is never resumed.
	        finish();
	}

        }
