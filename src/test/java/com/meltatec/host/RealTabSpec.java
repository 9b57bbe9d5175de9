package com.meltatec.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's TabSpec stand-in so that the real TabSpec runs.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
