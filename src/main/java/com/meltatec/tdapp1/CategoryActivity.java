/*
 * Shows the products of one category, or of the favourites when the passed parentId equals the
 * favourites id, as a list of rows with image, title, price and weight. Each row's button adds one
 * unit of that product to the basket. The adapter loads products from the database on a background
 * thread and then redraws on the UI thread. Image hashes and prices are fetched lazily per row,
 * and images missing from storage are downloaded on a five-thread pool that onDestroy shuts down.
 * Tapping a row opens ProductActivity with the product id and category id.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Basket;
import com.meltatec.delivery.model.old.Categories;
import com.meltatec.delivery.model.old.Product;
import com.meltatec.delivery.utils.UrlAndConstDataOld;
import com.meltatec.delivery.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CategoryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		
		// A missing extra gives 0; the title falls back to the generic menu word when no category
		// has that id.
		final int parentId = getIntent().getIntExtra("parentId", 0);
		ListView lv = (ListView)findViewById(R.id.listView1);
		String parentTitle = "Меню";
		Categories cat = DatabaseManager.getInstance().getCategoriesWithId(parentId);
		if (cat != null)
			parentTitle = cat.getTitle();
		
		((TextView)findViewById(R.id.newsTitle)).setText(parentTitle.toUpperCase());
		// The adapter constructor looks up this activity's progress bar, so setContentView must
		// already have run.
		ListViewCategoryAdapter lvMyAdapter = new ListViewCategoryAdapter(this);
		lv.setAdapter(lvMyAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// id comes from getItemId, which is the product id, narrowed to int.
				int detailId = (int)id;
				
				Intent openProductIntent = new Intent(getApplicationContext(), ProductActivity.class);
				openProductIntent.putExtra("menuType", TabsActivity.TabsCurrent.Product.ordinal());
				openProductIntent.putExtra("detailId", detailId);
				openProductIntent.putExtra("parentId", parentId);
				startActivity(openProductIntent);				
			}			
		});		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list's download threads end once their work is done.
		((ListViewCategoryAdapter) ((ListView)findViewById(R.id.listView1)).getAdapter()).executorService.shutdown();
	}

	public class ListViewCategoryAdapter extends BaseAdapter 
	{
		/**
		 * Replaced wholesale by the loading thread; empty until then, so the list starts with no
		 * rows.
		 */
		List<Product> products = new ArrayList<Product>();
		/**
		 * Caches indexed by row position, appended to as rows are first drawn.
		 */
		List<String> prices = new ArrayList<String>();
		List<String> hashs = new ArrayList<String>();
		Activity context;
		
		ExecutorService executorService = Executors.newFixedThreadPool(5);
		
		public ListViewCategoryAdapter(Activity context)
		{
			this.context = context;
			final int parentId = context.getIntent().getIntExtra("parentId", 0);
			// Region id from the Id preferences, or 0 if none is stored.
			final int regionId = getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId",0);	
			if(products.isEmpty())
			{				
				final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar1);				
				progressBar.setVisibility(View.VISIBLE);
				
				new Thread(
						new Runnable() {							
							@Override
							public void run() {
								
								if (parentId != UrlAndConstDataOld.favoriteCategoriesId)
								{									
									products = DatabaseManager.getInstance().getProductsOfCategory(parentId, regionId);
								}
								else
								{
									products = DatabaseManager.getInstance().getProductsOfFavoriteCategory(regionId);
								}
								
								// Views can only be touched on the UI thread, so hiding the
								// progress bar and redrawing happen there.
								runOnUiThread(new Runnable() {
									@Override
									public void run(){
										progressBar.setVisibility(ProgressBar.INVISIBLE);
										notifyDataSetInvalidated();
									}
								});								
							}
						}
					).start();
				
			}			
		}		
		
		@Override
		public int getCount() {
			return products.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the product id rather than the Product.
			return products.get(position).getId();
		}
		@Override
		public long getItemId(int position) {
			return products.get(position).getId();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder; 
			if (convertView == null) 
			{
				convertView = context.getLayoutInflater().inflate(R.layout.product_item, null);

				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.position = position;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.position = position;
			}
			
			// Clears a recycled row's previous picture before this row's image is looked up.
			holder.iv.setImageBitmap(null);
			// Looks up the hash once per position; any exception stores an empty string, so the
			// lookup is not retried.
			if(hashs.size() <= position)
			{
				try
				{
					String hash = DatabaseManager.getInstance().getImageHashs(products.get(position).getId()).getHash();
					hashs.add(hash);
				}
				catch(Exception e){
					hashs.add("");
				}
			}						
			// Image files are named by hash with a trailing 0.
			if(Utils.IsSave(hashs.get(position)+"0"))
			{
				holder.iv.setImageBitmap(Utils.GetImageFromSD(hashs.get(position)+"0"));
			}
			else
			{
				final int productId = this.products.get(position).getId();
				final String productHash = hashs.get(position);
				// The download runs on the pool, and the result is then read back from storage
				// under the same name.
				executorService.submit(new Runnable() {
					
					@Override
					public void run() {
						Utils.WorkWithPic(productId, UrlAndConstDataOld.ImagesType.PRODUCT_SMALL, productHash, "API_KEY_PLACEHOLDER");
						
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// the view may have been recycled for another row meanwhile
								if(position == holder.position){
									Bitmap image = Utils.GetImageFromSD(productHash+"0");
									
									if(image != null){
										holder.iv.setImageBitmap(image);
									}else{
										// Falls back to the bundled drawable when nothing could be
										// read.
										holder.iv.setImageResource(R.drawable.dafault);
									}									
								}
							}
						});
					}
				});
			}			
			
			TextView tv1 = (TextView)convertView.findViewById(R.id.textView1); 
			tv1.setText(products.get(position).getTitle().toUpperCase());
			String price;
			// The price string is read from the database once per position, then served from the
			// cache.
			if(prices.size() > position)
			{
				price = prices.get(position);
			}
			else
			{
				final int regionId = getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId",0);
				price = DatabaseManager.getInstance().getPricesStr(products.get(position).getId(), regionId);
				prices.add(price);
			}
			((TextView)convertView.findViewById(R.id.priceText)).setText(price + " р");
			((TextView)convertView.findViewById(R.id.weight)).setText(products.get(position).getWeight());
			convertView.findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{			
					// The new total is the stored total plus this product's price, e.g. 300 + 150
					// stores 450.
					float totalPrice = DatabaseManager.getTotalPrice(getSharedPreferences("Id", MODE_PRIVATE));				
					// holder.position is read at click time, so a recycled row adds whatever
					// product it shows now.
					int productId = products.get(holder.position).getId();
					AddBasketItemsToDB(productId,DatabaseManager.getInstance().getPrices(productId, getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId",0))+totalPrice);
				}
			});
			return convertView;
		}
		
		/**
		 * Saves the new total first, then either creates a basket row with amount 1 and modifier 0
		 * or increments the existing row for this product and modifier 0.
		 */
		private void AddBasketItemsToDB(int productId, float totalPrice) 
		{			
			getSharedPreferences("Id", MODE_PRIVATE).edit().putFloat("totalPrice",totalPrice).commit();
			
			Basket basket = DatabaseManager.getInstance().getBasket(productId, 0);
			if(basket == null)
			{
				Basket prodToBasket = new Basket();
				prodToBasket.setProductId(productId);
				prodToBasket.setAmount(1);
				prodToBasket.setModId(0);
				DatabaseManager.getInstance().createBasket(prodToBasket);
			}
			else
			{
				basket.setAmount(basket.getAmount()+1);
				DatabaseManager.getInstance().updateBasket(basket);
			}
			Toast.makeText(CategoryActivity.this, "Добавлено в корзину!", Toast.LENGTH_SHORT).show();
		}
				
	}
	/**
	 * Holds the row's image view and the position it currently shows; position is rewritten on
	 * every bind, so late download callbacks and click handlers act on the row's current product.
	 */
	private static class ViewHolder {
		public ImageView iv;
		public int position;
	}
}
