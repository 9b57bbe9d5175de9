package com.meltatec.tdapp1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * The host's part that Robolectric leaves to the caller: the app's own threads post back with
 * runOnUiThread, so they are waited for and the main looper idled until all is quiet.
 */
public class AppRunner {

	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (appIsWorking() && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appIsWorking() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			String name = thread.getName();
			if (name.startsWith("Thread-") || name.startsWith("pool-") && thread.getState() != Thread.State.WAITING) {
				return true;
			}
		}
		return false;
	}
}
