package com.meltatec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.utils.UrlAndConstDataOld;
import com.meltatec.tdapp1.ChoiceBrandActivity;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's part that Robolectric leaves to the caller. Robolectric only records the activities
 * the app starts: these are taken in turn and built. The app's own threads post back with
 * runOnUiThread, so they are waited for and the main looper idled until all is quiet.
 */
public class AppRunner {

	/**
	 * Forgets the database singleton and the files folder of an earlier test in this sandbox.
	 */
	public static void reset() throws Exception {
		// Found by name, so renaming the field in DatabaseManager breaks this.
		Field instance = DatabaseManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// A static singleton outlives a test in the same class loader, so it is cleared here.
		instance.set(null, null);
		UrlAndConstDataOld.AppFilesDir = null;
	}

	/**
	 * Starts the launcher activity as the program starts, then every activity it starts in turn;
	 * returns the screen that is left waiting for the user.
	 */
	public static Activity launch() throws Exception {
		// setup takes the activity through create, start and resume up to visible, as a real
		// launch does.
		Activity launcher = Robolectric.buildActivity(ChoiceBrandActivity.class).setup().get();
		// Lets the launcher's own threads finish before the activities it started are followed.
		settle();
		return follow(launcher);
	}

	/**
	 * Builds each activity that has been started, until none is left; returns the last one built,
	 * or the given one when nothing was started. Intents for other apps are passed over.
	 */
	public static Activity follow(Activity current) throws Exception {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// With no component, the intent belongs to another app.
			if (next.getComponent() == null) {
				continue;
			}
			// Looked up by class name, so a started activity must be part of this build.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// Built with its own intent so that it sees its extras.
			current = Robolectric.buildActivity(type, next).setup().get();
			settle();
		}
		return current;
	}

	/**
	 * Builds each service the app has started and hands it its intent, as the platform does.
	 */
	public static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			// Only a service declared in the manifest resolves here.
			ResolveInfo service = app.getPackageManager().resolveService(next, 0);
			Class<? extends Service> type = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
			// No flags and start id 1, as for a first start.
			Robolectric.buildService(type, next).create().startCommand(0, 1);
		}
	}

	/** The activity shown in the tab with this id. */
	public static Activity tabChild(TabActivity tabs, String tabId) {
		// The shadow of the tab's manager has to be a HostLocalActivityManager.
		return ((HostLocalActivityManager) Shadow.extract(tabs.getLocalActivityManager())).getChild(tabId);
	}

	public static void settle() throws InterruptedException {
		// Gives up after 20 seconds, so a thread that never ends cannot hang the test.
		long end = System.currentTimeMillis() + 20000;
		do {
			// Runs what is already posted. Threads may post more, so the loop repeats.
			shadowOf(Looper.getMainLooper()).idle();
			// Gives the app's threads time to run between passes.
			Thread.sleep(20);
		} while (appIsWorking() && System.currentTimeMillis() < end);
		// One more pass for work posted by threads that ended during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appIsWorking() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			String name = thread.getName();
			// && binds before ||: any Thread- thread counts as busy, but a pool- thread only while
			// it is not waiting, so an idle pool thread does not hold settle up.
			if (name.startsWith("Thread-") || name.startsWith("pool-") && thread.getState() != Thread.State.WAITING) {
				return true;
			}
		}
		return false;
	}
}
