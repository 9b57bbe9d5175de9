/*
 * Opens settings from the tabs screen with region 2, its minimum of 300 and chosen address id 1
 * stored, then checks the region spinner, the quality toggle and the address button. Selecting the
 * region already stored changes nothing and leaves the result cancelled. Selecting another region
 * stores its id and minimum, resets the address to -1 and sets RESULT_FIRST_USER for the caller.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTest {

	SettingsActivity settings;

	@Before
	public void openFromTheTabs() throws Exception {
		prefs().edit().putInt("regionId", 2).putInt("minCashForRegion", 300).commit();
		Activity tabs = AppRunner.launch();
		CheckoutTest.addAddress();
		prefs().edit().putInt("addressId", 1).commit();
		tabs.findViewById(R.id.settingsButton).performClick();
		settings = (SettingsActivity) AppRunner.follow(tabs);
	}

	@Test
	public void spinnerShowsTheStoredRegionAndAnotherIsStored() throws Exception {
		Spinner regions = (Spinner) settings.findViewById(R.id.phoneSpinner);
		// Stored region 2 is shown as selected, and it sits at spinner index 1.
		assertEquals("Казань", regions.getSelectedItem());
		regions.setSelection(1);
		AppRunner.settle();
		// Reselecting the stored region keeps the address and leaves the result cancelled.
		assertEquals(1, prefs().getInt("addressId", 0));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

		regions.setSelection(0);
		AppRunner.settle();
		assertEquals(1, prefs().getInt("regionId", 0));
		assertEquals(500, prefs().getInt("minCashForRegion", 0));
		// A new region drops the address chosen in the old one.
		assertEquals(-1, prefs().getInt("addressId", 0));
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(settings).getResultCode());
	}

	@Test
	public void qualityToggleIsStoredAndTheAddressButtonOpensTheProfile() throws Exception {
		// The toggle stores 1 when switched on and 0 when switched off.
		settings.findViewById(R.id.definitionToggle).performClick();
		assertEquals(1, prefs().getInt("definitionId", -1));
		settings.findViewById(R.id.definitionToggle).performClick();
		assertEquals(0, prefs().getInt("definitionId", -1));

		settings.findViewById(R.id.addressButton).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
