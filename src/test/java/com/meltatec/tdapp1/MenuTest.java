/*
 * Tests the root menu and its adapter. It checks the region's categories in order, the submenu and
 * product list reached by taps, the favorites entry and the image cache. It also checks the
 * adapter's per-row hashes and its download executor. Each test launches the tabs screen in region
 * 1, and reopen restarts that screen with its own intent so the menu is rebuilt from the database.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Product;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;
import com.meltatec.stubs.StubServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends AppTest {

	TabsActivity tabs;

	@Before
	public void openTheMenuTab() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		tabs = (TabsActivity) AppRunner.launch();
	}

	@Test
	public void rootListsTheRegionsCategoriesAndOpensSubmenuOrProducts() throws Exception {
		ListView root = list(tabs);
		// Here the items are the row titles, in the menu's order.
		assertEquals(Arrays.asList("ПИЦЦА", "СУШИ", "НАПИТКИ"), items(root));

		// Row 1 is sushi, which has subcategories and so opens another menu. That menu's row 0
		// holds products, so its Menu tab holds a CategoryActivity.
		root.performItemClick(null, 1, root.getAdapter().getItemId(1));
		TabsActivity sushi = (TabsActivity) AppRunner.follow(tabs);
		ListView submenu = list(sushi);
		assertEquals(Arrays.asList("РОЛЛЫ", "СЕТЫ"), items(submenu));

		submenu.performItemClick(null, 0, submenu.getAdapter().getItemId(0));
		TabsActivity rolls = (TabsActivity) AppRunner.follow(sushi);
		assertTrue(AppRunner.tabChild(rolls, "Menu") instanceof CategoryActivity);
	}

	@Test
	public void favoritesEntryShowsOnlyWhileAProductIsAFavorite() throws Exception {
		Product product = DatabaseManager.getInstance().getProductWithId(103);
		product.setFavorite(true);
		DatabaseManager.getInstance().updateProduct(product);
		// Marking 103 as a favorite puts the favorites entry at the top, and unmarking it removes
		// the entry.
		assertEquals(Arrays.asList("ИЗБРАННОЕ", "ПИЦЦА", "СУШИ", "НАПИТКИ"), items(list(reopen())));

		product.setFavorite(false);
		DatabaseManager.getInstance().updateProduct(product);
		assertEquals(Arrays.asList("ПИЦЦА", "СУШИ", "НАПИТКИ"), items(list(reopen())));
	}

	@Test
	public void rowImageIsFetchedOnceThenReadFromTheCache() throws Exception {
		// The launch fetched one image per root row, three in all. The reopen fetches none, yet
		// the row still gets a bitmap.
		assertEquals(3, imageRequests());
		ListView root = list(reopen());
		assertEquals(3, imageRequests());
		ImageView image = (ImageView) root.getChildAt(0).findViewById(R.id.imageView1);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void rowsAskedOutOfOrderKeepTheirOwnHashAndAResumeReleasesTheOldDownloads() throws Exception {
		MenuActivity menu = (MenuActivity) AppRunner.tabChild(tabs, "Menu");
		MenuActivity.ListViewMenuAdapter fresh = menu.new ListViewMenuAdapter(menu);
		// Positions 2 and then 0 are asked for, yet the hashes come out in position order. So each
		// row's hash is stored at its own index, not appended in call order.
		fresh.getView(2, null, list(tabs));
		fresh.getView(0, null, list(tabs));
		assertEquals(Arrays.asList("h101", "h103", "h106"), fresh.hashes);

		MenuActivity.ListViewMenuAdapter shown = (MenuActivity.ListViewMenuAdapter) list(tabs).getAdapter();
		// Leaving tab 0 and returning pauses and resumes the Menu screen. The resume shuts down
		// the executor of the adapter shown before.
		tabs.getTabHost().setCurrentTab(2);
		tabs.getTabHost().setCurrentTab(0);
		assertTrue(shown.executorService.isShutdown());
		// The test's own adapter is never shown, so its executor is shut down here.
		fresh.executorService.shutdown();
	}

	private TabsActivity reopen() throws Exception {
		tabs.startActivity(tabs.getIntent());
		return (TabsActivity) AppRunner.follow(tabs);
	}

	private static int imageRequests() {
		int count = 0;
		for (String request : StubServers.requests()) {
			// Counts only the product-image fetches among all recorded requests.
			if (request.contains("get_image_prod.php")) {
				count++;
			}
		}
		return count;
	}

	static ListView list(TabsActivity tabs) {
		return (ListView) AppRunner.tabChild(tabs, "Menu").findViewById(R.id.listView1);
	}

	static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		// Collects getItem for each position. These are titles for a menu and product ids for a
		// product list, which is what the tests compare against.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		return items;
	}
}
