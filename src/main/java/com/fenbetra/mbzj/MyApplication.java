/*
 * Android Application that stores itself in a static field for getApplication and sets up
 * HelpShiftHelper once when the process starts.
 */
package com.fenbetra.mbzj;

import android.app.Application;

import com.fenbetra.mbzj.sdks.HelpShiftHelper;

public class MyApplication extends Application 
{
	private static MyApplication mApp = null;
	@Override
	public void onCreate() 
	{
		super.onCreate();
		System.out.println("MyApplication oncreate");
		mApp = this;
		HelpShiftHelper.doInit(this);
	}

	@Override
	public void onTerminate() 
	{
		super.onTerminate();
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getApplication()
	{
		return mApp;
	}
}
