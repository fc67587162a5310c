/*
 * Starts the Responding service for every broadcast received, tagging the start intent with a FROM
 * extra of "<call>" rather than anything taken from the incoming intent.
 */
package com.elritec.wheresmyandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent myService = new Intent(context, Responding.class);
		
		Bundle extras = new Bundle();
		extras.putString("FROM", "<call>");
		myService.putExtras(extras);

		context.startService(myService);
	}

}
