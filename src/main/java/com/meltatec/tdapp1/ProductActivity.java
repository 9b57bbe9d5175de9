/*
 * Shows one product's details and lets the user pick a quantity, mark it as a favourite and write
 * the choice to the basket. onCreate reads the product, its regional price and any basket entry
 * (mod id 0) from the database, and seeds a running basket total from shared preferences "Id". The
 * plus and minus buttons change the shown count and that total together, and the basket button
 * saves both and closes the screen. Pictures load on a background thread and are shown from the UI
 * thread, and a one-time dialog stores whether large pictures should be fetched.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Basket;
import com.meltatec.delivery.model.old.ImageHashs;
import com.meltatec.delivery.model.old.Product;
import com.meltatec.delivery.utils.UrlAndConstDataOld;
import com.meltatec.delivery.utils.Utils;

public class ProductActivity extends Activity {
	/**
	 * Running basket total: the stored total plus or minus one unit price for each quantity change
	 * made on this screen.
	 */
	float totalPrice;
	/**
	 * The animation the next tap on the picture will start; it alternates between the up and down
	 * moves.
	 */
	TranslateAnimation productAnimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.product_layout);
		final TextView productCount=(TextView)findViewById(R.id.productCount);
		
		int productId=getIntent().getIntExtra("detailId", 0);
		TextView productPrice=(TextView)findViewById(R.id.productPrice);
		totalPrice=DatabaseManager.getTotalPrice(getSharedPreferences("Id", MODE_PRIVATE));
		int regionId=getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId", 0);
		// -1 means the high-quality question has not been answered yet; 1 is yes, 0 is no.
		final int definitionId=getSharedPreferences("Id", MODE_PRIVATE).getInt("definitionId",-1);
		final Product product=DatabaseManager.getInstance().getProductWithId(productId);
		final float prices=DatabaseManager.getInstance().getPrices(productId, regionId);

		ImageHashs imageHashs=DatabaseManager.getInstance().getImageHashs(product.getId());		
		// Products without a stored hash use an empty hash for picture file names.
		String productHash = (imageHashs==null)?"":imageHashs.getHash();

		Basket inBasketItem=DatabaseManager.getInstance().getBasket(productId, 0);
		
		if(inBasketItem!=null){
			productCount.setText(String.valueOf(inBasketItem.getAmount()));
			// When the product is already in the basket, the count and price start from the saved
			// amount, and totalPrice is left unchanged because it already includes them.
			productPrice.setText(DatabaseManager.getPriceAsStr(inBasketItem.getAmount()*prices)+" р");
		}else{
			totalPrice+=prices;
			productCount.setText("1");
			productPrice.setText(DatabaseManager.getPriceAsStr(prices)+" р");
		}
		
		TextView title=(TextView)findViewById(R.id.layoutTitle);
		title.setText(product.getTitle().toUpperCase());
		
		TextView weight=(TextView)findViewById(R.id.weight);
		weight.setText(product.getWeight());
		
		TextView description=(TextView)findViewById(R.id.description);
		description.setText(product.getDescription());
		
		// Shows the large picture if one is already saved under the hash plus "1"; otherwise the
		// small one is fetched. SetPicture names saved files by the hash plus the type's ordinal.
		if(!Utils.IsSave(productHash+"1"))
			SetPicture(productId, productHash, UrlAndConstDataOld.ImagesType.PRODUCT_SMALL);
		else
			SetPicture(productId, productHash, UrlAndConstDataOld.ImagesType.PRODUCT_BIG);

		
		SetProductImageAnimation();
		
		ImageView plusBut=(ImageView)findViewById(R.id.plusButton);
		plusBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shown count is the only record of the quantity; each tap reads it back from
				// the TextView.
				int countNow=Integer.parseInt(productCount.getText().toString())+1;
				productCount.setText(String.valueOf(countNow));
				
				totalPrice+=prices;
				
				productPrice.setText(DatabaseManager.getPriceAsStr(countNow*prices)+" р");
			}
		});
		
		ImageView minusBut=(ImageView)findViewById(R.id.minusButton);
		minusBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count stops at zero; at zero a tap changes neither the count nor totalPrice.
				if(Integer.parseInt(productCount.getText().toString())!=0){
					int countNow=Integer.parseInt(productCount.getText().toString())-1;
					productCount.setText(String.valueOf(countNow));
					
					totalPrice-=prices;
					
					productPrice.setText(DatabaseManager.getPriceAsStr(countNow*prices)+" р");
				}
			}
		});
		// This layout serves as the add-to-basket button.
		LinearLayout addToBasket=(LinearLayout)findViewById(R.id.linearLayout8);
		addToBasket.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddBasketItemsToDB();
			}
		});
		
		final ToggleButton favoriteToggleBut=(ToggleButton)findViewById(R.id.favoriteToggleBut);
		favoriteToggleBut.setChecked(product.getFavorite());
		favoriteToggleBut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The favourite flag is written to the database on every toggle, separately from
				// the basket.
				product.setFavorite(isChecked);
				if(isChecked)
					Toast.makeText(ProductActivity.this, "Добавлено в Избранное", Toast.LENGTH_SHORT).show();
				else Toast.makeText(ProductActivity.this, "Удалено из Избранного", Toast.LENGTH_SHORT).show();
				DatabaseManager.getInstance().updateProduct(product);
			}
		});
		
		ImageView backButton=(ImageView)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Runs last, so the small or saved picture is already requested before any large one.
		ShowPictureDefinitionDialog(productId, definitionId, productHash);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the bitmap from the image view when the screen is destroyed.
		ImageView productImage=(ImageView)findViewById(R.id.detailImage);
		productImage.setImageBitmap(null);
	}

	/**
	 * Fetches or prepares the picture with Utils.WorkWithPic on a new thread, then posts to the UI
	 * thread to show it, falling back to the default drawable if no saved file is found.
	 */
	private void SetPicture(final int productId,final String hash,final UrlAndConstDataOld.ImagesType type){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Utils.WorkWithPic(productId, type, hash, "shashlyk52");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The small image never replaces a large one that is already saved.
						if(type==UrlAndConstDataOld.ImagesType.PRODUCT_SMALL && Utils.IsSave(hash+"1"))
							return;
						// The file name is the hash followed by the type's ordinal, matching the
						// check in onCreate.
						Bitmap bitmap=Utils.GetImageFromSD(hash+String.valueOf(type.ordinal()));
						ImageView productImage=(ImageView)findViewById(R.id.detailImage);
						if(bitmap!=null)
							productImage.setImageBitmap(bitmap);
						else productImage.setImageResource(R.drawable.dafault);
					}
				});
			}
		}).start();
	}
	
	private void ShowPictureDefinitionDialog(final int productId,final int definitionId,final String productHash){
		// The answer is saved with commit, so later screens read 1 or 0 and skip the dialog. "Yes"
		// also loads the large picture at once; "No" keeps the small one.
		if(definitionId==-1){
			AlertDialog.Builder dialBuilder=new AlertDialog.Builder(this);
			dialBuilder.setMessage("Загружать изображения в высоком качестве?").setTitle("Качество изображений");
			dialBuilder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor=getSharedPreferences("Id", MODE_PRIVATE).edit();
					editor.putInt("definitionId", 1);
					editor.commit();
					
					SetPicture(productId, productHash, UrlAndConstDataOld.ImagesType.PRODUCT_BIG);
				}
			});
			dialBuilder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor=getSharedPreferences("Id", MODE_PRIVATE).edit();
					editor.putInt("definitionId", 0);
					editor.commit();
				}
			});
			AlertDialog dialog=dialBuilder.create();
			dialog.show();
		}
		// Since definitionId is the value read before the dialog, this branch is not reached on
		// the run that shows it; 0 loads nothing more.
		if(definitionId==1) SetPicture(productId, productHash, UrlAndConstDataOld.ImagesType.PRODUCT_BIG);
	}

	// Tapping the image slides it up; tapping again slides it back.
	void SetProductImageAnimation(){
		final ImageView productImage=(ImageView)findViewById(R.id.detailImage);
		
		// Moves the image from its place up by 80% of its own height. Fill-after keeps it there
		// until imageUp moves it back.
		final TranslateAnimation imageDown=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,-0.8f);
		imageDown.setInterpolator(new DecelerateInterpolator());
		imageDown.setDuration(1000);
		imageDown.setFillAfter(true);
		final TranslateAnimation imageUp=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -0.8f, TranslateAnimation.RELATIVE_TO_SELF,0);
		imageUp.setInterpolator(new DecelerateInterpolator());
		imageUp.setDuration(1000);
		imageUp.setFillAfter(true);
		imageUp.setFillEnabled(true);
		// The first tap slides the image up.
		productAnimation=imageDown;
		imageDown.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// After each move ends, the other move is queued and taps are accepted again.
				productAnimation=imageUp;
				productImage.setClickable(true);
			}
		});
		
		imageUp.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				productAnimation=imageDown;
				productImage.setClickable(true);
			}
		});
		
		((View) productImage.getParent()).setWillNotCacheDrawing(false);
		
		productImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while a move runs, so a second tap cannot restart it halfway;
				// the end listeners turn clicking back on.
				productImage.setClickable(false);
				productImage.startAnimation(productAnimation);
			}
		});	
	}
	
	/**
	 * Saves the running total first, then compares the shown count with any basket entry: no entry
	 * and count 0 shows a warning and keeps the screen open; no entry and count above 0 creates
	 * one; count 0 deletes the entry; a different count updates it. In every case except the
	 * first, the screen closes.
	 */
	private void AddBasketItemsToDB(){
		int productId=getIntent().getIntExtra("detailId", 0);
		TextView productCount=(TextView)findViewById(R.id.productCount);

		// The total is stored before the checks, so it is saved even when the empty-item warning
		// stops the add.
		getSharedPreferences("Id", MODE_PRIVATE).edit().putFloat("totalPrice", totalPrice).commit();
		Basket prodToBasket=new Basket();
		prodToBasket.setProductId(productId);
		int number=Integer.parseInt(productCount.getText().toString());
		prodToBasket.setAmount(number);
		prodToBasket.setModId(0);
		Basket basket=DatabaseManager.getInstance().getBasket(productId, 0);
		if(basket==null && number == 0){
			Toast.makeText(this,"Нельзя добавить пустой товар!" , Toast.LENGTH_SHORT).show();
		}else{
			if(basket==null && number != 0){
				DatabaseManager.getInstance().createBasket(prodToBasket);
				Toast.makeText(this, "Товар добавлен в корзину!", Toast.LENGTH_SHORT).show();
			}else if(number == 0){
				DatabaseManager.getInstance().deleteBasket(basket);
				Toast.makeText(this, "Товар удален из корзины!", Toast.LENGTH_SHORT).show();
			}else if(basket.getAmount()!=number){
				basket.setAmount(number);
				DatabaseManager.getInstance().updateBasket(basket);
				Toast.makeText(this, "Количество товара в корзине изменено!", Toast.LENGTH_SHORT).show();
			}
			
			finish();
		}
	}
}
