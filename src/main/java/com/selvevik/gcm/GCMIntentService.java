/*
 * Handles incoming GCM intents on the IntentService worker thread. For ordinary data messages it
 * converts every intent extra into a JSON string, sends it to the Unity object named by
 * GCMBind.gameObjectName, and then posts a notification showing the "message" extra. Every intent,
 * of any type, is handed to GCMBroadcastReceiver.completeWakefulIntent at the end.
 */
package com.selvevik.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService 
{
	
	public GCMIntentService()
	{
		// The string names the service's worker thread.
		super("GCM");
	}
	
	  private static void generateNotification(Context context, String message) {

			
		  Log.d("GCMBind","package name = " +context.getPackageName());
			// getIdentifier returns 0 when no drawable called icon_noti exists, and the code then
			// falls back to the application icon.
			int icon = context.getResources().getIdentifier("icon_noti", "drawable",context.getPackageName());
			if(icon == 0)
			{
				icon = context.getApplicationInfo().icon;
			}
			Log.d("GCMBind","icon:" +icon);
		   		    	 		    			    				    	 
		    	        
		  
       long when = System.currentTimeMillis();
			      NotificationManager mNotificationManager = (NotificationManager) 
			      			context.getSystemService(Context.NOTIFICATION_SERVICE);
			      Notification notification = new Notification(icon, message, when);

			      String pktName = context.getPackageName();
			      Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(pktName); 
	            	    	
			      // Tapping the notification brings back the existing launcher activity and clears
			      // the activities above it, so no second copy is opened.
			      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			      PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			      ApplicationInfo applicationInfo = null;
				PackageManager pm = context.getPackageManager();
				try {
				applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {

				}
				// If the package lookup fails, the title falls back to "(unknown)".
				final String applicationName = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "(unknown)");
				notification.setLatestEventInfo(context, applicationName, message, intent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

			      //Use defaults for sound and vibrate
				notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				// The fixed id 0 makes each new message replace the previous notification instead
				// of adding another.
				mNotificationManager.notify(0, notification);
			      
			      
	  }
	
	private JSONObject toJson(Bundle bundle)
	{
		JSONObject json = new JSONObject();
				
		// Each extra is copied under its own key; a value that JSONObject rejects is skipped, and
		// the other keys are still kept.
		for(String key : bundle.keySet())
		{
			try 
			{
				json.put(key, bundle.get(key));
			} 
			catch (JSONException e) 
			{
			}
		}
				
		return json;
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Log.d("GcmIntentService","onHandleIntent" + intent.getStringExtra("message"));
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		Log.d("GcmIntentService", "messageType="+messageType);
		
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
        {
        	String data = this.toJson(intent.getExtras()).toString();
        	// UnitySendMessage is native and throws UnsatisfiedLinkError when the Unity library is
        	// not loaded; the finally block still posts the notification.
        	try
        	{
        		UnityPlayer.UnitySendMessage(GCMBind.gameObjectName, "remoteNotificationWasReceived", data);
        	}
        	catch(UnsatisfiedLinkError error)
        	{
        		Log.d("GCMBind","UnsatisfiedLinkError");
        	}
        	finally
            {
        		generateNotification(this, intent.getStringExtra("message"));
            }	    	
	    }
       
	    // This runs for every message type, including types that were not forwarded.
	    GCMBroadcastReceiver.completeWakefulIntent(intent);		
	}
	
}
