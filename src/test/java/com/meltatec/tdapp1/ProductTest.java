/*
 * Tests the product screen: the count and price buttons, and adding, changing or removing the
 * basket line. It also checks that an empty line is refused, that the favorite is stored, and that
 * the image-quality question is asked once. open builds the screen directly with a detailId extra.
 * The first test instead reaches the screen by tapping a row in category 1.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;
import com.meltatec.stubs.StubServers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductTest extends AppTest {

	@Test
	public void quantityButtonsAndANewBasketLine() throws Exception {
		ListView products = CategoryTest.openCategory(1);
		products.performItemClick(null, 0, products.getAdapter().getItemId(0));
		ProductActivity product = (ProductActivity) AppRunner.follow(null);
		assertEquals("МАРГАРИТА", text(product, R.id.layoutTitle));
		assertEquals("1", text(product, R.id.productCount));
		// The count starts at 1, so the price shown is one unit, 350.
		assertEquals("350 р", text(product, R.id.productPrice));

		product.findViewById(R.id.plusButton).performClick();
		assertEquals("2", text(product, R.id.productCount));
		assertEquals("700 р", text(product, R.id.productPrice));
		// Three minuses from 2 stop at 0, so the count never goes negative, and the price follows
		// it to 0.
		for (int i = 0; i < 3; i++) {
			product.findViewById(R.id.minusButton).performClick();
		}
		assertEquals("0", text(product, R.id.productCount));
		assertEquals("0 р", text(product, R.id.productPrice));

		product.findViewById(R.id.plusButton).performClick();
		// linearLayout8 is the add control. Adding a count of 1 creates the line, stores the total
		// of 350 and closes the screen.
		product.findViewById(R.id.linearLayout8).performClick();
		assertEquals("Товар добавлен в корзину!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DatabaseManager.getInstance().getBasket(101, 0).getAmount());
		assertEquals(350f, DatabaseManager.getTotalPrice(prefs()), 0);
		assertTrue(product.isFinishing());
	}

	@Test
	public void basketLineIsChangedRemovedOrRefused() throws Exception {
		// Presets definitionId, the value that answering the quality question stores (see the next
		// test), so the question is treated as answered.
		prefs().edit().putInt("regionId", 1).putInt("definitionId", 0).commit();
		AppRunner.launch();

		ProductActivity product = open(103);
		product.findViewById(R.id.minusButton).performClick();
		// The count goes from 1 to 0, so adding is refused, nothing is stored and the screen stays
		// open.
		product.findViewById(R.id.linearLayout8).performClick();
		assertEquals("Нельзя добавить пустой товар!", ShadowToast.getTextOfLatestToast());
		assertNull(DatabaseManager.getInstance().getBasket(103, 0));
		assertFalse(product.isFinishing());

		product = open(103);
		product.findViewById(R.id.linearLayout8).performClick();
		product = open(103);
		// With a line present, the screen shows that line's amount, here 1.
		assertEquals("1", text(product, R.id.productCount));
		product.findViewById(R.id.plusButton).performClick();
		product.findViewById(R.id.linearLayout8).performClick();
		assertEquals("Количество товара в корзине изменено!", ShadowToast.getTextOfLatestToast());
		// The existing line is changed; no second line is added.
		assertEquals(2, DatabaseManager.getInstance().getBasket(103, 0).getAmount());

		product = open(103);
		product.findViewById(R.id.minusButton).performClick();
		product.findViewById(R.id.minusButton).performClick();
		// Two minuses take the stored 2 to 0, and adding then removes the line.
		product.findViewById(R.id.linearLayout8).performClick();
		assertEquals("Товар удален из корзины!", ShadowToast.getTextOfLatestToast());
		assertNull(DatabaseManager.getInstance().getBasket(103, 0));
	}

	@Test
	public void favoriteIsStoredAndTheQualityQuestionAskedOnce() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		AppRunner.launch();

		ProductActivity product = open(104);
		// With definitionId unset, opening a product asks the quality question.
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Качество изображений", shadowOf(question).getTitle());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.settle();
		assertEquals(1, prefs().getInt("definitionId", -1));
		// The positive answer stores 1, and the image for 104 is fetched again with size=1.
		assertTrue(StubServers.requests().get(StubServers.requests().size() - 1).endsWith("id=104&size=1"));

		product.findViewById(R.id.favoriteToggleBut).performClick();
		assertTrue(DatabaseManager.getInstance().getProductWithId(104).getFavorite());

		open(104);
		// The second open shows no new dialog, so the latest dialog is still the first question.
		assertSame(question, ShadowDialog.getLatestDialog());
	}

	static ProductActivity open(int productId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("detailId", productId);
		// The screen is built on its own, not through the tabs, and settled so that its loads
		// finish before it is returned.
		ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		AppRunner.settle();
		return product;
	}

	static String text(ProductActivity product, int id) {
		return ((TextView) product.findViewById(id)).getText().toString();
	}
}
