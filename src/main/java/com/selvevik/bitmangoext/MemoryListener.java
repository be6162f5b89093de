/*
 * Receives low-memory and trim warnings; trims carry their level and a PSS reading as text.
 */
package com.selvevik.bitmangoext;

/**
 * Implemented by the game's Unity scripts and handed in through
 * NativeInterfaceApplication.SetListener.
 */
public interface MemoryListener 
{
	void onLowMemory();
	
	void onTrimMemory(int level, String pss);
}
