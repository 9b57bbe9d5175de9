/*
 * Startup screen that brings the local catalogue up to date, makes sure a region is chosen and
 * then opens TabsActivity. onCreate shows a progress dialog and starts updateDataBase, whose
 * thread loads the version record and compares its signature with the one saved in the "Id"
 * preferences; only when they differ does it download each table in turn. Back on the UI thread,
 * success leads to regionChange, which uses the stored region, picks a sole region by itself or
 * offers a spinner, and then startProgram checks the server version before launching the tabs.
 * Failures lead to a retry dialog whose "yes" reruns onCreate and whose "no" continues with the
 * data already stored. The "Id" preferences hold the shared state: last data signature, region id,
 * the region's minimum sum and the program version.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Regions;
import com.meltatec.delivery.utils.UrlAndConstDataOld;
import com.meltatec.delivery.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceBrandActivity extends Activity
{
	final int ALFA = 70;
	/**
	 * Shared between onCreate, the update thread's callbacks and startProgram, which dismisses it
	 * before leaving this screen.
	 */
	ProgressDialog progressDialog;
	Boolean isRunning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_brand);
		// Sets up the shared DatabaseManager before the update thread and regionChange call
		// getInstance on it.
		DatabaseManager.init(this);
		// Registers the device with Google Cloud Messaging under the configured sender id.
		GCMRegistrar.register(this, UrlAndConstData.SENDER_ID);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user cannot leave the spinner while the update thread runs; it
		// stays until regionChange hides it or startProgram dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Проверка обновлений");
		progressDialog.show();
		getSharedPreferences("Id", MODE_PRIVATE).getInt("minCashForRegion", 0);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.linearLayout10);
		// Returns at once; the network work and the later region choice run from the thread
		// started there.
		updateDataBase(progressDialog);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the layout repeats region choice as if the update had succeeded, so with
				// a stored region it goes straight to startProgram.
				regionChange(progressDialog, true);
			}
		});
	}

	/**
	 * Compares the signature saved after the last full download with the version row just loaded.
	 * An empty saved signature, as on first launch, always forces an update; the match ignores
	 * case. If no version row exists, get(0) throws and the update thread's catch shows the error
	 * dialog.
	 */
	private boolean updateIsNeed()
	{
		SharedPreferences prefs = ChoiceBrandActivity.this.getSharedPreferences("Id", MODE_PRIVATE);
		String programLastSign = prefs.getString("programLastSign", "");
		String serverLastSign = DatabaseManager.getInstance().getAllVersion().get(0).getLastSign();
		if (programLastSign.length() == 0 || !programLastSign.equalsIgnoreCase(serverLastSign))
			return true;
		return false;
	}
	
	/**
	 * Called only after every table loaded, so the next launch finds matching signatures and skips
	 * the download.
	 */
	private void saveDatabaseVersion()
	{
		SharedPreferences prefs = ChoiceBrandActivity.this.getSharedPreferences("Id", MODE_PRIVATE);
		String lastSign = DatabaseManager.getInstance().getAllVersion().get(0).getLastSign();
		prefs.edit().putString("programLastSign", lastSign).commit();
	}
	
	/**
	 * Without a version row, startProgram's get(0) throws and it shows the update prompt instead
	 * of opening the tabs, so a partial download does not lead into the tabs.
	 */
	private void discardDatabaseVersion()
	{
		DatabaseManager.getInstance().deleteAllVersion();
	}
	
	private void updateDataBase(final ProgressDialog progress)
	{
		Thread thread = new Thread(new Runnable() {
			
			// Starts true and is ANDed with each load result; on the no-update path it holds only
			// the version load result.
			Boolean rezult = true;
			@Override
			public void run() {
				try
				{
					DatabaseManager db = DatabaseManager.getInstance();
					Utils.migrateOldDB(db, getFilesDir()+"Path.db", getApplicationContext());
					String login = "client_demo";
					// The version request runs first so updateIsNeed sees the fresh server
					// signature. The non-short-circuit & keeps every later request running after a
					// failure: if categories fails, rezult becomes false but the other 11 loads
					// still run.
					rezult = rezult & Utils.LoadData(db, "get_settings.php" ,UrlAndConstDataOld.UrlTypes.VERSION, login);
					
					if (updateIsNeed())
					{
						// Dialog text may only be changed on the UI thread, hence the post from
						// this worker thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progress.setMessage("Обновление данных");
							}
						});
						rezult = rezult & Utils.LoadData(db, "get_categories.php" ,UrlAndConstDataOld.UrlTypes.CATEGORY, login);
						rezult = rezult & Utils.LoadData(db, "get_products.php" ,UrlAndConstDataOld.UrlTypes.PRODUCT, login);
						rezult = rezult & Utils.LoadData(db, "get_prices.php" ,UrlAndConstDataOld.UrlTypes.PRICES, login);
						rezult = rezult & Utils.LoadData(db, "get_category_regions.php" ,UrlAndConstDataOld.UrlTypes.CATEGORYTOREGIONS, login);
						rezult = rezult & Utils.LoadData(db, "get_tag_title.php" ,UrlAndConstDataOld.UrlTypes.TAGS, login);
						rezult = rezult & Utils.LoadData(db, "get_tags_note.php" ,UrlAndConstDataOld.UrlTypes.PRODUCTSTOTAG, login);
						rezult = rezult & Utils.LoadData(db, "get_regions.php" ,UrlAndConstDataOld.UrlTypes.REGIONS, login);
						rezult = rezult & Utils.LoadData(db, "get_modifiers.php" ,UrlAndConstDataOld.UrlTypes.MODIFERS, login);
						rezult = rezult & Utils.LoadData(db, "get_marketplaces.php" ,UrlAndConstDataOld.UrlTypes.RESTAURANTS, login);
						rezult = rezult & Utils.LoadData(db, "get_image_marketplaces.php" ,UrlAndConstDataOld.UrlTypes.RESTAURANTIMAGES, login);
						rezult = rezult & Utils.LoadData(db, "get_image_hash_all.php" ,UrlAndConstDataOld.UrlTypes.IMAGESHASHS, login);
						rezult = rezult & Utils.LoadData(db, "get_timetable.php" ,UrlAndConstDataOld.UrlTypes.TIMETABLE, login);
						
						if (rezult)
							saveDatabaseVersion();
						else
							discardDatabaseVersion();
					}
				}
				catch (Exception e)
				{
					// The error dialog is shown here; returning skips the final UI step below,
					// which would show it a second time.
					rezult = false;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run()
						{
							Dialogs.getSynchronizationErrorDialog(ChoiceBrandActivity.this, progress).show();
						}
					});
					return;
				}
				// Final step on the UI thread: success goes to region choice, failure to the retry
				// dialog.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						if (rezult)
							regionChange(progress, rezult);
						else
							Dialogs.getSynchronizationErrorDialog(ChoiceBrandActivity.this, progress).show();
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Posts the message and progress value to the UI thread, so it can be called from a worker
	 * thread.
	 */
	private void setProgress(final String title, final int number, final ProgressDialog progress)
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progress.setMessage(title);
				progress.setProgress(number);
			}
		});
	}
	
	private void regionChange( ProgressDialog progress, Boolean rezult)
	{
		// Only hidden here; startProgram or the retry button dismisses it.
		if (progress != null)progress.hide();
		if (rezult)
		{
			// 0 means no region was saved yet; the saved region must also still exist in the
			// refreshed data.
			final int regId = getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId", 0);
			Regions region = DatabaseManager.getInstance().getRegionsWithId(regId);
			if (regId != 0 && region != null) startProgram();
			else
			{
				final List<Regions> regions = DatabaseManager.getInstance().getAllRegions();
				if (regions.size() > 1)
				{
					final Spinner spinner = (Spinner)findViewById(R.id.phoneSpinner);
					spinner.setVisibility(View.VISIBLE);
					// the last entry is the "choose a city" prompt
					final List<String> titles = new ArrayList<String>()
							{{
								for (Regions region : regions)
									add(region.getTitle());
								add("Выберите город..");
							}};
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.cities_listview_element, titles);
					adapter.setDropDownViewResource(R.layout.cities_listview_dropdown_element);
					spinner.setAdapter(adapter);
					// With 3 regions, titles has 4 entries and index 3 is the prompt, so nothing
					// is chosen until the user picks. The selection this triggers reaches
					// onItemSelected with the prompt position, which the check below ignores.
					spinner.setSelection(titles.size()-1);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							if ( position != titles.size() - 1  )
							{
								spinner.setVisibility(View.INVISIBLE);
								// Titles were built in the same order as regions, so the spinner
								// position is also the index into regions.
								Regions region = regions.get(position);
								SharedPreferences.Editor editor = getSharedPreferences("Id", MODE_PRIVATE).edit();
								editor.putInt("regionId", region.getId());
								editor.commit();
								editor = getSharedPreferences("Id", MODE_PRIVATE).edit();
								editor.putInt("minCashForRegion", region.getMinCash());
								editor.commit();
								startProgram();
							}
						}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
				// With no regions in the database there is nothing to choose: the update is offered again.
				else if (regions.isEmpty())
					regionChange(progress, false);
				else
				{
					// Exactly one region: it is saved and used without showing the spinner.
					Regions onlyRegion = regions.get(0);
					int onlyRegionId = onlyRegion.getId();
					int minCashForRegion = onlyRegion.getMinCash();
					SharedPreferences.Editor editor = getSharedPreferences("Id", MODE_PRIVATE).edit();
					editor.putInt("regionId", onlyRegionId);
					editor.commit();
					editor = getSharedPreferences("Id", MODE_PRIVATE).edit();
					editor.putInt("minCashForRegion", minCashForRegion);
					editor.commit();
					startProgram();
				}
			}
		}
		else
		{
			// Reached when the update failed or when no regions exist: the user is told to connect
			// and offered a retry.
			Toast.makeText(getApplicationContext(), "Необходимо обновление базы данных, пожалуйста подлючитесь к интернету!", Toast.LENGTH_SHORT).show();
			Dialogs.getSynchronizationErrorDialog(ChoiceBrandActivity.this, progress).show();
		}
	}
	
	
	
	/**
	 * Leaves this screen: checks the stored program version against the server's, then opens the
	 * tabs or the version dialog. A stored 0 means none was saved yet, so the first launch just
	 * stores the server value; stored 3 against server 4 shows the dialog and stores 4.
	 */
	private void startProgram()
	{
		if (progressDialog != null) progressDialog.dismiss();
		int version = 0;
		try
		{
			version = DatabaseManager.getInstance().getAllVersion().get(0).getServerVersion();
			if (getSharedPreferences("Id", MODE_PRIVATE).getInt("programVersion", 0) != 0 && getSharedPreferences("Id", MODE_PRIVATE).getInt("programVersion", 0) != version)
			{
				Dialogs.getVersionErrorDialog(ChoiceBrandActivity.this).show();
				// The new version is stored once it has been announced, so the dialog shows once
				// for each change and not again after the update.
				getSharedPreferences("Id", MODE_PRIVATE).edit().putInt("programVersion", version).commit();
			}
			else
			{
				getSharedPreferences("Id", MODE_PRIVATE).edit().putInt("programVersion", version).commit();
				Intent second = new Intent(this, TabsActivity.class);
				second.putExtra("parentId", UrlAndConstDataOld.menuId);
				// Started for a result so onActivityResult can close this screen when the tabs
				// come back cancelled.
				this.startActivityForResult(second, 0);
			}
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Необходимо обновление базы данных, пожалуйста подлючитесь к интернету!", Toast.LENGTH_SHORT).show();
			// Reading the version failed, for example after discardDatabaseVersion removed it; no
			// progress dialog is passed because it was already dismissed above.
			Dialogs.getSynchronizationErrorDialog(ChoiceBrandActivity.this, null).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // When the started screen returns cancelled, this activity closes too.
	    if(resultCode == RESULT_CANCELED)
	    	finish();
	}
	
	/**
	 * Builds the two dialogs, each tied to the activity instance they act on.
	 */
	private static class Dialogs
    {
		public static Dialog getSynchronizationErrorDialog(final ChoiceBrandActivity context, final ProgressDialog progress)
		{	
	        AlertDialog.Builder dialBuilder = new AlertDialog.Builder(context);
	        dialBuilder.setMessage("Данные могли устареть: повторить попытку обновления? \n" +
							        " (возможно отсутствует подключение к интернету)")
	        		   .setTitle("Ошибка обновления базы данных!");
	        
	        dialBuilder.setPositiveButton("Да",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Calling onCreate again shows a new progress dialog and restarts the whole
					// update, so the old one is dismissed first.
					if (progress != null) progress.dismiss();
					context.onCreate(Bundle.EMPTY);
				}
			});
	        dialBuilder.setNegativeButton("Нет",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Declining the retry goes on with whatever data is already in the database.
					context.regionChange(progress, true);
				}
			});
			
			return dialBuilder.create();
		}	
		
		/**
		 * Yes opens the app's store page; no opens the tabs anyway with the same extras as
		 * startProgram.
		 */
		public static Dialog getVersionErrorDialog(final ChoiceBrandActivity context)
		{
	        AlertDialog.Builder dialBuilder = new AlertDialog.Builder(context);
	        dialBuilder.setMessage("Ваша версия программы больше не поддерживается, обновить?\n (возможна работа со сбоями)")
	        		   .setTitle("Обновение программы");
	        
	        dialBuilder.setPositiveButton("Да",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{	
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.meltatec.sushitime"));
					context.startActivityForResult(intent, 0);
				}
			});
	        dialBuilder.setNegativeButton("Нет",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{		
					Intent second = new Intent(context, TabsActivity.class);
					second.putExtra("parentId", UrlAndConstDataOld.menuId);
					context.startActivityForResult(second, 0);
				}
			});
			
			return dialBuilder.create();
		}	
    }

}
