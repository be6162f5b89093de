/*
 * A runnable walkthrough that prints instead of asserting. It starts the stub activity first,
 * since trims need one for a reading, then traces memory and triggers a trim. Next it registers
 * for push, delivers one push through the receiver and service, prints the notification and
 * unregisters. The system properties sender and message supply the sender id and the push text,
 * and both are empty by default.
 */
package com.selvevik.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.selvevik.bitmangoext.MemoryListener;
import com.selvevik.bitmangoext.NativeInterfaceApplication;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The project's start (see README): plays the game's Unity scripts, and GCM's push, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class GameExample 
{
	@Test
	public void play() throws Exception 
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupActivity(UnityPlayerActivity.class);
		NativeInterfaceApplication app = (NativeInterfaceApplication)RuntimeEnvironment.getApplication();
		app.SetListener(new MemoryListener() 
		{
			public void onLowMemory() { System.out.println("listener: onLowMemory()"); }
			public void onTrimMemory(int level, String pss) { System.out.println("listener: onTrimMemory(" + level + ", " + pss + ")"); }
		});
		app.StartTraceMemory();
		// This is a fixed wait, not a poll, so the printed PSS may still be -1.
		Thread.sleep(1000);
		System.out.println("GetCurrentPSS: " + app.GetCurrentPSS() + " MB");
		app.onTrimMemory(app.TRIM_MEMORY_RUNNING_LOW);

		// With an empty sender, the stub's register fails with "No sender id".
		GCMBind.sendID = System.getProperty("sender", "");
		GCMBind.gameObjectName = "PushReceiver";
		GCMBind.Registrar();

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		app.sendOrderedBroadcast(push.putExtra("message", System.getProperty("message", "")), null);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(shadowOf(app).getNextStartedService());
		ShadowNotification notification = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0));
		System.out.println("notification: " + notification.getContentTitle() + " / " + notification.getContentText());

		// After a failed registration, the stub's unregister throws and nothing is reported to the
		// game.
		GCMBind.UnRegistrar();
	}
}
