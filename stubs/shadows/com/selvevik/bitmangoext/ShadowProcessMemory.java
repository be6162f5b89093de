// Stand-in for the device's memory reading, a Robolectric shadow: Robolectric's own returns null from
// getProcessMemoryInfo, so this one reports the JVM's used heap as each process's PSS, in kB.
package com.selvevik.bitmangoext;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager 
{
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) 
	{
		Runtime runtime = Runtime.getRuntime();
		Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
		for(int i = 0; i < pids.length; i++)
		{
			result[i] = new Debug.MemoryInfo();
			// Only dalvikPss is filled, and every pid gets the same heap figure rather than its
			// own.
			result[i].dalvikPss = (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024);
		}
		return result;
	}
}
