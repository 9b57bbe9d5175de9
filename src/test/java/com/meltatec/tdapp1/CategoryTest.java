/*
 * Tests a category's product list: row texts, the add button that raises both the basket amount
 * and the stored total, a fractional price, an add made after the product screen stored a total,
 * and the favorites category. openCategory reaches a list as a user would. It taps the category's
 * row in the root menu, then takes the Menu tab of the tabs screen that opens.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Product;
import com.meltatec.delivery.utils.UrlAndConstDataOld;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;

import java.util.Arrays;

import org.junit.Test;

public class CategoryTest extends AppTest {

	@Test
	public void rowsShowTitlePriceAndWeightAndAddRaisesTheBasket() throws Exception {
		ListView products = openCategory(1);
		View row = products.getChildAt(0);
		assertEquals("МАРГАРИТА", text(row, R.id.textView1));
		assertEquals("350 р", text(row, R.id.priceText));
		assertEquals("450 г", text(row, R.id.weight));

		row.findViewById(R.id.addButton).performClick();
		row.findViewById(R.id.addButton).performClick();
		assertEquals(2, DatabaseManager.getInstance().getBasket(101, 0).getAmount());
		// Two adds of 350 give 700.
		assertEquals(700f, DatabaseManager.getTotalPrice(prefs()), 0);
	}

	@Test
	public void addAFractionalPriceRaisesTheTotalByIt() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		TabsActivity tabs = (TabsActivity) AppRunner.launch();
		ListView sushi = openCategory(tabs, 2);
		// Row 0 of the sushi submenu opens another tabs screen, whose Menu tab lists the rolls.
		sushi.performItemClick(null, 0, sushi.getAdapter().getItemId(0));
		TabsActivity rolls = (TabsActivity) AppRunner.follow(null);
		ListView products = (ListView) AppRunner.tabChild(rolls, "Menu").findViewById(R.id.listView1);
		View row = products.getChildAt(1);
		// Row 1 of the rolls is product 104, which has a fractional price.
		assertEquals("360.50 р", text(row, R.id.priceText));

		row.findViewById(R.id.addButton).performClick();
		assertEquals(1, DatabaseManager.getInstance().getBasket(104, 0).getAmount());
		// The fraction is kept in the total, 360.5, and is not rounded.
		assertEquals(360.5f, DatabaseManager.getTotalPrice(prefs()), 0);
	}

	@Test
	public void addAfterTheProductScreenStoredTheTotal() throws Exception {
		ListView products = openCategory(1);
		products.performItemClick(null, 1, products.getAdapter().getItemId(1));
		ProductActivity product = (ProductActivity) AppRunner.follow(null);
		// The product screen's add stores 420 as the total, the price of the list's second product
		// at count 1.
		product.findViewById(R.id.linearLayout8).performClick();
		assertEquals(420f, prefs().getFloat("totalPrice", 0), 0);

		products.getChildAt(0).findViewById(R.id.addButton).performClick();
		// The row's add builds on the stored 420: 420 + 350 = 770.
		assertEquals(770f, DatabaseManager.getTotalPrice(prefs()), 0);
	}

	@Test
	public void favoritesListsFavoriteProductsPricedInTheRegion() throws Exception {
		prefs().edit().putInt("regionId", 2).commit();
		TabsActivity tabs = (TabsActivity) AppRunner.launch();
		// Both 101 and 102 are marked as favorites, but only 101 is listed in region 2.
		for (int id : new int[] {101, 102}) {
			Product product = DatabaseManager.getInstance().getProductWithId(id);
			product.setFavorite(true);
			DatabaseManager.getInstance().updateProduct(product);
		}
		// Restarting the tabs screen rebuilds the menu after the favorites changed.
		tabs.startActivity(tabs.getIntent());
		ListView products = openCategory((TabsActivity) AppRunner.follow(tabs), UrlAndConstDataOld.favoriteCategoriesId);
		assertEquals(Arrays.asList(101), MenuTest.items(products));
	}

	/**
	 * Opens the product list from the root menu, as a tap on the category's row does.
	 */
	static ListView openCategory(TabsActivity tabs, int categoryId) throws Exception {
		ListView menu = MenuTest.list(tabs);
		// The loop has no break, so every row whose id matches is tapped. If no row matches,
		// nothing is tapped.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItemId(i) == categoryId) {
				// The row's position and the category id are passed, as the list's own click would
				// pass them.
				menu.performItemClick(null, i, categoryId);
			}
		}
		TabsActivity category = (TabsActivity) AppRunner.follow(tabs);
		return (ListView) AppRunner.tabChild(category, "Menu").findViewById(R.id.listView1);
	}

	static ListView openCategory(int categoryId) throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		return openCategory((TabsActivity) AppRunner.launch(), categoryId);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
