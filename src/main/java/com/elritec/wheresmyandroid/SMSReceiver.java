package com.elritec.wheresmyandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * This class receives incoming text messages and passes the sender and the
 * message body on to the Responding service.
 */
public class SMSReceiver extends BroadcastReceiver
 {
    @Override
    public void onReceive( Context context, Intent intent )
        {  
        String strMessage = "";
        String strFrom = "";
      //---get the SMS message passed in---
      Bundle bundle = intent.getExtras();        
      SmsMessage[] msgs = null;
      if ( bundle != null )
      {
         //---retrieve the SMS message received---
         Object[] pdus = ( Object[] ) bundle.get( "pdus" );
         // A long text arrives as several PDUs. The bodies are joined in order, and the sender
         // from the last PDU is used. With no extras, nothing is started.
         msgs = new SmsMessage[ pdus.length ];
         for ( int i = 0; i < msgs.length; i++ )
         {
            msgs[ i ] = SmsMessage.createFromPdu( ( byte[] ) pdus[ i ] );     
            strFrom = msgs[ i ].getOriginatingAddress();                  
            strMessage += msgs[ i ].getMessageBody().toString();
      }
         // Call the intent with the from and message
         Intent i = new Intent( context, Responding.class);
         //add the bundle extras on
         Bundle mExtras = new Bundle();
         mExtras.putString("FROM",strFrom);
         mExtras.putString("MESSAGE",strMessage);
         i.putExtras( mExtras );          
         // Starts the Responding service for every message received, whatever its content.
         context.startService( i );
   }
}
    
}
