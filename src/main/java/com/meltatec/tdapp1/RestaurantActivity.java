/*
 * Shows one restaurant's description and a gallery of its images, with the restaurant id taken
 * from the "focusRestaurantId" extra. A background thread fetches any image not yet stored. Then,
 * on the UI thread, it builds two adapters over the same image list: zoom 1 uses plain ImageViews
 * and zoom 3 uses TouchImageViews. It shows the plain one. Tapping the small gallery expands its
 * frame to fill the parent and swaps in the zoomable adapter. Back undoes that swap before
 * leaving. Both adapters are null until the thread finishes, so the click and back handlers only
 * switch modes after that.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.RestaurantImages;
import com.meltatec.delivery.model.old.Restaurants;
import com.meltatec.delivery.utils.CustomGallery;
import com.meltatec.delivery.utils.TouchImageView;
import com.meltatec.delivery.utils.UrlAndConstDataOld;
import com.meltatec.delivery.utils.Utils;

import java.util.List;

public class RestaurantActivity extends Activity {

	/**
	 * Frame params captured once in onCreate; the click handler compares this exact object by
	 * reference to tell the small mode from full screen, and onBackPressed puts it back.
	 */
	ViewGroup.LayoutParams oldParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_layout);

		// Falls back to 0 when the extra is absent; the value goes straight into both database
		// queries.
		int restaurantId = this.getIntent().getIntExtra("focusRestaurantId", 0);
		final CustomGallery gal = (CustomGallery) findViewById(R.id.gallery1);

		final Restaurants restaurant = DatabaseManager.getInstance().getRestaurantsWithId(restaurantId);
		final List<RestaurantImages> images = DatabaseManager.getInstance().getAllRestaurantImages(restaurantId);

		TextView restaurantDetail = (TextView) findViewById(R.id.restaurantDetail);
		restaurantDetail.setText(Html.fromHtml(restaurant.getDescription()));

		// Shown before the worker thread starts and dismissed only in the UI callback, after every
		// image has been checked.
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("Данные загружаюся");
		progress.show();
		new Thread(new Runnable(){
			public void run() {
				// Download any restaurant images not yet cached on the SD card
				for (int i = 0; i<images.size();i++)
				{
					// The id plus "2" is the stored name; getView reads the bitmap under the same
					// key, so both places must keep the suffix.
					if (!Utils.IsSave(String.valueOf(images.get(i).getId())+"2"))
					{
						Utils.WorkWithPic(images.get(i).getId(),UrlAndConstDataOld.ImagesType.RESTAURANT,String.valueOf(images.get(i).getId()),UrlAndConstData.LOGIN);
					}
				}
				// Adapters must be set on the main thread; until this runs, gal.getAdapter() is
				// null and onBackPressed just leaves.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progress.dismiss();
						// A maxZoom of 1 makes getView create plain ImageViews; 3 makes it create
						// TouchImageViews capped at 3x zoom.
						noScaleAdapter = new CustomGalleryRestaurantImagesAdapter(RestaurantActivity.this, images, 1);
						scaleAdapter = new CustomGalleryRestaurantImagesAdapter(RestaurantActivity.this, images, 3);

						gal.setAdapter(noScaleAdapter);
					}

				});
			}
		}).start();

		LinearLayout mapButton = (LinearLayout) findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds "google.navigation:q=<longitude>,<latitude>", with longitude first as
				// written.
				Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + restaurant.getLongitude() + "," + restaurant.getLatitude()));
				startActivity(next);

			}
		});

		ImageView settingsButton = (ImageView) findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent next = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(next);
			}
		});
		
		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the overridden onBackPressed, so this button also collapses the
				// full-screen gallery first.
				onBackPressed();
			}
		});
		
		final FrameLayout fl = (FrameLayout) findViewById(R.id.frameLayout1);
		oldParams = fl.getLayoutParams();

		gal.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (fl.getLayoutParams() == oldParams) {
					// Expand the gallery to full screen with the zoomable adapter
					RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					fl.setLayoutParams(sp);
					gal.setAdapter(scaleAdapter);
					gal.setSpacing(0);
					// Swapping adapters resets the selection, so the tapped position is reapplied
					// to keep the same image on screen.
					gal.setSelection(position);
				}
				else {
					// In full-screen mode any tap zooms the currently selected view; if it is not
					// a TouchImageView, the cast throws and the error is only logged.
					try{
						((TouchImageView) gal.getSelectedView()).DoubleTap();
					}
					catch(Exception e)
					{
						Log.e("error", e.toString());
					}
				}
			}
		});
	}

	public void onBackPressed() {
		CustomGallery gal = (CustomGallery) findViewById(R.id.gallery1);
		FrameLayout fl = (FrameLayout) findViewById(R.id.frameLayout1);

			if (gal.getAdapter() != null) {
				if (gal.getAdapter() == scaleAdapter)
				{
					// Setting the adapter resets the selection, so the position shown is read
					// before it.
					int position = gal.getSelectedItemPosition();
					fl.setLayoutParams(oldParams);
					gal.setAdapter(noScaleAdapter);
					// 30 is the small-mode spacing; full screen uses 0.
					gal.setSpacing(30);
					gal.setSelection(position);
				} 
				else {
					super.onBackPressed();
				}
			}
			else {
			super.onBackPressed();
			}

	}

	/**
	 * Both are created together in the download callback over the same images list; only their
	 * zoom limit differs.
	 */
	CustomGalleryRestaurantImagesAdapter scaleAdapter;
	CustomGalleryRestaurantImagesAdapter noScaleAdapter;

	/**
	 * Serves restaurant images from storage, keyed by image id plus "2"; maxZoom chooses between a
	 * fixed ImageView (1) and a zoomable TouchImageView (anything else).
	 */
	public class CustomGalleryRestaurantImagesAdapter extends BaseAdapter {
		RestaurantActivity context;
		float maxZoom;
		List<RestaurantImages> images;

		public CustomGalleryRestaurantImagesAdapter(RestaurantActivity context, List<RestaurantImages> images, float maxZoom) {
			this.context = context;
			this.maxZoom = maxZoom;
			this.images = images;
		}

		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return images.get(position).getId();
		}

		public long getItemId(int position) {
			return images.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Only a new view picks its class from maxZoom; a recycled view keeps the class it was
			// created with.
			if (convertView == null) {
				if (maxZoom == 1) {
					convertView = new ImageView(context);
				}
				else
				{
					convertView = new TouchImageView(context);
				}

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.position = position;

				convertView.setTag(viewHolder);
			}
			else
			{
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.position = position;
			}

			// Reapplied on every bind, so each item fills the gallery height and width.
			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));

			// A recycled view still holds the previous item's bitmap, so it is cleared before the
			// new one is loaded.
			if (((ImageView) convertView).getDrawable() != null) {
				try {
					((ImageView) convertView).setImageBitmap(null);
				}
				catch(Exception e)
				{
					Log.e("err", "Bitmap doesn't recycle in ProductActivity");
				}
			}

			((ImageView) convertView).setImageBitmap(Utils.GetImageFromSD(String.valueOf(images.get(position).getId())+"2"));
			// Same test as at creation: only the zoomable adapter sets a zoom cap.
			if (maxZoom != 1)
			{
				((TouchImageView) convertView).setMaxZoom(maxZoom);
			}
			convertView.setPadding(5, 5, 5, 5);

			return convertView;
		}
	}

	/**
	 * Tag attached to each item view, recording the position it was last bound to.
	 */
	private static class ViewHolder {
		public int position;
	}

}
