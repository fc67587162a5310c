/*
 * Answers an incoming text or call by ringing the phone, reporting its location or running a
 * remote wipe. onStart reads the sender and message from the intent extras, normalizes the message
 * and the stored trigger words, and picks a branch. Reporting a location is a chain of fallbacks:
 * a GPS request with a 300-second timer, then a network request with a new timer, then the best
 * last-known fix, and finally a failure reply. Each step answers through sendMessage and ends
 * through stopGPS. The wipe needs two separate messages, and its stage flags are stored in
 * SharedPreferences between runs.
 */
package com.elritec.wheresmyandroid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A started service with no binding; onStart handles every request, and each branch ends by
 * calling stopService, either at once or later through stopGPS.
 */
public class Responding extends Service 
{
	private static final String PREF_FILE_NAME = "PrefFile";
	/**
	 * Sender passed in the "FROM" extra: a phone number, an address, or the marker "<call>" when a
	 * call triggered the service; every reply is sent here.
	 */
	private String from;
	/**
	 * Raw message body; sendMessage searches it again for a reply address, so it must be set
	 * before any location reply is sent.
	 */
	private String message;
	/**
	 * Lowercased copy of the message with spaces, apostrophes and double quotes removed; onStart
	 * matches the trigger words against it.
	 */
	private String trimmessage;

	//Settings
	private String attentionString;
	private String attentionGPSString;
	private Boolean remoteWipeEnabled = false;
	private String remoteWipeAttentionWord;
	/**
	 * Set by the first wipe command, and both stage flags are cleared by a reply of exactly "no";
	 * saveSettings stores them so the confirming message can arrive in a later run of the service.
	 */
	private Boolean remoteWipeStageOne=false;
	private Boolean remoteWipeStageTwo=false;
	private Boolean remoteWipeDevice;
	private Boolean remoteWipeCard;
	private Boolean bolEnableRing;
	private Boolean bolEnableVibrate;
	private Boolean bolEnableWhiteNoise;
	private Boolean bolEnableCall;
	private String strCallNumber1;
	private String strCallNumber2;
	private String strCallNumber3;
	private String strCallNumber4;
	private String strCallNumber5;

	//GPS
	private Location lastLoc;
	/**
	 * Acquired in startGPS only after the GPS request succeeds, and released in stopGPS.
	 */
	private WakeLock wl;
	/**
	 * gpslm and netlm both hold the same system LocationManager; they are kept apart only so each
	 * listener is registered and removed on its own.
	 */
	private LocationManager gpslm;
	private LocationManager netlm;
	private PowerManager pm;
	private Timer timer;
	private int timerMode;
	private boolean gpsEnabled;
	private boolean netEnabled;

