// Stand-in for the GCM client of Google Play services, which is not served: the registration id is
// made here and kept in the app's shared preferences instead of coming from Google's servers.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging 
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String REGISTRATION_ID = "registration_id";

	private final SharedPreferences preferences;

	private GoogleCloudMessaging(Context context) 
	{
		preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	public static GoogleCloudMessaging getInstance(Context context) 
	{
		// Makes a new object on every call, unlike Google Play services, which returns one shared
		// instance.
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException 
	{
		if(senderIds.length == 0 || TextUtils.isEmpty(senderIds[0]))
			throw new IOException("No sender id");
		String id = senderIds[0] + ":" + UUID.randomUUID();
		preferences.edit().putString(REGISTRATION_ID, id).commit();
		return id;
	}

	public void unregister() throws IOException 
	{
		if(!preferences.contains(REGISTRATION_ID))
			throw new IOException("Not registered");
		preferences.edit().remove(REGISTRATION_ID).commit();
	}

	public String getMessageType(Intent intent) 
	{
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
