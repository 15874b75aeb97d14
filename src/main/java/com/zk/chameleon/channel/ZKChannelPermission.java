package com.zk.chameleon.channel;

import android.app.Activity;

import com.zk.chameleon.permission.ZKPermissionManager;

public class ZKChannelPermission {

	public interface CallBackTask {
		/** code: how many permissions were asked for, 0 when all were granted already. */
		void doTask(int code);
	}

	/** Asks for the manifest's dangerous permissions that are not granted. */
	public static void requestPermission(Activity activity, CallBackTask task, String scene) {
		// The scene label is handed on unchanged, and the task receives the count described above.
		ZKPermissionManager.getSingleInstance().createPermission(scene, activity, task);
	}
}
