package com.meltatec.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Replaces Robolectric's TabActivity stand-in so that the real TabActivity finds its TabHost.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
