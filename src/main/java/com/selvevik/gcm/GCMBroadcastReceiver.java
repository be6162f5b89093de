/*
 * Hands each incoming GCM push to GCMIntentService under a wake lock that is held until the
 * service finishes.
 */
package com.selvevik.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// GCMIntentService releases the wake lock through completeWakefulIntent.
		ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
	}
}
