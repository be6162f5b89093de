/*
 * Robolectric tests of NativeInterfaceApplication, which Robolectric builds from the manifest.
 * setUp starts the stub Unity activity so UnityPlayer.currentActivity is set, then installs a
 * listener that records every callback in calls. The tests expect one tracer thread that reads PSS
 * in megabytes. They also expect trims to reach the listener only while an activity exists.
 */
package com.selvevik.bitmangoext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceApplicationTest 
{
	NativeInterfaceApplication app;
	/**
	 * Holds the callbacks in arrival order, as "low" or "level:pss".
	 */
	List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() 
	{
		app = (NativeInterfaceApplication)RuntimeEnvironment.getApplication();
		// The stub activity's onCreate sets UnityPlayer.currentActivity, which the trim test later
		// clears.
		Robolectric.setupActivity(UnityPlayerActivity.class);
		app.SetListener(new MemoryListener() 
		{
			public void onLowMemory() { calls.add("low"); }
			public void onTrimMemory(int level, String pss) { calls.add(level + ":" + pss); }
		});
	}

	@Test
	public void androidCreatesTheApplicationOfTheManifest() 
	{
		assertEquals("NativeInterfaceApplication onCreate Called", ShadowLog.getLogsForTag("NativeInterface").get(0).msg);
	}

	@Test
	public void tracingReadsThePssInMegabytesOnOneThread() throws Exception 
	{
		assertEquals(-1, app.GetCurrentPSS());
		app.StartTraceMemory();
		Thread tracer = app.memoryTracer;
		app.StartTraceMemory();
		assertSame(tracer, app.memoryTracer);
		assertEquals("MemoryTracer aleady running.", ShadowLog.getLogsForTag("MemoryTracer").get(0).msg);
		// Polls up to 100 times 20 ms, two seconds in all, for the tracer's first reading.
		for(int i = 0; i < 100 && app.GetCurrentPSS() == -1; i++)
			Thread.sleep(20);
		// The shadow reports used heap in kB, so in MB it stays within the JVM maximum: for a 4
		// GiB heap, at most 4096.
		long maxMegabytes = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		assertTrue(app.GetCurrentPSS() > 0 && app.GetCurrentPSS() <= maxMegabytes);
	}

	@Test
	public void listenerHearsLowAndTrimMemoryButNoTrimWithoutAReading() 
	{
		app.onLowMemory();
		app.onTrimMemory(15);
		assertEquals("15:" + app.GetCurrentPSS(), calls.get(1));
		// With no activity the test expects no reading: PSS falls back to -1 and the listener is
		// skipped.
		UnityPlayer.currentActivity = null;
		app.onTrimMemory(60);
		assertEquals(-1, app.GetCurrentPSS());
		assertEquals(2, calls.size());
		assertEquals("low", calls.get(0));
	}
}
