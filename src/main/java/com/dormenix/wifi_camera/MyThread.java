/*
 * Thread that holds its PlayerActivity only through a WeakReference; run checks that the reference
 * field is set and reads the activity from it.
 */
package com.dormenix.wifi_camera;

import java.lang.ref.WeakReference;

public class MyThread extends Thread
{
	WeakReference<PlayerActivity> mThreadActivityRef;
	public MyThread(PlayerActivity activity)
	{
		//传入Activity对象的弱引用给mThreadActivityRef
		mThreadActivityRef = new WeakReference<PlayerActivity>(activity);
	}
	@Override
	public void run()
	{
		super.run();
		if(mThreadActivityRef == null)
			return;
		mThreadActivityRef.get();
	}
}
