/*
 * Drives the profile screen's expandable list through Robolectric. Setup stores region 1, launches
 * the app and adds one address through the checkout test helper plus a second address in region 2.
 * It then opens the profile from the settings screen's address button. In the list, group 0 holds
 * phones and group 1 the addresses of the current region, each group ending in an add row. The
 * tests click rows and the dialogs they open, then check the database and the shared preferences
 * that record the chosen phone and address. A third test checks that the name and email fields
 * reach preferences.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Addresses;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

	ProfileActivity profile;
	ExpandableListView list;

	@Before
	public void openFromTheSettings() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		AppRunner.launch();
		CheckoutTest.addAddress();
		// This address belongs to region 2 while the stored region is 1, so the address group must
		// leave it out; the address test expects only one address row plus the add row.
		Addresses elsewhere = new Addresses();
		elsewhere.setRegionId(2);
		elsewhere.setStreet("Баумана");
		elsewhere.setHouse("7");
		DatabaseManager.getInstance().createAddresses(elsewhere);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.addressButton).performClick();
		profile = (ProfileActivity) AppRunner.follow(settings);
		list = (ExpandableListView) profile.findViewById(R.id.phoneList);
	}

	@Test
	public void phonesAreAddedEditedChosenAndDeleted() throws Exception {
		// With no phones stored, group 0 holds only its add row, so child 0 is the add button.
		assertEquals("Добавить телефон", text(row(0, 0), R.id.fullName));
		row(0, 0).performClick();
		// Saving the dialog turns child 0 into the phone and moves the add row to index 1.
		save(R.id.editText1, "+79001112233");
		row(0, 0).findViewById(R.id.editButton).performClick();
		assertEquals("+79001112233", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).getText().toString());
		save(R.id.editText1, "+79004445566");
		assertEquals("+79004445566", text(row(0, 0), R.id.radioButton1));
		// Editing replaced the number in place instead of adding a second phone.
		assertEquals(1, DatabaseManager.getInstance().getAllPhone().size());

		row(0, 0).findViewById(R.id.radioButton1).performClick();
		// Choosing a phone stores its database id under phoneCheckedId.
		assertEquals(DatabaseManager.getInstance().getAllPhone().get(0).getId(), prefs().getInt("phoneCheckedId", -1));
		row(0, 0).findViewById(R.id.deleteButton).performClick();
		// The default here is 0, so reading -1 proves that -1 was written rather than the key
		// being removed.
		assertEquals(-1, prefs().getInt("phoneCheckedId", 0));
		assertTrue(DatabaseManager.getInstance().getAllPhone().isEmpty());
		// Only the add row is left in the phone group.
		assertEquals(1, adapter().getChildrenCount(0));
	}

	@Test
	public void addressesOfTheRegionNeedStreetAndHouse() throws Exception {
		// The region 1 address plus the add row; the region 2 address from setup is not listed.
		assertEquals(2, adapter().getChildrenCount(1));
		assertEquals("Ленина, 5", text(row(1, 0), R.id.radioButton1));
		assertEquals("Добавить адрес", text(row(1, 1), R.id.fullName));

		row(1, 1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.street)).setText("Тверская");
		// A street alone is refused with a toast, and the database still holds only the two
		// addresses from setup.
		dialog.findViewById(R.id.saveButton).performClick();
		assertEquals("Поля Улица и Дом обязательны для заполнения!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, DatabaseManager.getInstance().getAllAddresses().size());
		// The same dialog is still the latest one, so filling in the house and saving completes
		// the entry as row 1.
		save(R.id.house, "12");
		assertEquals("Тверская, 12", text(row(1, 1), R.id.radioButton1));

		row(1, 1).findViewById(R.id.radioButton1).performClick();
		int chosen = prefs().getInt("addressCheckedId", -1);
		assertEquals("Тверская", DatabaseManager.getInstance().getAddressesWithId(chosen).getStreet());
		// The first address is edited to give it an apartment, and the check reads it back as the
		// first address in the database.
		row(1, 0).findViewById(R.id.editButton).performClick();
		save(R.id.apartment, "3");
		assertEquals("3", DatabaseManager.getInstance().getAllAddresses().get(0).getApartment());
		// After the delete the group still shows two rows, the new address and the add row, and
		// address id 1 is gone from the database.
		row(1, 0).findViewById(R.id.deleteButton).performClick();
		assertEquals(2, adapter().getChildrenCount(1));
		assertNull(DatabaseManager.getInstance().getAddressesWithId(1));
	}

	@Test
	public void nameAndEmailAreStoredAsTyped() {
		((EditText) profile.findViewById(R.id.title)).setText("Иван");
		((EditText) profile.findViewById(R.id.email)).setText("ivan@example.org");
		// Nothing is saved explicitly, so each text change alone must write the value to
		// preferences.
		assertEquals("Иван", prefs().getString("name", ""));
		assertEquals("ivan@example.org", prefs().getString("email", ""));
	}

	private ExpandableListAdapter adapter() {
		return list.getExpandableListAdapter();
	}

	/** A row as the list draws it: the last one of each group is its add button. */
	private View row(int group, int child) {
		// Passing null as the view to reuse makes the adapter build a fresh row on each call, so a
		// row fetched after a change shows the new data. isLastChild is derived from the current
		// count: with one phone, group 0 has 2 children and child 1 is last.
		return adapter().getChildView(group, child, child == adapter().getChildrenCount(group) - 1, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void save(int field, String text) throws Exception {
		// Delegates to CheckoutTest.fill with whichever dialog was shown last, so it must come
		// right after the click that opens the dialog.
		CheckoutTest.fill(ShadowDialog.getLatestDialog(), field, text);
	}
}
