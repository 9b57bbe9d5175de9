/*
 * Lists restaurant titles for the region stored under "regionId" in the "Id" preferences (default
 * 0). A tap opens RestaurantActivity with that restaurant's id as "focusRestaurantId".
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Restaurants;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurants_layout);

		// Written by SettingsActivity when the user picks a region.
		int regionId = getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("regionId", 0);

		ListView listView = (ListView) findViewById(R.id.listView1);

		// Titles are added in the same order as restaurants, so a list position indexes both
		// lists.
		List<String> titles = new ArrayList<String>();
		final List<Restaurants> restaurants = DatabaseManager.getInstance().getAllRestaurants(regionId);
		for (Restaurants res : restaurants) {
			titles.add(res.getTitle());
		}

		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.restaurants_item, R.id.textView1, titles));

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent next = new Intent(getApplicationContext(), RestaurantActivity.class);
				// Relies on that parallel order; the key must match what RestaurantActivity reads.
				next.putExtra("focusRestaurantId", restaurants.get(position).getId());
				startActivity(next);
			}
		});
	}
}
