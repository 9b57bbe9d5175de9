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

/**
 * The host's part of a tab: builds the tab's activity with Robolectric's controller and hands its
 * window to the TabHost, as the platform's LocalActivityManager does.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	private final Map<String, Activity> children = new HashMap<String, Activity>();

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity child = children.get(id);
		if (child == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			child = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			children.put(id, child);
		}
		return child.getWindow();
	}

	/** The activity shown in the tab with this id, once the tab was opened. */
	public Activity getChild(String id) {
		return children.get(id);
	}
}
