package com.meltatec.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a tab: builds the tab's activity with Robolectric's controller and hands its
 * window to the TabHost, and pauses and resumes the shown tab, as the platform's
 * LocalActivityManager does.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	/**
	 * Controllers keyed by tab id. Each tab's activity is built once and kept, so showing a tab
	 * again reuses the same activity.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<String, ActivityController<? extends Activity>>();
	private ActivityController<? extends Activity> shown;
	/**
	 * Whether shown is resumed. Robolectric's controller would run pause or resume again, so this
	 * keeps either from being sent twice in a row.
	 */
	private boolean resumed;

	/**
	 * Shows the tab: pauses the tab shown before and resumes this one, building it the first time.
	 */
	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> child = children.get(id);
		// Asking for the tab already shown does nothing, so that tab is not paused and resumed
		// again.
		if (child == null || child != shown) {
			// The old tab pauses before the new one is built or resumed, the same order the
			// platform uses.
			dispatchPause(false);
			if (child == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// There is no saved state. Resume comes afterwards from dispatchResume, not from
				// the build.
				child = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				children.put(id, child);
			}
			shown = child;
			dispatchResume();
		}
		return child.get().getWindow();
	}

	/** Resumes the shown tab, as the tabs screen's onResume asks. */
	@Implementation
	protected void dispatchResume() {
		if (shown != null && !resumed) {
			shown.resume();
			resumed = true;
		}
	}

	/** Pauses the shown tab, as the tabs screen's onPause asks. */
	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (shown != null && resumed) {
			shown.pause();
			resumed = false;
		}
	}

	/** The activity shown in the tab with this id, once the tab was opened. */
	public Activity getChild(String id) {
		return children.containsKey(id) ? children.get(id).get() : null;
	}
}
