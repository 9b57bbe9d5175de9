/*
 * Checks the tab screen: three tabs titled in order, the Menu tab first holding a MenuActivity,
 * and a settings button that starts SettingsActivity. It also checks that the menuType extra picks
 * the first tab's content: 0 for the menu, 1 for a category and 2 for a product.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TabsTest extends AppTest {

	@Test
	public void threeTabsWithTheMenuFirst() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		TabsActivity tabs = (TabsActivity) AppRunner.launch();
		TabHost tabHost = tabs.getTabHost();
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		String[] titles = {"Меню", "Рестораны", "Корзина"};
		for (int i = 0; i < 3; i++) {
			// Titles are read from each tab view's tabTitle field, in tab order.
			assertEquals(titles[i], ((TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabTitle)).getText());
		}
		assertTrue(AppRunner.tabChild(tabs, "Menu") instanceof MenuActivity);

		tabs.findViewById(R.id.settingsButton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuTypePicksTheFirstTabsContent() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		AppRunner.launch();
		Class<?>[] contents = {MenuActivity.class, CategoryActivity.class, ProductActivity.class};
		for (int menuType = 0; menuType < 3; menuType++) {
			// parentId and detailId are passed on every pass, and only the class that fills the
			// Menu tab is checked.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabsActivity.class)
					.putExtra("menuType", menuType).putExtra("parentId", 1).putExtra("detailId", 101);
			TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, intent).setup().get();
			AppRunner.settle();
			assertEquals(contents[menuType], AppRunner.tabChild(tabs, "Menu").getClass());
		}
	}
}
