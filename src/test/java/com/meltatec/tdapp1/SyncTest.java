/*
 * Exercises the startup update against the stub servers. A first launch fills every table and
 * stores the server signature, and a relaunch with the same signature asks only for settings. An
 * old database file is moved into the new store. The remaining tests cover the error dialogs when
 * the servers are down and the notice for a newer program version. Each test drives
 * AppRunner.launch and AppRunner.reset, then reads the database, the preferences and the requests
 * the stub logged.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Addresses;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;
import com.meltatec.stubs.StubServers;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTest {

	@Test
	public void firstStartLoadsEveryTableAndStoresTheSignature() throws Exception {
		AppRunner.launch();
		DatabaseManager db = DatabaseManager.getInstance();
		// Sample values from each table the update writes, one or two checks per table.
		assertEquals(2, db.getAllRegions().size());
		assertEquals(6, db.getAllProducts().size());
		assertEquals(2, db.getAllTags().size());
		assertEquals(2, db.getAllRestaurants(1).size());
		assertEquals(2, db.getAllRestaurantImages(1).size());
		assertEquals("h101", db.getImageHashs(101).getHash());
		assertEquals("10:00", db.getTimeTable(1, 3).getStartWork());
		assertEquals(350f, db.getPrices(101, 1), 0);
		assertEquals("Суши", db.getCategoriesWithId(2).getTitle());
		// This stored signature is what the next test relies on to skip reloading.
		assertEquals("2026-11-30T10:00:00", prefs().getString("programLastSign", ""));
		// Every plain-http request is logged, so any added or dropped download changes this count.
		assertEquals(13, StubServers.requests().size());
	}

	@Test
	public void unchangedSignatureLoadsNothingMore() throws Exception {
		AppRunner.launch();
		// Clears the log so only the second launch's requests are counted.
		StubServers.requests().clear();
		AppRunner.reset();
		AppRunner.launch();
		// With the signature unchanged, the settings request is the only one made.
		assertEquals(1, StubServers.requests().size());
		assertTrue(StubServers.requests().get(0).startsWith("/android/get_settings.php?login="));
	}

	@Test
	public void oldDatabaseIsMovedOver() throws Exception {
		// No separator is added, so the file name is appended to the files folder's own name and
		// the file sits beside that folder, not inside it.
		String path = RuntimeEnvironment.getApplication().getFilesDir() + "Path.db";
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The old single-table layout keeps phones and email on each address row.
		old.execSQL("CREATE TABLE Addresses (RegionId INTEGER, Street TEXT, House TEXT, Apartment TEXT, Phone TEXT, PhoneExtra TEXT, Email TEXT)");
		old.execSQL("INSERT INTO Addresses VALUES (1, 'Ленина', '5', '12', '+79001112233', '', 'a@example.org')");
		old.execSQL("INSERT INTO Addresses VALUES (2, 'Баумана', '7', '', '+79004445566', '+79007778899', '')");
		old.close();

		AppRunner.launch();
		List<Addresses> addresses = DatabaseManager.getInstance().getAllAddresses();
		// Two addresses move over. The phones count three because empty values are skipped: one on
		// the first row and two on the second. The only non-empty email goes to preferences, and
		// the old file is deleted.
		assertEquals(2, addresses.size());
		assertEquals("Ленина", addresses.get(0).getStreet());
		assertEquals("12", addresses.get(0).getApartment());
		assertEquals(3, DatabaseManager.getInstance().getAllPhone().size());
		assertEquals("a@example.org", prefs().getString("email", ""));
		assertFalse(new File(path).exists());
	}

	@Test
	public void serverDownShowsTheErrorDialogAndNoGoesOnWithStoredData() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		// The first launch fills the database. The servers are then stopped, and the
		// started-activity queue is cleared so that only what the second launch starts remains.
		AppRunner.launch();
		StubServers.stop();
		AppRunner.reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		AppRunner.launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Ошибка обновления базы данных!", shadowOf(dialog).getTitle());
		// No goes on with the data stored by the first launch and reaches the tabs.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.settle();
		Activity next = AppRunner.follow(null);
		assertTrue(next instanceof TabsActivity);
	}

	@Test
	public void firstStartOfflineAsksOnceYesHidesTheOldProgressNoWithoutRegionsAsksAgain() throws Exception {
		StubServers.stop();
		ChoiceBrandActivity launcher = (ChoiceBrandActivity) AppRunner.launch();
		int errors = 0;
		// Counts error dialogs among all dialogs shown, so showing the error twice fails the test.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if ("Ошибка обновления базы данных!".equals(shadowOf((AlertDialog) shown).getTitle())) {
				errors++;
			}
		}
		assertEquals(1, errors);

		// Kept before the click, so the check below is on this progress dialog.
		ProgressDialog checking = launcher.progressDialog;
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.settle();
		// Yes closes the progress dialog that was showing during the check.
		assertFalse(checking.isShowing());

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.settle();
		// With no regions stored, No cannot go on: a toast asks for a connection and a dialog is
		// showing again.
		assertEquals("Необходимо обновление базы данных, пожалуйста подлючитесь к интернету!", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newServerVersionIsAnnouncedOnce() throws Exception {
		// With programVersion 2 stored, the launch announces a newer version; after a reset the
		// next launch shows no notice and reaches the tabs.
		prefs().edit().putInt("regionId", 1).putInt("programVersion", 2).commit();
		AppRunner.launch();
		assertEquals("Обновение программы", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		AppRunner.reset();
		assertTrue(AppRunner.launch() instanceof TabsActivity);
	}
}
