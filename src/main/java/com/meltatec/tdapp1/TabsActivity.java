/*
 * Hosts three tabs: menu, restaurants and basket. The menu tab's content comes from the "menuType"
 * extra, matched against TabsCurrent ordinals. Menu or a missing extra starts MenuActivity and
 * hides back; Category and Product start their own activities, pass the ids on and hide settings.
 * createTabView builds each tab's icon and title from its tag.
 */
package com.meltatec.tdapp1;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class TabsActivity extends TabActivity {
	
	private static final String menuTabId = "Menu";
	private static final String restaurantsTabId = "Restaurants";
	private static final String basketTabId = "Basket";

	/**
	 * Callers send these ordinals as "menuType", so reordering the constants changes what an
	 * existing extra means; only Menu, Category and Product have branches here.
	 */
	public static enum TabsCurrent
	{
		Menu,
		Category,
		Product,
		Restaurans,
		Restaurant
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_layout);
		
		TabHost tabHost = getTabHost();
		
		TabHost.TabSpec spec;

		// Menu tab: its content depends on the requested menu type
		spec = tabHost.newTabSpec(menuTabId);
		spec.setIndicator(createTabView(this, menuTabId));
		int menuType = this.getIntent().getIntExtra("menuType", -1);
		// -1 is the default for a missing extra and is treated like Menu.
		if (menuType == TabsCurrent.Menu.ordinal() || menuType == -1)
		{
			Intent menuIntent = new Intent(this, MenuActivity.class);
			menuIntent.putExtra("parentId", this.getIntent().getIntExtra("parentId", 0));
			spec.setContent(menuIntent);
			// A missing extra marks the root menu, so back and its label are hidden.
			if (menuType == -1)
			{
				View back = findViewById(R.id.backButton);
				back.setVisibility(View.INVISIBLE);
				findViewById(R.id.backText).setVisibility(View.INVISIBLE);
			}
		}
		else if (menuType == TabsCurrent.Category.ordinal())
		{
			Intent categoryIntent = new Intent(this, CategoryActivity.class);
			categoryIntent.putExtra("parentId", this.getIntent().getIntExtra("parentId", 0));
			spec.setContent(categoryIntent);
			View settings = findViewById(R.id.settingsButton);
			settings.setVisibility(View.INVISIBLE);
			findViewById(R.id.settingsText).setVisibility(View.INVISIBLE);
		}
		else if (menuType == TabsCurrent.Product.ordinal())
		{
			Intent productIntent = new Intent(this, ProductActivity.class);
			productIntent.putExtra("detailId", this.getIntent().getIntExtra("detailId", 0));
			productIntent.putExtra("parentId", this.getIntent().getIntExtra("parentId", 0));
			spec.setContent(productIntent);
			View settings = findViewById(R.id.settingsButton);
			settings.setVisibility(View.INVISIBLE);
			findViewById(R.id.settingsText).setVisibility(View.INVISIBLE);
		}
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(restaurantsTabId);
		spec.setIndicator(createTabView(this, restaurantsTabId));
		Intent restaurantsIntent = new Intent(this, RestaurantsActivity.class);
		spec.setContent(restaurantsIntent);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(basketTabId);
		spec.setIndicator(createTabView(this, basketTabId));
		Intent basketIntent = new Intent(this, BasketActivity.class);
		spec.setContent(basketIntent);
		tabHost.addTab(spec);
		
		tabHost.setCurrentTabByTag(menuTabId);
		
		ImageView settingsButton = (ImageView) findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent next = new Intent(getApplicationContext(), SettingsActivity.class);
				// Started for a result with request code 0; SettingsActivity sets
				// RESULT_FIRST_USER when the region changes.
				TabsActivity.this.startActivityForResult(next,0);
			}
		});
		
		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
	
	/**
	 * Chooses the icon and title by matching text against the three tab ids; any other text leaves
	 * the inflated layout unchanged. The basket tab hides its divider.
	 */
	View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tabTitle);
		ImageView iv = (ImageView) view.findViewById(R.id.tabIcon);

		if (menuTabId.equals(text)) {
			iv.setImageResource(R.drawable.menu);
			tv.setText(R.string.menu_tab_title);
		} else if (restaurantsTabId.equals(text)) {
			iv.setImageResource(R.drawable.restaurant);
			tv.setText(R.string.restaurants_tab_title);
		} else if (basketTabId.equals(text)) {
			iv.setImageResource(R.drawable.basket);
			tv.setText(R.string.basket_tab_title);
			View divider = view.findViewById(R.id.tabDivider);
			divider.setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
