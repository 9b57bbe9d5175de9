/*
 * Tests the city choice at launch. With two regions the launcher shows a spinner led by a prompt,
 * and picking a city stores its id and minimum order before the tabs open. With one region left
 * and the servers down, declining the error dialog takes that region without asking.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;
import com.meltatec.stubs.StubServers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RegionTest extends AppTest {

	@Test
	public void twoRegionsAskForTheCityAndTheChoiceIsStored() throws Exception {
		Activity launcher = AppRunner.launch();
		Spinner spinner = (Spinner) launcher.findViewById(R.id.phoneSpinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// Three entries: the prompt plus two regions.
		assertEquals(3, spinner.getCount());
		assertEquals("Выберите город..", spinner.getSelectedItem());

		// Index 1 is the first real region, whose id is 2 and whose minimum is 300.
		spinner.setSelection(1);
		AppRunner.settle();
		assertEquals(2, prefs().getInt("regionId", 0));
		assertEquals(300, prefs().getInt("minCashForRegion", 0));
		assertTrue(AppRunner.follow(launcher) instanceof TabsActivity);
	}

	@Test
	public void oneRegionIsTakenAtOnce() throws Exception {
		AppRunner.launch();
		// Deleting region 1 leaves a single region, and stopping the servers makes the next launch
		// fail its update.
		DatabaseManager.getInstance().deleteRegions(DatabaseManager.getInstance().getRegionsWithId(1));
		StubServers.stop();
		AppRunner.reset();
		// The relaunch shows the update error dialog; its negative button goes on with stored
		// data, and the one remaining region is stored and the tabs started.
		AppRunner.launch();

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.settle();
		assertEquals(2, prefs().getInt("regionId", 0));
		assertEquals(300, prefs().getInt("minCashForRegion", 0));
		assertEquals(TabsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
