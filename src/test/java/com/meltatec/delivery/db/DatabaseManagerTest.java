/*
 * Checks DatabaseManager's catalog queries on the data the launcher loads: what each region shows,
 * how tags and favourites filter products, and how prices and the stored total turn into numbers
 * and text. Some cases change a tag or a product and save it before asserting again.
 */
package com.meltatec.delivery.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltatec.delivery.model.old.Categories;
import com.meltatec.delivery.model.old.Product;
import com.meltatec.delivery.model.old.Restaurants;
import com.meltatec.delivery.model.old.Tags;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The catalog rules the screens rest on, over the stub catalog as the launcher loads it.
 */
public class DatabaseManagerTest extends AppTest {

	DatabaseManager db;

	@Before
	public void loadCatalog() throws Exception {
		// Runs the launcher and every activity it starts until their threads finish, so the
		// catalog is stored before getInstance is called.
		AppRunner.launch();
		db = DatabaseManager.getInstance();
	}

	@Test
	public void productsOfCategoryArePricedInTheRegionWithNoDisabledTag() {
		// Region 1 lists both products of category 1 and region 2 only 101; a third argument of 1
		// narrows region 1 to 101.
		assertEquals(ids(101, 102), productIds(db.getProductsOfCategory(1, 1)));
		assertEquals(ids(101), productIds(db.getProductsOfCategory(1, 2)));
		assertEquals(ids(101), productIds(db.getProductsOfCategory(1, 1, 1)));

		Tags vegetarian = db.getTagsWithId(2);
		// Disabling tag 2 and saving it drops 101 from the same query, so 101 carries that tag.
		vegetarian.setEnabled(false);
		db.updateTags(vegetarian);
		assertEquals(ids(102), productIds(db.getProductsOfCategory(1, 1)));
	}

	@Test
	public void categoriesKeepTheFirstRowAndNeedTheRegionForTheRest() {
		// The children of category 2 are 3 and 4 in region 1 but only 3 in region 2, so the region
		// filters subcategories too.
		assertEquals(ids(3, 4), categoryIds(db.getCategories(2, 1)));
		assertEquals(ids(3), categoryIds(db.getCategories(2, 2)));
		assertEquals(ids(1, 2, 5), categoryIds(db.getCategories(0, 1)));
		// The favourites entry (parent 105) has no region row but comes first at the root.
		assertEquals(ids(-12, 1, 2, 5), categoryIds(db.getCategories(0, 1, true)));
	}

	@Test
	public void mainProductWalksDownToTheFirstSubcategoryWithAProduct() {
		assertEquals(103, db.getMainProductOfCategory(2, 1).getId());
		assertEquals(106, db.getMainProductOfCategory(5, 2).getId());
		// For category 3 in region 3 the test expects null rather than an exception.
		assertNull(db.getMainProductOfCategory(3, 3));
	}

	@Test
	public void favoriteCategoryListsFavoritesPricedInTheRegionWithAnEnabledTag() {
		for (int id : new int[] {101, 102, 103}) {
			Product product = db.getProductWithId(id);
			product.setFavorite(true);
			db.updateProduct(product);
		}
		// Region 2 leaves out 102, and disabling tag 1 drops 102 from region 1 as well.
		assertEquals(ids(101, 102, 103), productIds(db.getProductsOfFavoriteCategory(1)));
		assertEquals(ids(101, 103), productIds(db.getProductsOfFavoriteCategory(2)));

		Tags spicy = db.getTagsWithId(1);
		spicy.setEnabled(false);
		db.updateTags(spicy);
		assertEquals(ids(101, 103), productIds(db.getProductsOfFavoriteCategory(1)));
	}

	@Test
	public void restaurantsAndShopsByType() {
		List<Integer> restaurants = new ArrayList<Integer>();
		for (Restaurants restaurant : db.getAllRestaurants(1)) {
			restaurants.add(restaurant.getId());
		}
		List<Integer> shops = new ArrayList<Integer>();
		for (Restaurants shop : db.getAllShops(1)) {
			shops.add(shop.getId());
		}
		assertEquals(ids(1, 3), restaurants);
		// Restaurant 3 is in both lists, so one place can count as a restaurant and a shop at
		// once.
		assertEquals(ids(2, 3), shops);
	}

	@Test
	public void pricesAsTextAndTheStoredTotal() {
		// A whole price prints with no decimals, while 360.5 prints with two.
		assertEquals("12", DatabaseManager.getPriceAsStr(12f));
		assertEquals("360.50", DatabaseManager.getPriceAsStr(db.getPrices(104, 1)));
		// No price row in region 3.
		assertEquals(0f, db.getPrices(104, 3), 0);

		prefs().edit().putFloat("totalPrice", 3.14159f).commit();
		// getTotalPrice rounds 3.14159 to 3.14 and writes that rounded value back, as the next
		// assert checks.
		assertEquals(3.14f, DatabaseManager.getTotalPrice(prefs()), 0);
		assertEquals(3.14f, prefs().getFloat("totalPrice", 0), 0);
		// The product list stores the total as an int.
		prefs().edit().putInt("totalPrice", 450).commit();
		assertEquals(450f, DatabaseManager.getTotalPrice(prefs()), 0);
	}

	/**
	 * The lists built here compare element by element, so every assertion also checks the order of
	 * the results.
	 */
	static List<Integer> ids(int... ids) {
		List<Integer> list = new ArrayList<Integer>();
		for (int id : ids) {
			list.add(id);
		}
		return list;
	}

	static List<Integer> productIds(List<Product> products) {
		List<Integer> list = new ArrayList<Integer>();
		for (Product product : products) {
			list.add(product.getId());
		}
		return list;
	}

	static List<Integer> categoryIds(List<Categories> categories) {
		List<Integer> list = new ArrayList<Integer>();
		for (Categories category : categories) {
			list.add(category.getId());
		}
		return list;
	}
}