	//Debugging
	private Boolean enableDebug = false;
	/**
	 * Debug text kept in memory while enableDebug is on, and written to the preferences file only
	 * when Log receives "save".
	 */
	private String strDebug = "";

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		// Call the superclass method
		super.onCreate();
	}

	/** Log debug messages to LogCat */
	private void Log(String Message)
	{
		// Besides writing to LogCat, the strings "load" and "save" act as commands: "load" reads
		// enable_debug and string_debug from the preferences file, and "save" writes them back. A
		// logged line is appended to strDebug only after those checks, so the "save" line itself
		// is not stored until the next save.
		Log.d((String) getText(R.string.app_name), "Responding: " + Message);
		if(Message.equals("load"))
		{
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			enableDebug = settings.getBoolean("enable_debug", false);
			strDebug = settings.getString("string_debug", "");
		}
		if(Message.equals("save"))
		{
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor prefEdit = settings.edit();
			prefEdit.putBoolean("enable_debug", enableDebug);
			prefEdit.putString("string_debug", strDebug);
			prefEdit.commit();
		}
		if(enableDebug)
		{
			strDebug = strDebug + "Responding: " + Message + "\n";
		}
	}

	/**
	 * Last fallback once a network request has failed or timed out: status 4 reports the best
	 * cached fix, and status 5 is sent when there is none or the lookup throws. It always ends in
	 * stopGPS.
	 */
	private void failedBothGPS() 
	{
		try
		{
			Location last = lastKnownGPS();
			if(last != null)
			{
				String strAccuracy = null;
				if (last.hasAccuracy()) 
				{
					strAccuracy = Float.toString(last.getAccuracy());
				}

				String strLat = Double.toString(last.getLatitude());
				String strLong = Double.toString(last.getLongitude());

				sendMessage(strLat, strLong, strAccuracy, null, null, 4); //gps failed last gps known
			}
			else
			{
				sendMessage(null, null, null, null, null, 5); //gps failed both gps failed last know null
			}

		}
		catch (Exception e)
		{
			Log("!Failed last known" + e.getMessage());
			sendMessage(null, null, null, null, null, 5); //gps failed both gps
		}
		stopGPS();
	}

	/**
	 * Used when neither provider is enabled: it sends the total-failure reply (status 5) and
	 * stops, without asking for a cached fix.
	 */
	private void failedBothGPSoff()
	{
		Log("both gps modes are disabled");

		sendMessage(null, null, null, null, null, 5); //gps failed both gps

		stopGPS();
	}


	/**
	 * Second step of the chain, reached from the GPS timer, from a GPS request that threw, or from
	 * an exception in either listener. It registers the network listener and starts a 300-second
	 * timer in mode 1, so that failedBothGPS runs if no fix arrives.
	 */
	private void failedGPS() 

	{
		//get the network provider
		Log("Failed to get GPS location");
		Log("get the network provider location");

		try
		{
			// netEnabled is forced to true here, so the else branch below does not run on this
			// path.
			netEnabled = true;
			if(netEnabled)
			{
				// The main looper is passed because this method can run on the Timer thread, which
				// has no Looper of its own, while the callbacks must be delivered on a thread that
				// has one.
				netlm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, netlocationListener, getMainLooper());
				Log("Request started");
				//Timer decay, if did not get lat/long
				startTimer(300,1);
			}
			else
			{
				Log("Net is disabled");
				failedBothGPSoff();
			}
		}
		catch (Exception e)
		{
			Log("!Failed to start net " + e.getMessage());
			failedBothGPS();
		}
	}

	/**
	 * Taken straight from startGPS when GPS is off, so it runs on the main thread. It uses the
	 * netEnabled value that startGPS just set.
	 */
	private void failedGPSoff() 
	{
		//get the network provider
		Log("Failed to get location - gps off");
		Log("get the network provider location");


		try
		{
			if(netEnabled)
			{
				// No looper argument is needed here, since the caller is onStart on the main
				// thread, which already has a Looper.
				netlm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, netlocationListener);
				Log("Request started");
				//Timer decay, if did not get lat/long
				startTimer(300,1);
			}
			else
			{
				Log("Net is disabled");
				failedBothGPSoff();
			}
		}
		catch (Exception e)
		{
			Log("!Failed to start net " + e.getMessage());
			failedBothGPS();
		}
	}

	/**
	 * Returns a one-line address, or null if parsing, geocoding or the lookup fails. Address parts
	 * that the geocoder leaves out come out as "null" in the text, because they are joined by
	 * string concatenation.
	 */
	private String getAddressForLocation(String strLat, String strLong) 
	{
		Log("startgetaddressforlocation");
		String strAddress;
		try
		{
			Geocoder gc = new Geocoder(this, Locale.getDefault());

			Log("strLat=" + strLat);
			Log("strLong=" + strLong);

			Double dblLat = Double.parseDouble(strLat);
			Double dblLong = Double.parseDouble(strLong);

			// Asks for one result and takes the first; an empty list throws in get(0), and the
			// catch then returns null.
			Address address = gc.getFromLocation(dblLat, dblLong, 1).get(0);
			String streetNumber = address.getFeatureName();
			String street = address.getThoroughfare();
			String city = address.getLocality();
			String state = address.getAdminArea();
			String zipCode = address.getPostalCode();

			Log("streetNumber=" + streetNumber);
			Log("street=" + street);
			Log("city=" + city);
			Log("state=" + state);
			Log("zipcode=" + zipCode);

			// Example: feature "12", street "Main St", city "Springfield", state "IL", postal code
			// "62701" give "12 Main St Springfield,IL 62701".
			strAddress = streetNumber + " " + street + " " + city + "," + state + " " + zipCode;
		}
		catch (Exception e)
		{
			Log("!Failed=" + e.getMessage());
			return null;
		}
		if(strAddress != null)
		{
			return strAddress;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Picks the cached fix with the smaller accuracy radius from the GPS and network providers. If
	 * only one exists, that one is returned; if neither exists, the result is null.
	 */
	private Location lastKnownGPS() 
	{

		Location gps = gpslm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location net = netlm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		//get a list of last know location's accuracy
		boolean booGPS = false;
		// A fix without accuracy keeps 0, so it beats any fix that reports accuracy. Example: GPS
		// without accuracy (0) against network at 40 m returns the GPS fix.
		float floatGPSAccuracy=0;
		if (gps != null) 
		{
			booGPS = true;
			if (gps.hasAccuracy())
			{
				floatGPSAccuracy = gps.getAccuracy();
			}
		}

		boolean booNet = false;
		float floatNetAccuracy=0;
		if (net != null) 
		{
			booNet = true;
			if (net.hasAccuracy())
			{
				floatNetAccuracy = net.getAccuracy();
			}
		}

		if (booGPS)
		{
			if (booNet)
			{
				// Strictly less, so a tie goes to the network fix. Example: GPS at 15 m and
				// network at 40 m return GPS; both at 20 m return network.
				if(floatGPSAccuracy < floatNetAccuracy)
				{
					return gps;
				}
				else
				{
					return net;
				}
			}
			else
			{
				return gps;
			}
		}
		else
		{
			if (booNet)
			{
				return net;
			}
			else	
			{
				return null;
			}
		}
	}

	/**
	 * Waits until the GPS accuracy settles before answering. The first fix is only stored; after
	 * that, each new fix is compared with the previous one, and the service replies with status 1
	 * once two fixes in a row report the same accuracy of 30 m or less.
	 */
	LocationListener gpslocationListener = new LocationListener() 
	{

		public void onLocationChanged(Location location) 
		{

			try 
			{
				Log("try to get gps cords");

				// The two listeners share lastLoc, so a fix that one provider stored can be
				// compared against a fix from the other.
				if (location == null)
				{
					return;
				}
				// First reading: keep it to compare with the next one
				else if (lastLoc == null)
				{
					lastLoc = location;

					return;
				}


				else
				{
					Log("wait for more accuracte reading");

					// If either fix lacks accuracy, nothing is compared and lastLoc is not
					// updated, so the stored fix stays the baseline.
					if ((location.hasAccuracy()) && (lastLoc.hasAccuracy())) 
					{
						float acc = location.getAccuracy();
						float lastacc = lastLoc.getAccuracy();
						Log("acc=" + Float.toString(acc));
						Log("lastacc=" + Float.toString(lastacc));
						// Example: accuracies 48 then 24 keep waiting, because they differ; 24
						// then 24 stops and replies; 40 then 40 keeps waiting, because 40 is over
						// 30.
						if ((acc == lastacc) && (acc <= 30))
						{
							//stop updates
							try
							{
								// Removing only this listener is not enough on its own; stopGPS,
								// called after the reply, removes both listeners, cancels the
								// timer and stops the service.
								gpslm.removeUpdates(this);
							} 
							catch (Exception e) 
							{
								Log("!Failed to stop GPS updates: " + e.getMessage());
							}
							//lets send the data
							//get all of the data about this location
							String strAccuracy = Float.toString(location.getAccuracy());
							String strLat = Double.toString(location.getLatitude());
							String strLong = Double.toString(location.getLongitude());
							String strSpeed = null;
							String strBearing = null;
							if (location.hasSpeed()) 
							{
								strSpeed = Float.toString(location.getSpeed());
							}
							if (location.hasBearing()) 
							{
								strBearing = Float.toString(location.getBearing());
							}

							Log("Accuracy: " + strAccuracy);
							Log("Lat: " + strLat);
							Log("Long: " + strLong);
							Log("Speed: " + strSpeed);
							Log("Bearing: " + strBearing);

							// Convert to MPH for user.
							if(strSpeed!=null)
							{
								// getSpeed is in metres per second, and the divisor turns it into
								// miles per hour, truncated by the int cast. Example: 10 m/s /
								// 0.447037 = 22.37, giving "22 MPH".
								double dblSpeed = (location.getSpeed()) / 0.44703722222222225;
								String strSpeedMPH = Integer.toString((int) dblSpeed);
								strSpeed = strSpeedMPH + " MPH";
							}
							else
							{
								strSpeed = "N/A";
							}

							// Convert degrees to compass direction
							if(strBearing!=null)
							{
								// trim decimal
								strBearing = strBearing.substring(0,strBearing.indexOf("."));
								// The text before the decimal point is the whole degree count;
								// Float.toString writes ordinary bearing values with a "." (for
								// example "250.7"), which the substring needs.
								int iBearing = Integer.valueOf(strBearing);
								// The eight ranges cover 0 to 359 without a gap, so the raw number
								// only survives for a value outside that span. Example: 250 falls
								// in 247 to 291, which gives "West"; 359 and 5 both give "North".
								String direction = strBearing; // if no match found, just continue with bearing direction
								if (iBearing >= 337 || iBearing < 22) direction = "North"; //north
								if (iBearing >= 22 && iBearing < 68) direction = "North East"; //northeast
								if (iBearing >= 68 && iBearing < 112) direction = "East"; //east
								if (iBearing >= 112 && iBearing < 157) direction = "South East"; //southeast
								if (iBearing >= 157 && iBearing < 202) direction = "South"; //south
								if (iBearing >= 202 && iBearing < 247) direction = "South West"; //southwest
								if (iBearing >= 247 && iBearing < 292) direction = "West"; //west
								if (iBearing >= 292 && iBearing < 337) direction = "North West"; //northwest
								strBearing = direction;
							}
							else
							{
								strBearing = "N/A";
							}

							sendMessage(strLat, strLong, strAccuracy, strSpeed, strBearing, 1);
							stopGPS();
						}
						// Runs after a reply too, but by then stopGPS has removed this listener.
						lastLoc = location;
					}
				}
			} 
			
			catch (Exception e) 
			{
				Log("!Failed to get GPS: " + e.getMessage());
				failedGPS();
			}

		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

	};

	/**
	 * Same settling logic as the GPS listener, with two differences: two consecutive fixes with
	 * equal accuracy are enough, with no 30 m limit, and the reply is sent with status 2.
	 */
	LocationListener netlocationListener = new LocationListener() 
	{

		public void onLocationChanged(Location location) 
		{

			try 
			{
				Log("try to get net cords");

				if (location == null)
				{
					return;
				}
				// First reading: keep it to compare with the next one
				else if (lastLoc == null)
				{				
					lastLoc = location;
					return;
				}


				else
				{
					Log("wait for more accuracte reading");

					if ((location.hasAccuracy()) && (lastLoc.hasAccuracy())) 
					{
						float acc = location.getAccuracy();
						float lastacc = lastLoc.getAccuracy();
						Log("acc=" + Float.toString(acc));
						Log("lastacc=" + Float.toString(lastacc));
						// Example: 1500 then 1500 replies, even though the radius is large; 1500
						// then 900 keeps waiting.
						if (acc == lastacc)
						{
							//stop updates
							try
							{
								netlm.removeUpdates(this);
							} 
							catch (Exception e) 
							{
								Log("!Failed to stop net updates: " + e.getMessage());
							}
							//lets send the data
							//get all of the data about this location
							String strAccuracy = Float.toString(location.getAccuracy());
							String strLat = Double.toString(location.getLatitude());
							String strLong = Double.toString(location.getLongitude());
							String strSpeed = null;
							String strBearing = null;
							if (location.hasSpeed()) 
							{
								strSpeed = Float.toString(location.getSpeed());
							}
							if (location.hasBearing()) 
							{
								strBearing = Float.toString(location.getBearing());
							}

							Log("Accuracy: " + strAccuracy);
							Log("Lat: " + strLat);
							Log("Long: " + strLong);
							Log("Speed: " + strSpeed);
							Log("Bearing: " + strBearing);

							// Convert to MPH for user.
							if(strSpeed!=null)
							{
								double dblSpeed = (location.getSpeed()) / 0.44703722222222225;
								String strSpeedMPH = Integer.toString((int) dblSpeed);
								strSpeed = strSpeedMPH + " MPH";
							}
							else
							{
								strSpeed = "N/A";
							}

							// Convert degrees to compass direction
							if(strBearing!=null)
							{
								// trim decimal
								strBearing = strBearing.substring(0,strBearing.indexOf("."));
								int iBearing = Integer.valueOf(strBearing);
								String direction = strBearing; // if no match found, just continue with bearing direction
								if (iBearing >= 337 || iBearing < 22) direction = "North"; //north
								if (iBearing >= 22 && iBearing < 68) direction = "North East"; //northeast
								if (iBearing >= 68 && iBearing < 112) direction = "East"; //east
								if (iBearing >= 112 && iBearing < 157) direction = "South East"; //southeast
								if (iBearing >= 157 && iBearing < 202) direction = "South"; //south
								if (iBearing >= 202 && iBearing < 247) direction = "South West"; //southwest
								if (iBearing >= 247 && iBearing < 292) direction = "West"; //west
								if (iBearing >= 292 && iBearing < 337) direction = "North West"; //northwest
								strBearing = direction;
							}
							else
							{
								strBearing = "N/A";
							}

							sendMessage(strLat, strLong, strAccuracy, strSpeed, strBearing, 2);
							stopGPS();
						}
						// lastLoc is shared, so this network fix becomes the baseline for
						// whichever listener fires next.
						lastLoc = location;
					}
				}

			} 
			
			catch (Exception e) 
			{
				Log("!Failed to get Net location: " + e.getMessage());
				failedGPS();
			}

		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

	};

	/** load settings from existing settings */
	private void loadSettings()
	{
		Log("loadSettings");

		SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		// Each key falls back to a string resource or a literal default when it has not been saved
		// yet.
		attentionString = settings.getString("attention_string", (String) getText(R.string.default_attention_word));
		attentionGPSString = settings.getString("attention_gps_string", (String) getText(R.string.default_attention_word_gps));

		// Call matching is on by default, while ring is the only alert that defaults to on.
		bolEnableCall = settings.getBoolean("enable_call", true);
		strCallNumber1 = settings.getString("call_number_1", null);
		strCallNumber2 = settings.getString("call_number_2", null);
		strCallNumber3 = settings.getString("call_number_3", null);
		strCallNumber4 = settings.getString("call_number_4", null);
		strCallNumber5 = settings.getString("call_number_5", null);
		bolEnableRing = settings.getBoolean("enable_ring", true);
		bolEnableVibrate = settings.getBoolean("enable_vibrate", false);
		bolEnableWhiteNoise = settings.getBoolean("enable_white_noise", false);

		remoteWipeEnabled  = settings.getBoolean("remote_wipe_enabled",false);
		remoteWipeAttentionWord  = settings.getString("remote_wipe_attention_word",(String) getText(R.string.default_attention_word_remote_wipe));
		// The wipe stages are read back here, so a first wipe command from an earlier run still
		// counts when the confirmation arrives.
		remoteWipeStageOne = settings.getBoolean("remote_wipe_stage_one",false);
		remoteWipeStageTwo = settings.getBoolean("remote_wipe_stage_two",false);
		remoteWipeDevice = settings.getBoolean("remote_wipe_device",false);
		remoteWipeCard = settings.getBoolean("remote_wipe_card",false);

		Log("Settings loaded and are as follows: \n" +
				"  attentionString=" + attentionString + "\n" + 
				"  attentionStringGPS=" + attentionGPSString + "\n" + 

				"  enableCall=" + Boolean.toString(bolEnableCall) + "\n" +
				"  callNumber1=" + strCallNumber1 + "\n" +
				"  callNumber2=" + strCallNumber2 + "\n" +
				"  callNumber3=" + strCallNumber3 + "\n" + 
				"  callNumber4=" + strCallNumber4 + "\n" +
				"  callNumber5=" + strCallNumber5 + "\n" +
				"  bolEnableRing=" + Boolean.toString(bolEnableRing) + "\n" +
				"  bolEnableVibrate=" + Boolean.toString(bolEnableVibrate) + "\n" +
				"  bolEnableWhiteNoise=" + Boolean.toString(bolEnableWhiteNoise));
	}

	private String mapGPS(String strLat, String strLong) 
	{
		Log("Creating link to google maps by location");

		//keep at most 7 digits after the decimal point
		try
		{
			// Keeps up to seven digits after the point. Example: "37.42199833333333" becomes
			// "37.4219983". A shorter value such as "37.5" makes substring throw, and the empty
			// catch leaves the value as it was.
			strLat = strLat.substring(0,strLat.indexOf(".") + 8);
			strLong = strLong.substring(0,strLong.indexOf(".") + 8);
		}
		catch (Exception e)
		{

		}

		try
		{
			Log("Trimmed lat: " + strLat);
			Log("Trimmed long: " + strLong);
			// Builds a public maps query link with "loc:" followed by the trimmed latitude and
			// longitude.
			String strMapGPS =  "http://maps.google.com/maps?q=loc:" + strLat + "," + strLong;
			return strMapGPS;
		}
		catch (Exception e)
		{
			Log("!Failed: " + e.getMessage());
			return null;

		}

	}

	/**
	 * Acts only when wipe is enabled and both stage flags are set; onStart sets stage two just
	 * before it calls this method. It tells the sender what will be erased, waits five seconds,
	 * and then opens the RemoteWipe activity.
	 */
	private void remoteWipe()
	{
		Log("remoteWipe");
		if(remoteWipeEnabled)
		{
			Log("enabled");
			if(remoteWipeStageOne)
			{
				Log("stageOne");
				if(remoteWipeStageTwo)
				{
					Log("stageTwo");

					//remote wipe is enabled, lets wipe it

					//Send sms telling them were doing it
					if(remoteWipeDevice && remoteWipeCard)
					{
						// When both targets are chosen, one combined message is sent; otherwise a
						// separate message goes for each target that is chosen, and none if
						// neither is.
						sendSMS(from, (String) getText(R.string.remote_wipe_done_sms_both));
					}
					else
					{
						if(remoteWipeDevice)
						{
							sendSMS(from, (String) getText(R.string.remote_wipe_done_sms_device));
						}
						if(remoteWipeCard)
						{
							sendSMS(from, (String) getText(R.string.remote_wipe_done_sms_card));
						}			
					}

					//wait 5 seconds
					waitSec(5);

					// A service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is
					// needed to start an activity from here.
					Intent mRemoteWipe = new Intent(this, RemoteWipe.class);	
					mRemoteWipe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

					startActivity(mRemoteWipe);
				}
			}
		}

	}

	private void ringerAdjustment()
	{
		Log("ringerAdjustment");
		Log("Load audio manager");
		AudioManager mAudioManager;
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// The ring mode and ring volume are read before they are changed, so the Ring activity
		// receives the values from before this call.
		int intRingMode = mAudioManager.getRingerMode();
		int intCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);



		try
		{
			Log("Change ringer mode to normal");
			// Silent or vibrate mode is switched to normal first, so that the louder volume set
			// next can be heard.
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		}
		catch (Exception e)
		{
			Log("!Failed to turn off silent mode: " + e.getMessage());
		}

		try
		{
			// The ring and music streams are both raised to their own maximum, because the two can
			// have different scales.
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			int maxMusic = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Log("Got the max aloud volume of " + Integer.toString(max));

			Log("Set volume  to that number");
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, max, AudioManager.FLAG_SHOW_UI);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxMusic, AudioManager.FLAG_SHOW_UI);
		}
		catch (Exception e)
		{
			Log("!Failed to adjust ring to max: " + e.getMessage());		
		}

		Log("OK lets see if we should ring");

		// The Ring activity starts if any of the three alert options is on; the volumes above are
		// raised even when none is.
		if(bolEnableRing || bolEnableVibrate || bolEnableWhiteNoise)
		{
			Log("Yes ring/vib");
			try 
			{
				Log("Create the intent and fire it up");
				Intent mRing = new Intent(this, Ring.class);	
				mRing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

				// Extras "ring_mode" and "volume" carry the ringer mode and ring volume that were
				// read before the changes above.
				mRing.putExtra("ring_mode", intRingMode);
				mRing.putExtra("volume",intCurrentVolume);
				Log("Activity is starting");
				startActivity(mRing);
			}
			catch (Exception e) 
			{
				Log("!Failed to start intent to ring" + e.getMessage());
			}

		}
		else
		{
			Log("Don't ring");
		}

	}

	// Save settings file
	private void saveSettings()
	{
		Log("saveSettings");

		try
		{
			// Only the two stage flags are written; the other settings are read-only in this
			// service.
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor prefEdit = settings.edit();
			prefEdit.putBoolean("remote_wipe_stage_one",remoteWipeStageOne);
			prefEdit.putBoolean("remote_wipe_stage_two",remoteWipeStageTwo);
			prefEdit.commit();
		}
		catch (Exception e)
		{
			Log("!Failed to save settings: " + e.getMessage());
		}
		Log("Settings were saved");

	}

	/** check call record if reply is enabled */
	void callResponse()
	{
		// Runs when onStart gets the "<call>" marker. It rings the phone only if the newest
		// call-log entry is a missed call less than a minute old whose number, once normalized,
		// matches one of the five saved numbers.
		boolean replymissedcall = bolEnableCall;
		if(replymissedcall)
		{
			Log("Read call log and look for last entry");
			// Blocks the calling thread for five seconds before the call log is read.
			waitSec(5);
			try 
			{
				String strNumber;
				int intType;
				long lngCallDate;
				{
					// CallLog's default sort order is newest first, so moveToFirst lands on the
					// latest call. An empty log makes the reads throw, and the outer catch logs
					// it.
					Cursor callCursor =
						getContentResolver()
						.query(CallLog.Calls.CONTENT_URI, null,
								null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

					int number = callCursor.getColumnIndex(CallLog.Calls.NUMBER);
					int type = callCursor.getColumnIndex(CallLog.Calls.TYPE);
					int date = callCursor.getColumnIndex(CallLog.Calls.DATE);

					callCursor.moveToFirst();

					strNumber  = callCursor.getString(number); //phone number in String format
					intType = callCursor.getInt(type);
					lngCallDate = callCursor.getLong(date);
					callCursor.close();

					long currentTimestamp = System.currentTimeMillis();
					// Age of the call in milliseconds. Example: a call logged 45000 ms ago passes
					// the 60000 limit below, and one logged 75000 ms ago does not.
					long differentTimestamp = currentTimestamp - lngCallDate;

					Log("number=" + strNumber);
					Log("type=" + Integer.toString(intType));
					Log("the last call  =" + Long.toString(lngCallDate));
					Log("current time   =" + Long.toString(currentTimestamp));
					Log("different time =" + Long.toString(differentTimestamp));

					// Only missed calls count; an answered or outgoing call from a saved number
					// does nothing.
					if (intType == CallLog.Calls.MISSED_TYPE)
					{
						Log("last call was a missed call");
						if(differentTimestamp < 60000)
						{
							Log("Call was recent");
							//Break down the number to make sure it matches

							Log("strip from number");
							// Normalization removes every "+" and "-", then one leading "1".
							// Example: "+1-555-123-4567" becomes "15551234567", then "5551234567".
							if (strNumber.contains("+"))
							{
								strNumber=strNumber.replace("+", "");
							}
							if (strNumber.contains("-"))
							{
								strNumber=strNumber.replace("-", "");
							}
							if (strNumber.startsWith("1"))
							{
								strNumber = strNumber.substring(1);
							}

							Log("strip all saved numbers");
							try
							{
								// Saved numbers get the same normalization, written back into the
								// fields, so both sides compare in the same form. The fields are
								// loaded again from preferences on the next start.
								if(strCallNumber1 != null)
								{
									if (strCallNumber1.contains("+"))
									{
										strCallNumber1=strCallNumber1.replace("+", "");
									}
									if (strCallNumber1.contains("-"))
									{
										strCallNumber1=strCallNumber1.replace("-", "");
									}
									if (strCallNumber1.startsWith("1"))
									{
										strCallNumber1 = strCallNumber1.substring(1);
									}
								}
							}
							catch (Exception e)
							{
								Log("!Failed: " + e.getMessage());
							}
							try
							{
								if(strCallNumber2 != null)
								{
									if (strCallNumber2.contains("+"))
									{
										strCallNumber2=strCallNumber2.replace("+", "");
									}
									if (strCallNumber2.contains("-"))
									{
										strCallNumber2=strCallNumber2.replace("-", "");
									}
									if (strCallNumber2.startsWith("1"))
									{
										strCallNumber2 = strCallNumber2.substring(1);
									}
								}
							}
							catch (Exception e)
							{
								Log("!Failed: " + e.getMessage());
							}
							try
							{
								if(strCallNumber3 != null)
								{
									if (strCallNumber3.contains("+"))
									{
										strCallNumber3=strCallNumber3.replace("+", "");
									}
									if (strCallNumber3.contains("-"))
									{
										strCallNumber3=strCallNumber3.replace("-", "");
									}
									if (strCallNumber3.startsWith("1"))
									{
										strCallNumber3 = strCallNumber3.substring(1);
									}
								}
							}
							catch (Exception e)
							{
								Log("!Failed: " + e.getMessage());
							}
							try
							{
								if(strCallNumber4 != null)
								{
									if (strCallNumber4.contains("+"))
									{
										strCallNumber4=strCallNumber4.replace("+", "");
									}
									if (strCallNumber4.contains("-"))
									{
										strCallNumber4=strCallNumber4.replace("-", "");
									}
									if (strCallNumber4.startsWith("1"))
									{
										strCallNumber4 = strCallNumber4.substring(1);
									}
								}
							}
							catch (Exception e)
							{
								Log("!Failed: " + e.getMessage());
							}
							try
							{
								if(strCallNumber5 != null)
								{
									if (strCallNumber5.contains("+"))
									{
										strCallNumber5=strCallNumber5.replace("+", "");
									}
									if (strCallNumber5.contains("-"))
									{
										strCallNumber5=strCallNumber5.replace("-", "");
									}
									if (strCallNumber5.startsWith("1"))
									{
										strCallNumber5 = strCallNumber5.substring(1);
									}
								}
							}
							catch (Exception e)
							{
								Log("!Failed: " + e.getMessage());
							}
							try
							{
								Log("number        =" + strNumber); 
								Log("saved number1 =" + strCallNumber1);
								Log("saved number2 =" + strCallNumber2);
								Log("saved number3 =" + strCallNumber3);
								Log("saved number4 =" + strCallNumber4);
								Log("saved number5 =" + strCallNumber5);
								// A null saved number makes equalsIgnoreCase return false. Each
								// match calls ringerAdjustment, so a number saved in two slots
								// rings twice.
								if (strNumber.equalsIgnoreCase(strCallNumber1))
								{
									Log("and it equals the set number");
									ringerAdjustment();
								}
								if (strNumber.equalsIgnoreCase(strCallNumber2))
								{
									Log("and it equals the set number");
									ringerAdjustment();
								}
								if (strNumber.equalsIgnoreCase(strCallNumber3))
								{
									Log("and it equals the set number");
									ringerAdjustment();
								}
								if (strNumber.equalsIgnoreCase(strCallNumber4))
								{
									Log("and it equals the set number");
									ringerAdjustment();
								}
								if (strNumber.equalsIgnoreCase(strCallNumber5))
								{
									Log("and it equals the set number");
									ringerAdjustment();
								}
							}
							catch (Exception e)
							{
								Log("!Failed: " + e.getMessage());
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				Log("!Failed: " + e.getMessage());
			}
		}
		else
		{
			Log("call function not enabled");
		}
	}

	/** Email the user that requested the location */
	private void sendEmailSMS(String strCarrierid, String strToEmail, String strMessage)
	{

		Log("Sending Email SMS to: " + strToEmail + " via " + strCarrierid + " Message: " + strMessage);

		try
		{
			SmsManager sm = SmsManager.getDefault();

			// A null address becomes "" so that the concatenations below do not insert the text
			// "null".
			if (strToEmail == null)
				strToEmail = "";
			
			// The reply format depends on the SIM operator name, compared without regard to case.
			// Named operators get a fixed short code, the address as the destination, or the
			// gateway number with the address prefixed; any other operator falls through to the
			// last branch.
			String simname = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimOperatorName();
			Log("simname: " + simname);

			if (simname.equalsIgnoreCase("t-mobile")) 
			{
				Log("send email back as T-Mobile");
				sm.sendTextMessage("500", null, strToEmail + "#Where's My Droid#" + strMessage, null, null);
			} 
			else if (simname.equalsIgnoreCase("verizon") || simname.equalsIgnoreCase("vzw") || simname.equalsIgnoreCase("verizon wireless")) 
			{
				Log("send email back as Verizon");
				sm.sendTextMessage(strCarrierid, null, strToEmail + " (Where's My Droid) " + strMessage, null, null);
			} 
			else if (simname.equalsIgnoreCase("sprint")) 
			{
				Log("send email back as Sprint");
				sm.sendTextMessage(strToEmail, null, "Where's My Droid\n" + strMessage, null, null);
			} 
			else if (simname.equalsIgnoreCase("virgin mobile")) 
			{
				Log("send email back as Virgin Mobile");
				sm.sendTextMessage(strCarrierid, null, strToEmail + " (Where's My Droid) " + strMessage, null, null);
			}
			else if (simname.equalsIgnoreCase("at&t")) 
			{
				Log("send email back as AT&T");
				sm.sendTextMessage("111", null, strToEmail + "(Where's My Droid)" + strMessage, null, null);
			} 
			else 
			{
				Log("unknown network.. sending alternet");
				// Default: reply to the number the message came from (strCarrierid), with the
				// address placed in front of the text so the gateway can route it.
				sm.sendTextMessage(strCarrierid, null, strToEmail + " (Where's My Droid) " + strMessage, null, null);
			}

		}
		catch (Exception e)
		{
			Log("!Failed to send: " + e.getMessage());
		}

	}
	
	/** Send SMS to requestor */
	private void sendMessage(String strLat, String strLong, String strAccuracy, String strSpeed, String strBearing, int intStatusGPS) 
	{
		Log("sendMessage");
		Log("statusGPS=" + Integer.toString(intStatusGPS));
		Log("strLat=" + strLat);
		Log("strLong=" + strLong);
		Log("strAccuracy=" + strAccuracy);
		Log("strSpeed=" + strSpeed);
		Log("strBearing=" + strBearing);
		Log("checking if from email or not");
		// An "@" anywhere in the original message means the request came through an email gateway,
		// and the reply goes back through sendEmailSMS; otherwise it goes by plain SMS to from.
		boolean remoteEmail = message.contains("@");
		if (remoteEmail) 
		{
			Log("responding to an email");
			String[] temp;

			String delimiter = " ";
			// Splits on single spaces and uses the first word that contains "@" as the address;
			// the loop returns as soon as it has answered that word.
			temp = message.split(delimiter);
			for(int i =0; i <= temp.length; i++)
			{
				boolean blnEmail = (temp[i].contains("@"));
				if (blnEmail)
				{
					String fromEmailAddress = temp[i];
					Log("fromEmailAddress=" + fromEmailAddress);
					if (temp[i].contains("(")) 
					{
						fromEmailAddress = temp[i].substring(0, temp[i].indexOf("("));
					}
					if (temp[i].contains("/")) 
					{
						fromEmailAddress = temp[i].substring(0, temp[i].indexOf("/"));
					}
					Log("fromEmailAddress=" + fromEmailAddress);

					// Status of GPS load
					if (intStatusGPS == 0) 
					{
						// Status 0 is the "starting" notice that startGPS sends before any request
						// is made.
						Log("statusGPS = 0");
						String sendto = fromEmailAddress;
						String msg = (String) getText(R.string.gps_starting);
						sendEmailSMS(from, sendto, msg);
						return;
					}
					// Successfully got GPS lat and long
					if (intStatusGPS == 1) 
					{
						Log("statusGPS = 1");
						String sendto = fromEmailAddress;
						String msg = getText(R.string.gps_current_location) + "\n";
						msg = msg + getText(R.string.gps_accuracy) + strAccuracy + " Meters" + "\n";
						msg = msg + getText(R.string.gps_lat) + strLat + "\n";
						msg = msg + getText(R.string.gps_long) + strLong + "\n";
						msg = msg + getText(R.string.gps_speed) + strSpeed + "\n";
						msg = msg + getText(R.string.gps_bearing) + strBearing;
						sendEmailSMS(from, sendto, msg);

						// Every status that carries coordinates sends up to three messages in the
						// same order: the readings, then the street address or a geocoding-failure
						// text, then the map link or a link-failure text.
						String strAddress = getAddressForLocation(strLat, strLong);
						if (strAddress != null) 
						{
							sendEmailSMS(from, sendto, strAddress);
						} 
						else 
						{
							String msgAddress = (String) getText(R.string.gps_geolookup_fail);
							sendEmailSMS(from, sendto, msgAddress);
						}

						String strGoogleMaps = mapGPS(strLat, strLong);
						if (strGoogleMaps != null) 
						{
							sendEmailSMS(from, sendto, strGoogleMaps);
						} 
						else 
						{
							String msgAddress = (String) getText(R.string.gps_google_maps_fail);
							sendEmailSMS(from, sendto, msgAddress);
						}

						return;
					} 
					else if (intStatusGPS == 2) 
					{
						Log("statusGPS = 2");
						String sendto = fromEmailAddress;
						String msg = getText(R.string.gps_part_fail) + "\n";
						msg = msg + getText(R.string.gps_accuracy) + strAccuracy + " Meters" + "\n";
						msg = msg + getText(R.string.gps_lat) + strLat + "\n";
						msg = msg + getText(R.string.gps_long) + strLong;
						sendEmailSMS(from, sendto, msg);

						String strAddress = getAddressForLocation(strLat, strLong);
						if (strAddress != null) 
						{
							sendEmailSMS(from, sendto, strAddress);
						} 
						else 
						{
							String msgAddress = (String) getText(R.string.gps_geolookup_fail);
							sendEmailSMS(from, sendto, msgAddress);
						}

						String strGoogleMaps = mapGPS(strLat, strLong);
						if (strGoogleMaps != null) 
						{
							sendEmailSMS(from, sendto, strGoogleMaps);
						} 
						else 
						{
							String msgAddress = (String) getText(R.string.gps_google_maps_fail);
							sendEmailSMS(from, sendto, msgAddress);
						}

						return;
					} 
					else if (intStatusGPS == 3) 
					{
						Log("statusGPS = 3");
						String sendto = fromEmailAddress;
						String msg = getText(R.string.gps_off_fail) + "\n";
						msg = msg + getText(R.string.gps_accuracy) + strAccuracy + " Meters" + "\n";
						msg = msg + getText(R.string.gps_lat) + strLat + "\n";
						msg = msg + getText(R.string.gps_long) + strLong;
						sendEmailSMS(from, sendto, msg);

						String strAddress = getAddressForLocation(strLat, strLong);
						if (strAddress != null) 
						{
							sendEmailSMS(from, sendto, strAddress);
						} 
						else 
						{
							String msgAddress = (String) getText(R.string.gps_geolookup_fail);
							sendEmailSMS(from, sendto, msgAddress);
						}

						String strGoogleMaps = mapGPS(strLat, strLong);
						if (strGoogleMaps != null) 
						{
							sendEmailSMS(from, sendto, strGoogleMaps);
						} 
						else 
						{
							String msgAddress = (String) getText(R.string.gps_google_maps_fail);
							sendEmailSMS(from, sendto, msgAddress);
						}

						return;
					}
					else if (intStatusGPS == 4) 
					{
						Log("statusGPS = 4");
						String sendto = fromEmailAddress;
						String msg = getText(R.string.net_off_fail) + "\n";
						msg = msg + getText(R.string.gps_accuracy) + strAccuracy + " Meters" + "\n";
						msg = msg + getText(R.string.gps_lat) + strLat + "\n";
						msg = msg + getText(R.string.gps_long) + strLong;
						sendEmailSMS(from, sendto, msg);

						String strAddress = getAddressForLocation(strLat, strLong);
						if (strAddress != null) 
						{
							sendEmailSMS(from, sendto, strAddress);
						} 
						else 
						{
							String msgAddress = (String) getText(R.string.gps_geolookup_fail);
							sendEmailSMS(from, sendto, msgAddress);
						}

						String strGoogleMaps = mapGPS(strLat, strLong);
						if (strGoogleMaps != null) 
						{
							sendEmailSMS(from, sendto, strGoogleMaps);
						} 
						else 
						{
							String msgAddress = (String) getText(R.string.gps_google_maps_fail);
							sendEmailSMS(from, sendto, msgAddress);
						}

						return;
					} 
					else 
					{
						// Any status outside 0 to 4 is handled here as total failure, and the
						// reply holds no coordinates.
						Log("statusGPS = 5");
						String sendto = fromEmailAddress;
						String msg = (String) getText(R.string.gps_total_fail);
						sendEmailSMS(from, sendto, msg);
						return;
					}

				}
			}
		} 
		else 
		{
			// Same status codes and message sequence as the email branch, sent to from with
			// sendSMS.
			Log("responding to a regular SMS");
			if (intStatusGPS == 0) 
			{
				Log("statusGPS = 0");
				String sendto = from;
				String msg = (String) getText(R.string.gps_starting);
				sendSMS(sendto, msg);
				return;
			}
			if (intStatusGPS == 1) 
			{
				Log("statusGPS = 1");
				String sendto = from;
				String msg = getText(R.string.gps_current_location) + "\n";
				msg = msg + getText(R.string.gps_accuracy) + strAccuracy + " Meters" + "\n";
				msg = msg + getText(R.string.gps_lat) + strLat + "\n";
				msg = msg + getText(R.string.gps_long) + strLong + "\n";
				msg = msg + getText(R.string.gps_speed) + strSpeed + "\n";
				msg = msg + getText(R.string.gps_bearing) + strBearing;
				sendSMS(sendto, msg);

				String strAddress = getAddressForLocation(strLat, strLong);
				if (strAddress != null) 
				{
					sendSMS(sendto, strAddress);
				} 
				else 
				{
					String msgAddress = (String) getText(R.string.gps_geolookup_fail);
					sendSMS(sendto, msgAddress);
				}

				String strGoogleMaps = mapGPS(strLat, strLong);
				if (strGoogleMaps != null) 
				{
					sendSMS(sendto, strGoogleMaps);
				} 
				else 
				{
					String msgAddress = (String) getText(R.string.gps_google_maps_fail);
					sendSMS(sendto, msgAddress);
				}

				return;
			} 
			else if (intStatusGPS == 2) 
			{
				Log("statusGPS = 2");
				String sendto = from;
				String msg = getText(R.string.gps_part_fail) + "\n";
				msg = msg + getText(R.string.gps_accuracy) + strAccuracy + " Meters" + "\n";
				msg = msg + getText(R.string.gps_lat) + strLat + "\n";
				msg = msg + getText(R.string.gps_long) + strLong;
				sendSMS(sendto, msg);

				String strAddress = getAddressForLocation(strLat, strLong);
				if (strAddress != null) 
				{
					sendSMS(sendto, strAddress);
				}
				else 
				{
					String msgAddress = (String) getText(R.string.gps_geolookup_fail);
					sendSMS(sendto, msgAddress);
				}

				String strGoogleMaps = mapGPS(strLat, strLong);
				if (strGoogleMaps != null) 
				{
					sendSMS(sendto, strGoogleMaps);
				} else 
				{
					String msgAddress = (String) getText(R.string.gps_google_maps_fail);
					sendSMS(sendto, msgAddress);
				}

				return;
			} 
			else if (intStatusGPS == 3) 
			{
				Log("statusGPS = 3");
				String sendto = from;
				String msg = getText(R.string.gps_off_fail) + "\n";
				msg = msg + getText(R.string.gps_accuracy) + strAccuracy + " Meters" + "\n";
				msg = msg + getText(R.string.gps_lat) + strLat + "\n";
				msg = msg + getText(R.string.gps_long) + strLong;
				sendSMS(sendto, msg);

				String strAddress = getAddressForLocation(strLat, strLong);
				if (strAddress != null) 
				{
					sendSMS(sendto, strAddress);
				} 
				else 
				{
					String msgAddress = (String) getText(R.string.gps_geolookup_fail);
					sendSMS(sendto, msgAddress);
				}

				String strGoogleMaps = mapGPS(strLat, strLong);
				if (strGoogleMaps != null) 
				{
					sendSMS(sendto, strGoogleMaps);
				} 
				else 
				{
					String msgAddress = (String) getText(R.string.gps_google_maps_fail);
					sendSMS(sendto, msgAddress);
				}

				return;

			}
			else if (intStatusGPS == 4) 
			{
				Log("statusGPS = 4");
				String sendto = from;
				String msg = getText(R.string.net_off_fail) + "\n";
				msg = msg + getText(R.string.gps_accuracy) + strAccuracy + " Meters" + "\n";
				msg = msg + getText(R.string.gps_lat) + strLat + "\n";
				msg = msg + getText(R.string.gps_long) + strLong;
				sendSMS(sendto, msg);

				String strAddress = getAddressForLocation(strLat, strLong);
				if (strAddress != null) 
				{
					sendSMS(sendto, strAddress);
				} 
				else 
				{
					String msgAddress = (String) getText(R.string.gps_geolookup_fail);
					sendSMS(sendto, msgAddress);
				}

				String strGoogleMaps = mapGPS(strLat, strLong);
				if (strGoogleMaps != null) 
				{
					sendSMS(sendto, strGoogleMaps);
				} 
				else 
				{
					String msgAddress = (String) getText(R.string.gps_google_maps_fail);
					sendSMS(sendto, msgAddress);
				}
				return;

			}
			else 
			{
				Log("statusGPS = 5");
				String sendto = from;
				String msg = (String) getText(R.string.gps_total_fail);
				sendSMS(sendto, msg);
				return;
			}

		}
	}

	/** Send the SMS to recipient */
	private void sendSMS(String strPhoneNumber, String strMessage)
	{
		Log("Sending SMS to: " + strPhoneNumber + " Message: " + strMessage);
		try
		{
			// No sent or delivery intents are passed, so failures inside the SMS system are not
			// reported back; only exceptions thrown by the call itself reach the catch.
			SmsManager sm = SmsManager.getDefault();
			sm.sendTextMessage(strPhoneNumber, null, strMessage, null, null);
		}
		catch (Exception e)
		{
			Log("Failed to send: " + e.getMessage());
		}
	}

	private void startGPS() 
	{
		// Order matters: the sender is told first, the providers are checked next, and only then
		// is a request made. GPS is tried first, falling back to the network when GPS is disabled
		// or the request throws.
		Log("startGPS");
		//let user know the app is starting up to get GPS.
		sendMessage(null, null, null, null, null, 0);
		try 
		{
			Log("start gps location manager");
			// If getting the manager or the provider check throws, GPS counts as disabled and the
			// flow moves on to the network check.
			gpslm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);  
			Log("GPS Location manager initiated");

			if(gpslm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				Log("GPS is enabled");
				gpsEnabled = true;
			}
			else
			{
				Log("GPS is disabled");
				gpsEnabled = false;
			}
		}
		catch(Exception e)
		{
			Log("!Failed to check gps enabled " + e.getMessage());
			Log("GPS is disabled");
			gpsEnabled = false;
		}
		try 
		{
			Log("start net location manager");
			netlm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);  
			Log("net Location manager initiated");

			if(netlm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				Log("Net is enabled");
				netEnabled = true;
			}
			else
			{
				Log("Net is disabled");
				netEnabled = false;
			}
		}
		catch(Exception e)
		{
			Log("!Failed to check net enabled " + e.getMessage());
			Log("Net is disabled");
			netEnabled = false;
		}


		//both disabled
		if((gpsEnabled == false) && (netEnabled == false))
		{
			// With both providers off, no request or timer is started, and failedBothGPSoff sends
			// status 5 and stops.
			failedBothGPSoff();
			return;
		}

		
		try 
		{
			// With GPS enabled, the listener is registered with no minimum time or distance
			// between fixes, and a 300-second timer in mode 0 hands over to failedGPS if no reply
			// is sent before it fires.
			if(gpsEnabled)
			{
				// Register the listener with the location manager to receive location updates		
				gpslm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, gpslocationListener);
				Log("Request started");

				//Timer decay, if did not get lat/long
				startTimer(300,0);
			}
			else
			{
				failedGPSoff();
				return;
			}
		} 
		catch (Exception e) 
		{
			Log("!Failed to start gps " + e.getMessage());
			// A GPS request that throws goes straight to the network fallback, and no wake lock is
			// taken on this path.
			gpsEnabled = false;
			failedGPS();
			return;
		}

		try
		{
			//WakeLock
			Log("Wake Lock");
			// The wake lock keeps the screen on dim and wakes the device while the GPS listener
			// waits, so the search can run with the screen off; stopGPS releases it.
			pm = (PowerManager) getSystemService(POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "My Tag");
			wl.acquire();
		}
		catch (Exception e)
		{
			Log("!Failed " + e.getMessage());
		}
	}

	/** Start timers to stop the service */
	private void startTimer(int Seconds, int caller) 
	{
		// Set before the timer is created, so the task always reads the mode for the request it
		// was started with.
		timerMode = caller;
		Log("Starting timer for = " + Integer.toString(Seconds));
		timer = new Timer();
		// Seconds are turned into milliseconds: 300 becomes 300000 ms, five minutes. The task runs
		// once, on the Timer's own background thread.
		timer.schedule(new ToDoTask(), Seconds * 1000);
	}

	private void stopGPS()
	{
		Log("Stopping GPS");

		// Final cleanup shared by every location path: each step is guarded on its own, so one
		// failure does not stop the others, and stopService always runs last.
		if(gpslm != null)
		{
			try 
			{
				gpslm.removeUpdates(gpslocationListener);		
			}
			catch (Exception e) 
			{
				Log("!Failed " + e.getMessage());
			}
		}

		if(netlm != null)
		{
			try 
			{
				netlm.removeUpdates(netlocationListener);		
			}
			catch (Exception e) 
			{
				Log("!Failed " + e.getMessage());
			}
		}

		if(timer != null)
		{
			try 
			{
				// Cancelling stops any pending fallback, so a late timer cannot send a second
				// reply after a fix has already been reported.
				timer.cancel();
			}
			catch (Exception e) 
			{
				Log("!Failed " + e.getMessage());
			}
		}

		try
		{
			if(wl != null)
			{
				Log("Release wake lock");
				// wl stays null when GPS was not used or the wake lock could not be created, and
				// then nothing is released.
				wl.release();
			}
		}
		catch(Exception e)
		{
			Log("!Failed to release wake lock: " + e.getMessage());
		}

		stopService();
	}

	/** Stop WMD from running */
	private void stopService()
	{
		Log("Stopping service");
		
		// "save" is a command to Log, which writes the debug flag and debug text to the
		// preferences file before the service stops.
		Log("save");
		
		// Ends this service; the location paths reach here through stopGPS, after their last reply
		// is sent.
		stopSelf();
	}

	/** Falls back to the next location source when no fix arrived in time */
	class ToDoTask extends TimerTask 
	{
		/**
		 * Runs on the Timer thread when no reply was sent in time: mode 0 moves from GPS to the
		 * network, and mode 1 moves from the network to the cached fix. Any other mode does
		 * nothing.
		 */
		public void run()
		{
			Log("OK, Timer has ended.. we not going to get the cords");
			//Done with service
			if(timerMode == 0)
			{
				failedGPS();	
			}

			else if(timerMode == 1)
			{
				failedBothGPS();
			}
		}
	}

	/** wait for a number of seconds */
	private void waitSec(long seconds)
	{
		Log("Waiting " + seconds + " seconds");
		try 
		{
			Thread.currentThread();
			// Sleeps the current thread, which is the main thread when called from onStart's
			// branches, for the given number of seconds; an interrupt ends the wait early and is
			// only logged.
			Thread.sleep(1000 * seconds);
		} 
		catch (InterruptedException e) 
		{
			Log("!Failed: " + e.getMessage());
		}
	}

	@Override
	public void onStart(Intent mIntent, int startId) 
	{
		// "load" is a command to Log that reads the debug flag and saved debug text, so debug
		// logging is on for the rest of this run.
		Log("load");
		Log("onStart");
		//called when starting the service

		//load settings
		loadSettings();

		//restarted by the system with no message to answer
		if (mIntent == null)
		{
			// A null intent carries no sender or message, so the service stops before it reads any
			// extras.
			stopService();
			return;
		}

		//Get bundle passed from SMS Receiver
		Bundle extras = mIntent.getExtras();
		// The extras are expected to hold "FROM" and "MESSAGE"; the calls below use both without a
		// null check.
		from = extras.getString("FROM");
		message = extras.getString("MESSAGE");
		Log("From: " + from + "\n" + "Message: " + message);

		//Check if we are reponding due to a received call
		if (from.equals("<call>"))
		{
			// For a call there is no message to parse, so the call log is checked and the service
			// stops.
			Log("from a call");
			callResponse();
			//Done with service
			stopService();
			return;
		}


		// Normalize the message and the attention words before comparing
		trimmessage = message.toLowerCase();
		// Example: "Where's My Phone" becomes "wheresmyphone". The three trigger words get the
		// same treatment, so spacing, case and quote marks in either the message or the settings
		// do not affect matching.
		trimmessage = trimmessage.replaceAll( " ", "" );
		trimmessage = trimmessage.replaceAll( "'", "" );
		trimmessage = trimmessage.replaceAll( "\"", "" );

		attentionString = attentionString.toLowerCase();
		attentionString = attentionString.replaceAll( " ", "" );
		attentionString = attentionString.replaceAll( "'", "" );
		attentionString = attentionString.replaceAll( "\"", "" );

		attentionGPSString = attentionGPSString.toLowerCase();
		attentionGPSString = attentionGPSString.replaceAll( " ", "" );
		attentionGPSString = attentionGPSString.replaceAll( "'", "" );
		attentionGPSString = attentionGPSString.replaceAll( "\"", "" );
		
		remoteWipeAttentionWord = remoteWipeAttentionWord.toLowerCase();
		remoteWipeAttentionWord = remoteWipeAttentionWord.replaceAll( " ", "" );
		remoteWipeAttentionWord = remoteWipeAttentionWord.replaceAll( "'", "" );
		remoteWipeAttentionWord = remoteWipeAttentionWord.replaceAll( "\"", "" );

		// Branch order decides the result: the ring word is checked before the GPS word, and both
		// before the hyphen, email and wipe branches. If one trigger word begins with another, the
		// one checked first wins.
		if (trimmessage.startsWith(attentionString))
		{
			Log("Message equals the attention string");

			ringerAdjustment();
			stopService();
			return;
		}

		else if (trimmessage.startsWith(attentionGPSString))
		{
			// startGPS leaves the service running; it is stopped later through stopGPS once a
			// reply is sent.
			Log("Message equals GPS string");
			startGPS();
			//done
			return;
		}
		else if (trimmessage.contains("-")) // Message may be from google voice
		{
			Log("Message may be to google voice number");
			// Any message containing "-" is handled here: everything up to and including the first
			// hyphen is dropped, and the rest is matched again. Because this branch comes first, a
			// wipe command with a hyphen in it never reaches the wipe checks.
			int start = trimmessage.indexOf("-");
			trimmessage = trimmessage.substring(start + 1);
			Log(trimmessage);

			if (trimmessage.startsWith(attentionString)) 
			{
				Log("Google voice message equals the attention string");

				ringerAdjustment();
				stopService();
				return;
			} 
			else if (trimmessage.startsWith(attentionGPSString))
			{
				Log("Google voice message equals GPS string");

				//Initiate GPS system
				startGPS();

				//done
				return;
			} 
			else
			{
				Log("Message from google voice did not equal anything relevant");
				//Done trying, message recieved does not equal anything
				stopService();
				return;
			}
		} 
		// Check if message came through an email gateway
		else if (trimmessage.contains("@") || from.contains("@") || trimmessage.contains("frm:")) 
		{
			Log("Message was from email");
			// Mail gateways can put headers before the body, so the trigger words are searched
			// anywhere in the text instead of only at the start.
			if (trimmessage.contains(attentionString)) 
			{
				Log("Message from email equals the attention string");

				ringerAdjustment();
				stopService();
				return;
			}

			else if (trimmessage.contains(attentionGPSString))
			{
				Log("Message from email equals GPS string");

				//Initiate GPS system
				startGPS();

				//done
				return;
			}
			else 
			{
				Log("Email did not equal anything relevant");
				//Done trying, message recieved does not equal anything
				stopService();
				return;
			}
		}
		else if (trimmessage.startsWith(remoteWipeAttentionWord))
		{
			// First wipe stage: if wipe is enabled, the flag is set and stored, and the sender is
			// asked to confirm. Nothing is erased yet.
			Log("got remote wipe stage one attention word");
			if(remoteWipeEnabled)
			{
				Log("and remote wipe is enabled");
				
				remoteWipeStageOne = true;
				
				if((remoteWipeDevice) && (remoteWipeCard))
				{
					sendSMS(from, (String) getText(R.string.remote_wipe_confirm_sms_both));
				}
				else
				{
					if(remoteWipeDevice)
					{
						sendSMS(from, (String) getText(R.string.remote_wipe_confirm_sms_device));
					}
					if(remoteWipeCard)
					{
						sendSMS(from, (String) getText(R.string.remote_wipe_confirm_sms_card));
					}
				}
				// Storing stage one lets a confirming message that arrives in a later start of the
				// service find the flag set.
				saveSettings();
				//Done with service
				stopService();
				return;	
			}
			else
			{
				Log("remote wipe is disabled");
				//Done with service
				stopService();
				return;
			}
		}
		else if(trimmessage.startsWith("confirmremotewipe"))
		{
			// Second stage: it acts only if wipe is enabled and an earlier message set stage one;
			// otherwise the service stops without a reply.
			Log("stage two attention word");
			if(remoteWipeEnabled)
			{
				Log("and remote wipe is enabled");
				if(remoteWipeStageOne)
				{
					Log("stage one has been hit already.. lets wipe it");
					
					// Stage two is set and saved before remoteWipe runs, because that method
					// checks both flags and acts only when both are set.
					remoteWipeStageTwo = true;
					
					saveSettings();
					
					remoteWipe();
					
					//Done with service
					stopService();
					return;
				}
				else
				{
					Log("but we didnt get the first stage yet");
					//Done with service
					stopService();
					return;
				}
			}
			else
			{
				Log("remote wipe is not enabled");
				//Done with service
				stopService();
				return;
			}
		}
		else if(trimmessage.equals("no"))
		{
			if(remoteWipeEnabled)
			{
				Log("remote wipe canceled");
				if(remoteWipeStageOne)
				{
					Log("we had hit stage one.. cancel");
					// An exact "no" clears both stages and tells the sender the wipe is cancelled;
					// it is ignored unless stage one is set.
					remoteWipeStageOne = false;
					remoteWipeStageTwo = false;
					saveSettings();
					sendSMS(from, (String) getText(R.string.remote_wipe_sms_cancel));
					stopService();
					return;
				}
				else
				{
					Log("remote wipe stage one was false");
					stopService();
					return;
				}
				
			}
			else
			{
				Log("we got a no but remote wipe was disabled");
				stopService();
				return;
				
			}
		}
		else 
		{
			// Every message that matches no trigger ends here, and the service stops without
			// sending a reply.
			Log("Message does NOT equal anything relevant");
			//Done trying, message recieved does not equal anything
			stopService();
			return;
		}
	}
}
