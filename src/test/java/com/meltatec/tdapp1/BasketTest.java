/*
 * Tests the basket tab: its lines and total, deleting a line, opening a line's product, and the
 * order button's checks of the region minimum, an empty basket and delivery hours. Each test
 * starts in region 1 with a minimum of 500 and hours covering the whole day. Lines are written
 * through DatabaseManager before the tab is opened, so the basket shows database rows rather than
 * taps. CheckoutTest reuses these helpers.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Basket;
import com.meltatec.delivery.model.old.TimeTable;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BasketTest extends AppTest {

	/**
	 * Static so that the helpers, which CheckoutTest also calls, reach the tabs screen launched in
	 * the last setup.
	 */
	static TabsActivity tabs;

	@Before
	public void syncInRegionOne() throws Exception {
		openTabsInRegionOne();
	}

	static void openTabsInRegionOne() throws Exception {
		// The preferences are written before launch so the tabs screen starts in region 1 with the
		// 500 minimum.
		prefs().edit().putInt("regionId", 1).putInt("minCashForRegion", 500).commit();
		tabs = (TabsActivity) AppRunner.launch();
		// Hours 00:00 to 23:59 keep delivery open at nearly any time the test runs.
		workingHours("00:00", "23:59");
	}

	@Test
	public void linesAndTotalDeleteALineAndOpenItsProduct() throws Exception {
		BasketActivity basket = openBasket(101, 2, 104, 1);
		ListView lines = (ListView) basket.findViewById(R.id.basketList);
		assertEquals("МАРГАРИТА", CategoryTest.text(lines.getChildAt(0), R.id.textView1));
		assertEquals("2 шт", CategoryTest.text(lines.getChildAt(0), R.id.textView2));
		// Two of product 101 at 350 plus one of 104 at 360.50 gives 700 + 360.50 = 1060.50.
		assertEquals("1060.50 р", total(basket));

		lines.getChildAt(1).findViewById(R.id.deleteButton).performClick();
		AppRunner.settle();
		// Deleting the 104 line leaves 2 × 350 = 700 and a single basket row in the database.
		assertEquals("700 р", total(basket));
		assertEquals(1, DatabaseManager.getInstance().getBasketAll().size());

		lines.getChildAt(0).performClick();
		// After the delete, the row left is 101, so tapping it starts the product screen with
		// detailId 101.
		assertEquals(101, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("detailId", 0));
	}

	@Test
	public void orderButtonChecksTheMinimumTheEmptyBasketAndTheHours() throws Exception {
		BasketActivity basket = openBasket(106, 1);
		basket.findViewById(R.id.orderButton).performClick();
		// Product 106 costs 120 (three cost 360 in the last test), which is below the 500 minimum.
		assertEquals("Минимальная сумма заказа: 500р", ShadowToast.getTextOfLatestToast());

		// As after a sent order: no lines and a total of 0.
		prefs().edit().putInt("minCashForRegion", 0).putFloat("totalPrice", 0).commit();
		// The stored total and the rows are both cleared, and the minimum is dropped to 0, so only
		// the empty basket can refuse the order.
		DatabaseManager.getInstance().deleteAllBasket();
		basket = openBasket();
		basket.findViewById(R.id.orderButton).performClick();
		assertEquals("Нельзя оформлять пустой заказ!", ShadowToast.getTextOfLatestToast());

		basket = openBasket(105, 1);
		basket.findViewById(R.id.orderButton).performClick();
		// With the minimum at 0 and the hours open, the button opens the order form itself.
		assertTrue(ShadowDialog.getLatestDialog() == basket.orderDialog.orderDialog);

		// A one-minute window at midnight is closed at nearly any test time, so a confirm dialog
		// naming the hours appears instead of the form.
		workingHours("00:00", "00:01");
		basket.findViewById(R.id.orderButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Доставка работает с 00:00 до 00:01", shadowOf(confirm).getTitle());

		// Before opening, yesterday's evening end does not keep delivery open.
		workingHours("23:59", "23:59");
		basket.findViewById(R.id.orderButton).performClick();
		confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Доставка начинает работу в 23:59", shadowOf(confirm).getTitle());
	}

	@Test
	public void basketTabShownAgainShowsALineAddedMeanwhile() throws Exception {
		// Tab index 2 is the Basket tab. Nothing was added yet, so its total reads 0.
		tabs.getTabHost().setCurrentTab(2);
		AppRunner.settle();
		BasketActivity basket = (BasketActivity) AppRunner.tabChild(tabs, "Basket");
		assertEquals("0 р", total(basket));

		tabs.getTabHost().setCurrentTab(0);
		// The line is added while another tab is shown, so the basket is paused. Switching back
		// resumes it, and that resume has to reload the lines and the total.
		addLines(106, 3);
		tabs.getTabHost().setCurrentTab(2);
		AppRunner.settle();
		ListView lines = (ListView) basket.findViewById(R.id.basketList);
		assertEquals("МОРС", CategoryTest.text(lines.getChildAt(0), R.id.textView1));
		assertEquals("3 шт", CategoryTest.text(lines.getChildAt(0), R.id.textView2));
		assertEquals("360 р", total(basket));
	}

	/**
	 * Opens the Basket tab with the given product ids and amounts in the basket.
	 */
	static BasketActivity openBasket(int... productsAndAmounts) throws Exception {
		addLines(productsAndAmounts);
		// Restarting the tabs screen with its own intent and following to the new instance gives a
		// basket built fresh from the lines just added.
		tabs.startActivity(tabs.getIntent());
		TabsActivity fresh = (TabsActivity) AppRunner.follow(tabs);
		fresh.getTabHost().setCurrentTab(2);
		AppRunner.settle();
		return (BasketActivity) AppRunner.tabChild(fresh, "Basket");
	}

	static void addLines(int... productsAndAmounts) {
		// The arguments come in (product id, amount) pairs, so their count must be even. For
		// example, (101, 2, 104, 1) adds two rows.
		for (int i = 0; i < productsAndAmounts.length; i += 2) {
			Basket line = new Basket();
			line.setProductId(productsAndAmounts[i]);
			line.setAmount(productsAndAmounts[i + 1]);
			DatabaseManager.getInstance().createBasket(line);
		}
	}

	static String total(BasketActivity basket) {
		return ((TextView) basket.findViewById(R.id.totalPrice3)).getText().toString();
	}

	/**
	 * Today's and yesterday's hours for region 1, as the timetable rows the basket reads.
	 */
	static void workingHours(String start, String end) {
		// Date.getDay counts from 0 for Sunday to 6. (today + 6) % 7 is yesterday, for example 6
		// when today is 0, so the basket finds a row for either day with the same hours.
		int today = new Date().getDay();
		// The old rows are removed first, so each call replaces the hours instead of adding to
		// them.
		DatabaseManager.getInstance().deleteAllTimeTable();
		TimeTable[] rows = {new TimeTable(), new TimeTable()};
		for (int i = 0; i < 2; i++) {
			rows[i].setId(i + 1);
			rows[i].setRegionId(1);
			rows[i].setDay(i == 0 ? today : (today + 6) % 7);
			rows[i].setStartWork(start);
			rows[i].setEndWork(end);
		}
		DatabaseManager.getInstance().createTimeTable(Arrays.asList(rows));
	}
}
