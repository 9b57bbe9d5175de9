/*
 * Tests the order form opened from the basket. It covers entering a new phone and address through
 * their dialogs, the request that reaches the order host, and the refusals for a missing address,
 * a missing phone or too little change. It also covers a failing host, the delivery-time picker
 * and the orders history. Each test starts as BasketTest does, in region 1 with a minimum of 500.
 * checkout opens the basket and taps the order button, which leaves the form in
 * basket.orderDialog.orderDialog. StubServers records each order it receives, so the tests can
 * read the fields that were sent.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Addresses;
import com.meltatec.delivery.model.old.OrdersHistory;
import com.meltatec.delivery.model.old.Phone;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;
import com.meltatec.stubs.StubServers;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends AppTest {

	@Before
	public void syncInRegionOne() throws Exception {
		BasketTest.openTabsInRegionOne();
	}

	@Test
	public void orderWithANewPhoneAndAddressReachesTheOrderHost() throws Exception {
		BasketActivity basket = checkout(101, 2);
		Dialog order = basket.orderDialog.orderDialog;
		((Spinner) order.findViewById(R.id.phoneSpinner)).getSelectedView().performClick();
		// The phone spinner's selected row opens a dialog for a new phone; fill types the number
		// and saves it.
		fill(ShadowDialog.getLatestDialog(), R.id.editText1, "+79001112233");
		((Spinner) order.findViewById(R.id.addressSpinner)).getSelectedView().performClick();
		Dialog address = ShadowDialog.getLatestDialog();
		((EditText) address.findViewById(R.id.street)).setText("Ленина");
		fill(address, R.id.house, "5");
		((EditText) order.findViewById(R.id.name)).setText("Иван");
		((EditText) order.findViewById(R.id.oddMoney)).setText("10000000000");
		// The change of 10000000000 is larger than an int can hold, yet it is sent exactly as
		// typed, in cash.
		send(order);

		assertEquals("Заказ принят, скоро с Вами свяжется оператор", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = StubServers.orders().get(0);
		assertEquals("1", sent.get("r"));
		assertEquals("101", new JSONArray(sent.get("c")).getJSONObject(0).getString("id"));
		assertEquals("2", new JSONArray(sent.get("c")).getJSONObject(0).getString("amount"));
		// The address field joins the street, the house and the empty flat, floor and entrance,
		// then the delivery time, then the name. Only its two ends are checked, because the time
		// varies.
		assertTrue(sent.get("a").startsWith("ул. Ленина, д. 5, кв. , эт. ,  под. , дата и время доставки: "));
		assertTrue(sent.get("a").endsWith(", имя клиента: Иван"));
		assertEquals("+79001112233", sent.get("p"));
		// tp carries the total as it is shown: 2 × 350 = 700, with the currency suffix.
		assertEquals("700 р", sent.get("tp"));
		assertEquals("10000000000", sent.get("cash"));

		// A sent order is written to the history together with its lines, and the basket, the
		// stored total and the shown total are all reset.
		List<OrdersHistory> history = DatabaseManager.getInstance().getAllOrdersHistory();
		assertEquals(700f, history.get(0).getPrice(), 0);
		assertEquals(1, DatabaseManager.getInstance().getOrdersProductsWithId(history.get(0).getId()).size());
		assertTrue(DatabaseManager.getInstance().getBasketAll().isEmpty());
		assertEquals(0f, DatabaseManager.getTotalPrice(prefs()), 0);
		assertEquals("0 р", BasketTest.total(basket));
	}

	@Test
	public void missingAddressOrPhoneOrTooLittleChangeSendsNothing() throws Exception {
		Dialog order = checkout(101, 2).orderDialog.orderDialog;
		send(order);
		assertEquals("Необходимо добавить адрес перед отправкой заказа!", ShadowToast.getTextOfLatestToast());

		// Nothing was sent, so the 101 × 2 line is still there. checkout() with no arguments
		// reopens the basket without adding to it.
		addAddress();
		order = checkout().orderDialog.orderDialog;
		send(order);
		assertEquals("Необходимо добавить телефон перед отправкой заказа!", ShadowToast.getTextOfLatestToast());

		((EditText) order.findViewById(R.id.oddMoney)).setText("500");
		// 500 is below the 700 total, so the change amount is refused.
		send(order);
		assertEquals("Введенная сумма сдачи должна быть не меньше суммы заказа: 700 р", ShadowToast.getTextOfLatestToast());
		// None of the three attempts reached the order host.
		assertTrue(StubServers.orders().isEmpty());
	}

	@Test
	public void unreachableOrderHostKeepsTheBasket() throws Exception {
		Phone phone = new Phone();
		phone.setPhone("+79001112233");
		DatabaseManager.getInstance().createPhone(phone);
		addAddress();
		Dialog order = checkout(101, 2).orderDialog.orderDialog;
		// The servers are stopped after the form is already open, so only the send fails.
		StubServers.stop();
		send(order);
		assertEquals("Произошла ошибка передачи данных, попробуйте повторить заказ позже!", ShadowToast.getTextOfLatestToast());
		// On failure the line and the 700 total stay.
		assertEquals(1, DatabaseManager.getInstance().getBasketAll().size());
		assertEquals(700f, DatabaseManager.getTotalPrice(prefs()), 0);
	}

	@Test
	public void deliveryTimeStepsByAQuarterAndIsKeptOnlyOnSave() throws Exception {
		Dialog order = checkout(101, 2).orderDialog.orderDialog;
		TextView time = (TextView) order.findViewById(R.id.timeText);
		String before = time.getText().toString();
		time.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		TextView minutes = (TextView) picker.findViewById(R.id.min_display);
		int shown = Integer.parseInt(minutes.getText().toString());
		// The shown minutes are multiples of 15, and plus steps by 15 with wrap-around, so 45
		// becomes 0.
		assertEquals(0, shown % 15);
		picker.findViewById(R.id.min_plus).performClick();
		assertEquals((shown + 15) % 60, Integer.parseInt(minutes.getText().toString()));
		picker.findViewById(R.id.cancelButton).performClick();
		// Cancel leaves the time text unchanged.
		assertEquals(before, time.getText().toString());

		time.performClick();
		// The same picker reference is reused, so the second tap must show the same dialog. Minus
		// followed by save moves the minutes back 15, which is +45 mod 60: 0 becomes 45 and 30
		// becomes 15.
		picker.findViewById(R.id.min_minus).performClick();
		picker.findViewById(R.id.saveButton).performClick();
		String after = time.getText().toString();
		// The minutes start at index 9 of the time text.
		int minutesBefore = Integer.parseInt(before.substring(9));
		assertEquals((minutesBefore + 45) % 60, Integer.parseInt(after.substring(9)));
	}

	@Test
	public void ordersHistoryOpensFromSettingsNewestFirst() throws Exception {
		for (String date : new String[] {"1 дек. 2026", "5 дек. 2026"}) {
			OrdersHistory past = new OrdersHistory();
			past.setDate(date);
			past.setPrice(700);
			DatabaseManager.getInstance().createOrdersHistory(past);
		}
		// The settings screen is built directly, not through the tabs screen.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ordersHistoryButton).performClick();
		OrdersHistoryActivity history = (OrdersHistoryActivity) AppRunner.follow(settings);
		ListView orders = (ListView) history.findViewById(R.id.ordersList);
		// The later-dated entry is listed first. The second row shows the price as a float, 700.0.
		assertEquals("Заказ от 5 дек. 2026", CategoryTest.text(orders.getChildAt(0), R.id.orderTitle));
		assertEquals("На сумму: 700.0", CategoryTest.text(orders.getChildAt(1), R.id.ordersProducts));
	}

	/**
	 * Opens the basket with these lines, taps the order button and settles, which leaves the form
	 * in basket.orderDialog.
	 */
	BasketActivity checkout(int... productsAndAmounts) throws Exception {
		BasketActivity basket = BasketTest.openBasket(productsAndAmounts);
		basket.findViewById(R.id.orderButton).performClick();
		AppRunner.settle();
		return basket;
	}

	/**
	 * A region-1 address with only a street and a house, which is why the flat, floor and entrance
	 * are empty in the sent address.
	 */
	static void addAddress() {
		Addresses address = new Addresses();
		address.setRegionId(1);
		address.setStreet("Ленина");
		address.setHouse("5");
		DatabaseManager.getInstance().createAddresses(address);
	}

	static void fill(Dialog dialog, int field, String text) throws Exception {
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.findViewById(R.id.saveButton).performClick();
		AppRunner.settle();
	}

	static void send(Dialog order) throws Exception {
		order.findViewById(R.id.saveButton).performClick();
		AppRunner.settle();
	}
}
