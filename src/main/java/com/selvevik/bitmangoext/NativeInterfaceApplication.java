/*
 * Samples this process's total PSS in megabytes and forwards the system's memory callbacks to a
 * registered MemoryListener. StartTraceMemory starts one background thread that refreshes the
 * volatile pss field every second, and GetCurrentPSS returns the latest sample to any caller.
 * onTrimMemory takes a fresh sample before notifying the listener. Sampling needs
 * UnityPlayer.currentActivity; without it the value is -1.
 */
package com.selvevik.bitmangoext;

import android.app.ActivityManager;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Debug;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

public class NativeInterfaceApplication extends Application 
{
	MemoryListener listener;
	Thread memoryTracer;
	
	/**
	 * -1 means no sample has been taken yet or the last sample found no activity; volatile lets
	 * other threads see the tracer thread's writes.
	 */
	volatile long pss = -1; 
	
	public long GetCurrentPSS()
	{
		return pss;
	}
	
	boolean sharedPreferenceCracked = false;
	
	long GetPSS()
	{
		long result = -1;
		
		if(UnityPlayer.currentActivity != null) {
			ActivityManager mgr = (ActivityManager)UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.ACTIVITY_SERVICE);

			if(mgr != null)
			{
				Debug.MemoryInfo[] memInfo = mgr.getProcessMemoryInfo(new int []{ android.os.Process.myPid() });
				if(memInfo.length > 0)
				{
					// getTotalPss reports kilobytes, so 204800 KB / 1024 gives 200; integer
					// division drops the remainder.
					result = memInfo[0].getTotalPss() / 1024;
				}
			}
		}
		return result;
	}
	
	public void SetListener(MemoryListener newListener)
	{
		listener = newListener;
	}
	
	public void StartTraceMemory()
	{
		// Only one tracer thread is ever created; later calls only log.
		if(memoryTracer != null)
		{
			Log.d("MemoryTracer", "MemoryTracer aleady running.");
		}
		else
		{
			memoryTracer = new Thread(new Runnable()
			{
				
				@Override
				public void run() 
				{
					// The loop has no exit; an interrupt is caught and logged, and sampling
					// continues.
					while(true)
					{
						try 
						{
							pss = GetPSS();
							Thread.sleep(1000);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
						
					}
				}
			});
			
			memoryTracer.start();
		}
	}
	
	public void onCreate()
	{
		Log.e("NativeInterface", "NativeInterfaceApplication onCreate Called");
		
        try {
            // Failures here are logged or swallowed so that onCreate still reaches super.onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            Log.e("NativeInterface", "android.os.AsyncTask not exist.");
        } catch (Throwable e) {}

        // Touch AsyncTask on the main thread so it is initialized there
        new AsyncTask<Void, Void, Set<String>>() {
            @Override
            protected Set<String> doInBackground(Void... v) {
                return new HashSet<String>();
            }

            @Override
            protected void onPostExecute(Set<String> v) {}
        };
		
		super.onCreate();
		
	}
	
	@Override
	public void onLowMemory()
	{
		if(listener != null)
			listener.onLowMemory();
		
		super.onLowMemory();
	}
	
	 @Override
	 public void onTrimMemory (int level)
	 {
		 if(listener != null)
		 {
			 pss = GetPSS();

			 // The listener is skipped when sampling failed (-1) or gave 0, and it receives the
			 // size as a decimal string.
			 if(pss > 0)
				 listener.onTrimMemory(level, Long.toString(pss));
		 }
		 
		 super.onTrimMemory(level);
	 }
	
}
