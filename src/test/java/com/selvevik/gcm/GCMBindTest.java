/*
 * Robolectric tests of GCMBind and of the push path from broadcast to tray. Messages to the game
 * are read back from the "Unity" log tag, where the stub UnityPlayer writes them as
 * object.method(message). deliver runs a push through GCMBroadcastReceiver and GCMIntentService,
 * checking the wake lock on the way. It returns the notification posted with id 0.
 */
package com.selvevik.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMBindTest 
{
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() 
	{
		// AsyncTask work runs on the calling thread, so registration results are logged before the
		// assertions run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupActivity(UnityPlayerActivity.class);
		GCMBind.gameObjectName = "Push";
	}

	List<ShadowLog.LogItem> unity() 
	{
		return ShadowLog.getLogsForTag("Unity");
	}

	@Test
	public void registerReportsTheIdOrTheLastOfThreeFailures() 
	{
		GCMBind.sendID = "1234";
		GCMBind.Registrar();
		GCMBind.sendID = "";
		GCMBind.Registrar();
		assertEquals(2, unity().size());
		// The stub's id is the sender id, a colon and a random UUID.
		assertTrue(unity().get(0).msg.matches("Push\\.remoteRegistrationDidSucceed\\(1234:.+\\)"));
		assertEquals("Push.remoteRegistrationDidFail(No sender id)", unity().get(1).msg);
		// The test expects three failed attempts to be logged but only the last one to be sent to
		// the game.
		assertEquals(3, ShadowLog.getLogsForTag("GCMBind").stream().filter(l -> l.msg.startsWith("Push register is failed")).count());
	}

	@Test
	public void unregisterReportsOnlySuccess() throws Exception 
	{
		// Nothing is registered yet, so the stub's unregister throws, and the test expects nothing
		// to be sent to the game.
		GCMBind.UnRegistrar();
		GCMBind.sendID = "1234";
		GCMBind.Registrar();
		GCMBind.UnRegistrar();
		assertEquals(2, unity().size());
		assertEquals("Push.remoteUnRegistrationDidSucceed(Unregistered)", unity().get(1).msg);
	}

	Notification deliver(Intent push) 
	{
		app.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()), null);
		// Runs the receiver's onReceive, which starts the service and takes the wake lock.
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// Robolectric only records started services, so the test builds GCMIntentService and feeds
		// it the recorded intent.
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(shadowOf(app).getNextStartedService());
		// The lock must be gone once the service returns.
		assertFalse(wakeLock.isHeld());
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
	}

	@Test
	public void pushReachesUnityAndTheTray() throws Exception 
	{
		Notification notification = deliver(new Intent().putExtra("message", "Hello").putExtra("score", "7"));
		String sent = unity().get(0).msg;
		// Strips the call wrapper, leaving the JSON built from the push extras.
		JSONObject data = new JSONObject(sent.replaceFirst("^Push\\.remoteNotificationWasReceived\\((.*)\\)$", "$1"));
		assertEquals("Hello", data.getString("message"));
		assertEquals("7", data.getString("score"));
		assertEquals("Game", shadowOf(notification).getContentTitle());
		assertEquals("Hello", shadowOf(notification).getContentText());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void otherMessageTypesSendAndShowNothing() 
	{
		// The stub's getMessageType returns this type instead of "gcm", and the test expects no
		// tray entry (null) and no message to the game.
		assertEquals(null, deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("message", "Hello")));
		assertEquals(0, unity().size());
	}
}
