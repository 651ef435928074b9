package com.calranor.crosspromotion;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Vector;

/**
 * Common state of the cross-promotion components: the game's context, its package name, a launch
 * counter and the game's data tracking listener.
 */
public abstract class NewsManagerBase {
	protected Context context;
	protected String packageName;
	protected int m_counter;
	protected DataTrackeringListener dataTrackingListener;

	protected NewsManagerBase(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	// Called when a download started by fetchNewsFromServer ends.
	abstract void downloadingCompleted(boolean isSuccess, Vector<Integer> vecAdsID);

	abstract void fetchNewsFromServer();

	// True unless the device reports that it is low on memory.
	boolean isMemoryCriteriaSatisfied(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return !memoryInfo.lowMemory;
	}

	public DataTrackeringListener getDataTrackingListener() {
		return dataTrackingListener;
	}

	public void setDataTrackingListener(DataTrackeringListener aListener) {
		this.dataTrackingListener = aListener;
	}
}
