/*
 * Lets the user pick a region, toggle the "definitionId" flag and open the profile or
 * order-history screens; every setting lives in the "Id" SharedPreferences. Init puts the stored
 * region and flag into the widgets and clears a stored "addressId" whose address is gone. It runs
 * on create and again on restart. Picking a new region stores its id and minimum cash, resets
 * "addressId" to -1 and sets the result RESULT_FIRST_USER.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Addresses;
import com.meltatec.delivery.model.old.Regions;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_layout);
		
		getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("minCashForRegion", 0);
		// Spinner positions follow this list's order; onItemSelected re-queries the regions and
		// indexes them by position.
		final List<Regions> regions = DatabaseManager.getInstance().getAllRegions();
		List<String> cities = new ArrayList<String>();
		for (Regions reg : regions)
		{
			cities.add(reg.getTitle());
		}
		
		Spinner spinner = (Spinner)findViewById(R.id.phoneSpinner);
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.cities_listview_element, cities);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(spinnerAdapter);

		// Called after the adapter is set, because setSelection needs the items to exist.
		Init();
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Assumes getAllRegions returns the same order it had when the spinner was filled.
			Regions reg = DatabaseManager.getInstance().getAllRegions().get(position);
			int newRegId = reg.getId();
			int oldRegId = getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("regionId", 0);
			// The spinner's first selection callback reports the stored region, so nothing is
			// written unless the user actually changes it.
			if (oldRegId != newRegId)
			{
				// Region changed: store it and reset the selected address
				int minCash = reg.getMinCash();
				Editor ed = getSharedPreferences("Id", Context.MODE_PRIVATE).edit();
				ed.putInt("regionId", newRegId).commit();
				ed.putInt("minCashForRegion", minCash).commit();				
				// -1 means no address chosen, the same default Init uses when reading it.
				ed.putInt("addressId", -1).commit();
				// RESULT_FIRST_USER tells a caller started with startActivityForResult that the region
				// changed.
				SettingsActivity.this.setResult(RESULT_FIRST_USER);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	});
		
		ImageButton button = (ImageButton) findViewById(R.id.addressButton);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					Intent next = new Intent(getApplicationContext(), ProfileActivity.class);
					startActivity(next);
			}
		});
		
		ImageButton ordersButton = (ImageButton) findViewById(R.id.ordersHistoryButton);
		ordersButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					Intent next = new Intent(getApplicationContext(), OrdersHistoryActivity.class);
					startActivity(next);
			}
		});
		
		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ToggleButton definitionToggle = (ToggleButton) findViewById(R.id.definitionToggle);
		definitionToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Editor ed = getSharedPreferences("Id", Context.MODE_PRIVATE).edit();
				if (isChecked)
				{
					// Stored as 1 or 0; Init treats anything other than 1, including its default
					// -1, as unchecked.
					ed.putInt("definitionId", 1);
				}
				else
				{
					ed.putInt("definitionId", 0);
				}
				ed.commit();
			}
		});
		
	}
	
	/**
	 * Syncs widgets with preferences. The spinner position is found by matching the stored
	 * region's title, and a stored address id is checked against the database.
	 */
	private void Init() {
		List<Regions> regions = DatabaseManager.getInstance().getAllRegions();
		List<String> cities = new ArrayList<String>();
		for (Regions reg : regions)
		{
			cities.add(reg.getTitle());
		}

		getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("oddMoneyId", -1);
		getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("shareId", -1);
		int definitionId = getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("definitionId", -1);
		int regId = getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("regionId", 0);

		Spinner spinner = (Spinner)findViewById(R.id.phoneSpinner);
		// Matches by title; if two regions share a title, indexOf returns the first one.
		int spinnerId = cities.indexOf(DatabaseManager.getInstance().getRegionsWithId(regId).getTitle());
		spinner.setSelection(spinnerId);
		
		// Drop a stored address that no longer exists in the database
		int focusAddressId = getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("addressId", -1);
		// -1 means no address is stored, so there is nothing to check.
		if (focusAddressId != -1)
		{
			Addresses adr = DatabaseManager.getInstance().getAddressesWithId(focusAddressId);
			if (adr == null)
			{
				getSharedPreferences("Id", Context.MODE_PRIVATE).edit().putInt("addressId", -1).commit();
			}
	}
		ToggleButton definitionToggle = (ToggleButton) findViewById(R.id.definitionToggle);
		// On restart the change listener is already attached, so changing the toggle here also
		// writes the flag back as 1 or 0.
		if (definitionId == 1)
		{
			definitionToggle.setChecked(true);
		}
		else
		{
			definitionToggle.setChecked(false);
		}
	}
	
	/**
	 * Re-reads preferences whenever the activity comes back to the front, for example after the
	 * profile or order-history screen it started.
	 */
	protected void onRestart() {
		super.onRestart();
		Init();
	}
}
