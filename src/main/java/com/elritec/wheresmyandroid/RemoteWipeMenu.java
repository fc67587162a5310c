package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Remote Wipe settings settings allow the user to enable remote wipe if they are ready for that.
 * As well as the appropriate options around it.
 */
public class RemoteWipeMenu extends Activity{
	
	/**
	 * Internal variables
	 *
	 * Handles all the interactions internally.
	 * Widgets for the XML layout.
	 */
	private static final String PREF_FILE_NAME = "PrefFile";
	/**
	 * Stays false until Log("load") reads the saved value, so messages before that are not kept.
	 */
	private Boolean enableDebug = false;
	private String strDebug = "";
	private Boolean remoteWipeEnabled, remoteWipeDevice, remoteWipeCard, remoteWipeStageOne, remoteWipeStageTwo;
	TextView remoteWipeAttentionWordTextEdit;
	RadioButton remoteWipeRadDevice, remoteWipeRadCard, remoteWipeRadBoth;
	CheckBox remoteWipeCheckBoxEnabled;
	private String remoteWipeAttentionWord;

	/**
     * Writes messages to a log and adds them to the debug string
     *
     * @param message Message to add to the log and add to the debug String
     */
    private void Log(String message){
    	 Log.d((String) getText(R.string.app_name), "RemoteWipeMenu: "+message);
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
           strDebug = strDebug+"RemoteWipeMenu: "+message+"\n";
       }
    }
       /**
         * loadSettings - Loads the settings and preferences specific to this class.
         */
        private void loadSettings() {
        	Log("loadSettings");
        	//values for the saved prefs
                SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);     
                //for remote wipe
                remoteWipeEnabled	= settings.getBoolean("remote_wipe_enabled", false);
                // Without a saved word the default comes from the string resources.
                remoteWipeAttentionWord	= settings.getString("remote_wipe_attention_word", (String) getText(R.string.default_attention_word_remote_wipe));
                remoteWipeStageOne = settings.getBoolean("remote_wipe_stage_one", false);
                remoteWipeStageTwo = settings.getBoolean("remote_wipe_stage_two", false);
                remoteWipeDevice = settings.getBoolean("remote_wipe_device", false);
                remoteWipeCard = settings.getBoolean("remote_wipe_card", false);       
        }
            /**
    	    * This saves all of the settings changed in the application.
    	    Always sets remoteWipe options before calling save below
    	    */
    	  private void saveSettings(){
    		  // Copies the widget state into the fields first, because only the fields are written
    		  // below.
    		  remoteWipeEnabled = remoteWipeCheckBoxEnabled.isChecked();
        		remoteWipeAttentionWord = remoteWipeAttentionWordTextEdit.getText().toString();
        		  remoteWipeDevice = remoteWipeRadDevice.isChecked();
        		  remoteWipeCard = remoteWipeRadCard.isChecked();

        		  //if "both" is checked, wipe both of them
        		  if(remoteWipeRadBoth.isChecked()){
        			  remoteWipeDevice = true;
            		  remoteWipeCard = true;
        		  }

    		  Log("saveSettings");
    		        try {
    		          SharedPreferences settings =
    		             getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
    		          SharedPreferences.Editor editor = settings.edit();    		          
    		          //Enable the remote wipe
    		          editor.putBoolean("remote_wipe_enabled", remoteWipeEnabled);
    		          editor.putString("remote_wipe_attention_word", remoteWipeAttentionWord);
    		          // The stage flags have no widget on this screen; they are written back
    		          // unchanged from what loadSettings read.
    		          editor.putBoolean("remote_wipe_stage_one", remoteWipeStageOne);
                          editor.putBoolean("remote_wipe_stage_two", remoteWipeStageTwo);
                          editor.putBoolean("remote_wipe_device", remoteWipeDevice);
                          editor.putBoolean("remote_wipe_card", remoteWipeCard);
    		          // Commit edits.
    		          editor.commit();
    		        } catch (Exception e) {
    		           Log("!Failed to save settings: " + e.getMessage());
    		        }

    	  }
    	  
    	  /**
    	    * This sets all of the settings for those which are saved in SharePrefs.
    	    */
    	  private void setSettings(){
    		  Log("setSettings");  		  
    		  //register the settings that the main activity changes
    			try{   				  			
    		 			 //Set the checkbox to reflect the saved value
    			 			 remoteWipeCheckBoxEnabled.setChecked(remoteWipeEnabled);    		 			     		 			    
    				    remoteWipeAttentionWordTextEdit.setText(remoteWipeAttentionWord);

    				    // The wipe-target radios can only be changed while remote wipe is enabled;
    				    // the checkbox listener keeps this in step afterwards.
    				    remoteWipeRadDevice.setEnabled(remoteWipeCheckBoxEnabled.isChecked());
    		   		remoteWipeRadCard.setEnabled(remoteWipeCheckBoxEnabled.isChecked());
    		   		remoteWipeRadBoth.setEnabled(remoteWipeCheckBoxEnabled.isChecked());
    				    //set each radio button individually
    				    remoteWipeRadDevice.setChecked(remoteWipeDevice);
    				    remoteWipeRadCard.setChecked(remoteWipeCard);
    				    //if both are true, just show the one radio option
    				    if(remoteWipeDevice && remoteWipeCard){
    			    		   remoteWipeRadDevice.setChecked(false);
    			    		   remoteWipeRadCard.setChecked(false);
    			    		   remoteWipeRadBoth.setChecked(true);
    			    	   }
    				    //no options are checked
    				    else if ( !remoteWipeDevice && !remoteWipeCard){
    				    		//just check both
    				    	  remoteWipeRadDevice.setChecked(false);
    			    		   remoteWipeRadCard.setChecked(false);
    			    		   remoteWipeRadBoth.setChecked(true);   				    	
    				    }
    		   	   			   
    		  }
    		  catch(Exception e){
    				Log("!Error setting loaded Settings: "+ e.getMessage());
    			}
    		
    	  }
    	  
    	  protected void onCreate(Bundle savedInstanceState) {
    	        super.onCreate(savedInstanceState);
    	        // Must be the first Log call: it reads enable_debug and the saved debug string, so
    	        // later messages are only appended when debugging was enabled.
    	        Log("load");
    	        Log("onCreate");
    	        //call to enable the xml file layout
    	        setContentView(R.layout.remote_wipe_menu);
    	        
    	        loadSettings();

    			    			//the widgets to be updated
    			    	remoteWipeCheckBoxEnabled =(CheckBox) findViewById(R.id.remote_wipe_enable);
    			        remoteWipeAttentionWordTextEdit = (TextView) findViewById(R.id.remote_wipe_attention_word_text);
                                  remoteWipeRadDevice = (RadioButton) findViewById(R.id.remote_wipe_rad_device);
                                  remoteWipeRadCard = (RadioButton) findViewById(R.id.remote_wipe_rad_card);
                                  remoteWipeRadBoth = (RadioButton) findViewById(R.id.remote_wipe_rad_both);
                                  
                                  //setting the preferences for the screen
                                  setSettings();
    			        
    			        //used to disable and enable the rad buttons
    			        ((CheckBox)findViewById(R.id.remote_wipe_enable)).setOnClickListener( new View.OnClickListener() {
    			        	public void onClick( View v ){
    			        		Log("enable checkbox");
    			        		// Runs after the click has toggled the checkbox, so isChecked
    			        		// gives the new state.
    			        		remoteWipeRadDevice.setEnabled(remoteWipeCheckBoxEnabled.isChecked());
                                                  remoteWipeRadCard.setEnabled(remoteWipeCheckBoxEnabled.isChecked());
                                                  remoteWipeRadBoth.setEnabled(remoteWipeCheckBoxEnabled.isChecked());
    			        		}
    			        	});
    			        
    			        //button to open the security settings
    			        final Button deviceAdminButton = (Button) findViewById(R.id.remote_wipe_device_admin_button);
    			        deviceAdminButton.setOnClickListener(new View.OnClickListener()  {
    			            public void onClick(View v) {
    			              Log("deviceAdminButton");
    			              // Opens the system security settings, where device administrator
    			              // rights are granted.
    			              Intent myIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
    							startActivity(myIntent);
    			            }
    			          });
    			  	
    			          //save and cancel buttons
    			          final Button saveButton = (Button) findViewById(R.id.remote_wipe_save_button);
    			          saveButton.setOnClickListener(new View.OnClickListener()  {
    			            public void onClick(View v) {
    			              Log("saveButton");
    				          //Call the save settings dialog
    			              saveSettings();
    			              //finish the activity now
    			              finish();
    			            }
    			          });
    			          //save and cancel buttons
    			          final Button cancelButton = (Button) findViewById(R.id.remote_wipe_cancel_button);
    			          cancelButton.setOnClickListener(new View.OnClickListener()  {
    			            public void onClick(View v) {
    			              Log("cancelButton");
    				          //finish the activity without saving
    			              finish();
    			            }
    			          });   

    	    }
    	    
    	    protected void onDestroy() {
    	        super.onDestroy();
    	        Log("onDestroy");
    	        // Comes after the "onDestroy" message so that line is included in the debug string
    	        // written to preferences.
    	        Log("save");
    	    }
    	    
    	    protected void onResume() {
    	        super.onResume();
    	        Log("onResume");
    	        // Keeps the soft keyboard hidden each time the screen comes back, even though the
    	        // attention word field can take focus.
    	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	    }
    	    
    }
