package com.meltatec.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltatec.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts with the stub servers up and no database instance left from another test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startStubs() throws Exception {
		// Runs before the stubs start, so each test's stubs serve a state with nothing left from
		// the previous test.
		AppRunner.reset();
		StubServers.start();
	}

	@After
	public void stopStubs() {
		StubServers.stop();
	}

	/** The app's "Id" preferences. */
	protected static SharedPreferences prefs() {
		// Tests write regionId, minCashForRegion and totalPrice here. The app reads only the file
		// with this name and mode, so another name would hide these values from it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Id", Context.MODE_PRIVATE);
	}
}
