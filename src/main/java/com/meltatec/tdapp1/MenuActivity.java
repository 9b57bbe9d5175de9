/*
 * Shows one level of the category menu as a list with a picture per row, for the parent category
 * in the "parentId" extra and the region stored in preferences. ListViewMenuAdapter builds
 * parallel lists of ids, titles and main product ids in its constructor and fills image hashes
 * lazily as rows are shown. Pictures already on storage are set at once; others are downloaded on
 * the adapter's thread pool and set on the UI thread if the row still shows the same position.
 * Tapping a row opens TabsActivity in menu mode when the category has subcategories and in
 * category mode otherwise. The adapter is replaced on resume and on a RESULT_FIRST_USER result,
 * shutting down the old pool each time.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Categories;
import com.meltatec.delivery.model.old.Product;
import com.meltatec.delivery.utils.UrlAndConstDataOld;
import com.meltatec.delivery.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MenuActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		int parentId = getIntent().getIntExtra("parentId", 0);
		ListView listView = (ListView) findViewById(R.id.listView1);
		Categories cat = DatabaseManager.getInstance().getCategoriesWithId(parentId);
		String parentTitle = "МЕНЮ";
		// With no category for that id the default heading stays.
		if (cat != null)
		{
			parentTitle = cat.getTitle();
		}
		((TextView)findViewById( R.id.newsTitle)).setText(parentTitle.toUpperCase());
		ListViewMenuAdapter adapter = new ListViewMenuAdapter(this);
		listView.setAdapter(adapter);
		AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The item id is the category id from getItemId, which becomes the parent of the
				// next screen.
				int parentId = (int)id;
				int regionId = getSharedPreferences("Id",MODE_PRIVATE).getInt("regionId", 0);
				List<Categories> categoriesList = DatabaseManager.getInstance().getCategories(parentId, regionId,1L,false );
				Intent next;

				// Subcategories found: the next screen shows another menu level; none: it shows
				// the category's contents.
				if (categoriesList.size() > 0) {
					next = new Intent(getApplicationContext(), TabsActivity.class);
					next.putExtra("menuType", TabsActivity.TabsCurrent.Menu.ordinal());
				} else {
					next = new Intent(getApplicationContext(), TabsActivity.class);
					next.putExtra("menuType", TabsActivity.TabsCurrent.Category.ordinal());
				}
				next.putExtra("parentId", parentId);

				startActivity(next);
			}
		};
		listView.setOnItemClickListener(listViewListener);
	}
	
	@Override
	public void onBackPressed() {
		// Reports RESULT_CANCELED to an activity that started this one for a result.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ListView listView = (ListView) findViewById(R.id.listView1);
		// The adapter is rebuilt on every resume so changes made on other screens, such as
		// favorites, show up; the old adapter's download threads end once their work is done.
		((ListViewMenuAdapter) listView.getAdapter()).executorService.shutdown();
		listView.setAdapter(new ListViewMenuAdapter(this));
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A child screen returning RESULT_FIRST_USER triggers the same rebuild as onResume.
		if (resultCode == RESULT_FIRST_USER)
		{
			ListView listView = (ListView) findViewById(R.id.listView1);
			((ListViewMenuAdapter) listView.getAdapter()).executorService.shutdown();
			listView.setAdapter(new ListViewMenuAdapter(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown refuses new downloads; tasks already queued still run to completion.
		ListView listView = (ListView) findViewById(R.id.listView1);
		((ListViewMenuAdapter) listView.getAdapter()).executorService.shutdown();
	}
	
	public  class ListViewMenuAdapter extends BaseAdapter
	{
		/**
		 * The lists share indexes by row; hashes is filled later in getView.
		 */
		List<Integer> categoriesId = new ArrayList<Integer>();
		List<Integer> productIds = new ArrayList<Integer>();
		List<String> categoryTitles = new ArrayList<String>();
		List<String> hashes = new ArrayList<String>();
		Activity context;
		ExecutorService executorService;
		
		public ListViewMenuAdapter(Activity context) {
			// At most five pictures download at once for this adapter.
			executorService = Executors.newFixedThreadPool(5);
			this.context = context;
			int parentId = context.getIntent().getIntExtra("parentId", 0);
			int regionId = context.getSharedPreferences("Id",MODE_PRIVATE).getInt("regionId", 0);
			List<Categories> categories = DatabaseManager.getInstance().getCategories(parentId, regionId,parentId == UrlAndConstDataOld.menuId);
			for (Categories cat : categories)
			{
				categoriesId.add(cat.getId());
				categoryTitles.add(cat.getTitle().toUpperCase());
				// The favorites category has no main product
				if (cat.getId()  != UrlAndConstDataOld.favoriteCategoriesId) {
					Product product = DatabaseManager.getInstance().getMainProductOfCategory(cat.getId(), regionId);
					if (product != null) {
						productIds.add(product.getId());
					}
					else
						productIds.add(-1);
				}
				else
					productIds.add(-1);
			}
			if (parentId == UrlAndConstDataOld.menuId) {
				List<Product> favoriteProducts = DatabaseManager.getInstance().getFavoriteProducts();
				if (favoriteProducts.isEmpty()) {
					// On the top menu with no favorite products, index 0 is removed from all three
					// lists together so they keep the same length and stay aligned.
					categoryTitles.remove(0);
					categoriesId.remove(0);
					productIds.remove(0);
				}
			}
		}

		@Override
		public int getCount() {
			return categoryTitles.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryTitles.get(position);
		}

		/**
		 * Returns the category id, not the position; the click listener depends on this.
		 */
		@Override
		public long getItemId(int position) {
			return categoriesId.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null)
			{
				final LayoutInflater inflater = context.getLayoutInflater();
				convertView = inflater.inflate(R.layout.category_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView1);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Recorded so the download callback can tell whether this view now shows another row.
			viewHolder.position = position;
			if (viewHolder.imageView != null) {
				if (categoriesId.get(position) == UrlAndConstDataOld.favoriteCategoriesId) {
					viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					viewHolder.imageView.setPadding(20, 20, 20, 20);
					viewHolder.imageView.setImageResource(R.drawable.favorite_toggle_but_on);
				}
				else {
					viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					viewHolder.imageView.setPadding(0, 0, 0, 0);
					// a recycled row must not keep the previous row's picture
					viewHolder.imageView.setImageResource(R.drawable.dafault);
				}
			}
			// Hashes are cached on first display. Entries are appended for every row up to position,
			// so each lands at its own index in whatever order rows are first requested.
			while (hashes.size() <= position)
				try{
					// For example, a first request for position 2 with an empty cache adds hashes
					// for rows 0, 1 and 2. A failed lookup stores an empty hash so the row keeps
					// the default picture.
					if (productIds.get(hashes.size()) != -1) {
						String hash = DatabaseManager.getInstance().getImageHashs(productIds.get(hashes.size())).getHash();
						hashes.add(hash);}
					else
						hashes.add("");
				}catch (Exception e) {
					hashes.add("");
				}
			if (viewHolder.imageView != null) {
				final String hash = hashes.get(position);
				// An empty hash means no picture is known, so the default image set above stays.
				if (!hash.equals(""))
				if (Utils.IsSave(hash+"0"))
				{
					viewHolder.imageView.setImageBitmap(Utils.GetImageFromSD(hash+"0"));
				}
				else
					executorService.submit(new Runnable()
					{
						@Override
						public void run() {
							// Downloads the small product picture to storage under that hash; the
							// UI-thread step then reads it back.
							Utils.WorkWithPic(productIds.get(position), UrlAndConstDataOld.ImagesType.PRODUCT_SMALL, hashes.get(position), "client_demo");
							context.runOnUiThread(new Runnable()
							{
								@Override
								public void run() {
									// the view may have been recycled for another row meanwhile
									if (position == viewHolder.position)
									{
										Bitmap image = Utils.GetImageFromSD(hashes.get(viewHolder.position)+"0");
										if (image != null)
											viewHolder.imageView.setImageBitmap(image);
										else
											viewHolder.imageView.setImageResource(R.drawable.dafault);
									}

								}
							});
						}
					});

			}
			// Set on every call because a recycled view still shows the previous row's title.
			TextView tv1 = (TextView)convertView.findViewById(R.id.textView1);
			tv1.setText(categoryTitles.get(position).toUpperCase());
			
			return convertView;
		}
		
		
		
	}
	
	/**
	 * Caches a row's image view and the position it currently shows.
	 */
	private static class ViewHolder
	{
		public ImageView imageView;
		public int position;
		public int categoryId;
	}

}
