/*
 * Registers and unregisters the device with Google Cloud Messaging on AsyncTask threads and
 * reports the result to a Unity object through UnitySendMessage. sendID and gameObjectName must be
 * set before Registrar or UnRegistrar runs. GCMIntentService also sends incoming messages to
 * gameObjectName.
 */
package com.selvevik.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GCMBind {

	
	public static String sendID;
	public static String registrationID;
	public static String gameObjectName;
	
	
	public static void Registrar(){
		
		Log.d("GCMBind", "Registrar");
		
	new AsyncTask<Void, Void, Void>(){
			
	

			@Override			
			protected Void doInBackground(Void... params) {
				
				Activity context = UnityPlayer.currentActivity;
				String msg = "";
				String error = "";
				// Tries up to three times and stops at the first non-empty registration ID; error
				// keeps only the latest exception message.
				for(int i = 0 ;  i <3 ; i++)
				{
					try {
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
						Log.v("GCMBind", "sendID"+ sendID);				
						msg = gcm.register(sendID);
					} catch (Throwable  e) {
						Log.d("GCMBind", "Push register is failed" +e.getMessage());
						error = e.getMessage();
						
					}
					if(!msg.equals("")){
						Log.d("GCMBind", "Found RegistrationID : " + msg);	
						break;
					}
				}
				
				// After three failures msg is still empty, and Unity gets the last error text,
				// which may be null.
				if(TextUtils.isEmpty(msg))
				{
					Log.v("GCMBind", "remoteRegistrationDidFail" + error);
					
					UnityPlayer.UnitySendMessage(gameObjectName, "remoteRegistrationDidFail", error);
				}else{
					Log.v("GCMBind", "remoteRegistrationDidSucceed"  );
					UnityPlayer.UnitySendMessage(gameObjectName, "remoteRegistrationDidSucceed", msg);
				}
				
				
							
						
				return null;
			}
	
        }.execute();		
	}

	public static void UnRegistrar() throws IOException{
		Log.d("GCMBind", "UnRegistrar");
		
		
		new AsyncTask<Void, Void, Void>() {
			@Override 			
			protected Void doInBackground(Void... params) {
				Activity context = UnityPlayer.currentActivity;
			    
			    
		    	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
				// Only success is sent to Unity; an IOException is just logged, so Unity gets no
				// failure message.
				try {
					gcm.unregister();
					UnityPlayer.UnitySendMessage(gameObjectName, "remoteUnRegistrationDidSucceed", "Unregistered");
				} catch (IOException e) {
					
					Log.d("GCMBind", "Push unregister is failed");
				} 		
		    			    				    	 
			
				return null;
			}

		}.execute();
		
	}

	

	
}
