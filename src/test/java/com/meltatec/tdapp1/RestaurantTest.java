/*
 * Follows a restaurant from the Restaurants tab into its details and gallery. A click on a
 * thumbnail switches the gallery to full screen with another adapter, and a click on the shown
 * image zooms it. The first back press leaves full screen and only the second finishes the screen.
 * A second test opens a restaurant by id and checks the navigation intent sent by the map button.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatec.delivery.utils.CustomGallery;
import com.meltatec.delivery.utils.TouchImageView;
import com.meltatec.delivery.utils.Utils;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RestaurantTest extends AppTest {

	@Test
	public void fromTheTabToTheFullScreenGalleryAndBack() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		TabsActivity tabs = (TabsActivity) AppRunner.launch();
		tabs.getTabHost().setCurrentTab(1);
		AppRunner.settle();
		ListView list = (ListView) AppRunner.tabChild(tabs, "Restaurants").findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ромашка Экспресс", list.getAdapter().getItem(1));

		list.performItemClick(null, 0, 0);
		RestaurantActivity restaurant = (RestaurantActivity) AppRunner.follow(tabs);
		assertEquals("Ресторан в центре города", ((TextView) restaurant.findViewById(R.id.restaurantDetail)).getText().toString());
		assertTrue(Utils.IsSave("112") && Utils.IsSave("122"));

		CustomGallery gallery = (CustomGallery) restaurant.findViewById(R.id.gallery1);
		FrameLayout frame = (FrameLayout) restaurant.findViewById(R.id.frameLayout1);
		// Kept to check identity: full screen swaps in another adapter, and back must restore this
		// very one.
		Adapter strip = gallery.getAdapter();
		gallery.performItemClick(gallery.getChildAt(0), 0, 11);
		AppRunner.settle();
		assertNotSame(strip, gallery.getAdapter());
		// The frame holding the gallery is stretched to full height.
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);

		TouchImageView image = (TouchImageView) gallery.getSelectedView();
		assertTrue(image.getWidth() > 0);
		// Scale after fitting, used as the base for the zoom: a click on the shown image must
		// triple it, so 0.5 becomes 1.5.
		float fitted = scale(image);
		gallery.performItemClick(image, 0, 11);
		assertEquals(3 * fitted, scale(image), 0.001);

		// The first back press only leaves full screen, so the activity keeps running.
		restaurant.onBackPressed();
		assertSame(strip, gallery.getAdapter());
		assertTrue(!restaurant.isFinishing());
		restaurant.onBackPressed();
		assertTrue(restaurant.isFinishing());
	}

	@Test
	public void mapButtonSendsTheNavigationIntent() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		AppRunner.launch();
		// Opens restaurant 4 directly, without going through the list; the expected destination
		// belongs to it.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RestaurantActivity.class).putExtra("focusRestaurantId", 4);
		RestaurantActivity restaurant = org.robolectric.Robolectric.buildActivity(RestaurantActivity.class, open).setup().get();
		restaurant.findViewById(R.id.mapButton).performClick();
		Intent map = shadowOf(restaurant).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("google.navigation:q=49.1064,55.7887", map.getDataString());
	}

	/**
	 * Matrix.getValues fills nine values row by row, and MSCALE_X picks the horizontal scale
	 * factor.
	 */
	static float scale(TouchImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
