// Stand-in for Unity's player, which is not served: it holds the current activity and writes each
// message sent to the game to the Android log (tag "Unity").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer 
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) 
	{
		// Unlike Unity, no game script is called; only this log line is written.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
