/*
 * Shows the shopping basket kept in the local database and sends it as an order. Each row can open
 * the product screen or delete the item, and the running total is kept in the "Id" preferences
 * under "totalPrice". The order button checks that total against the region minimum and zero, and
 * then against today's delivery hours, asking the user to confirm when delivery is closed.
 * SendOrderBeforeOddQuestion then hands a prepared send thread and a progress dialog to
 * BasketDialog. On a reply of "1", the thread saves an order history record with its product
 * lines, clears the basket and total, and refreshes the list.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Basket;
import com.meltatec.delivery.model.old.OrdersHistory;
import com.meltatec.delivery.model.old.OrdersProducts;
import com.meltatec.delivery.model.old.Product;
import com.meltatec.delivery.model.old.TimeTable;
import com.meltatec.socialnetworks.SocialActivity;
import com.meltatec.socialnetworks.VKLib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The network field set in onCreate is inherited from SocialActivity.
 */
public class BasketActivity extends SocialActivity {
	/**
	 * Only onCreate reads this; while it is true, each onCreate resets the saved addressId to -1.
	 */
	Boolean firstStart=true;
	ProgressDialog progressDialog;
	/**
	 * Kept so that onResume can refresh the dialog when the activity comes back to the front.
	 */
	BasketDialog orderDialog;
	
	/**
	 * Region and total are read on the UI thread before the thread is built. The thread is not
	 * started here; BasketDialog receives it, and its own code decides when it runs.
	 */
	void SendOrderBeforeOddQuestion() {
		final int regId = this.getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId",
				0);
		// Used only for the summary line; the success branch reads the stored total again once the
		// reply is in.
		final float totalPrice = DatabaseManager
				.getTotalPrice(getSharedPreferences("Id", MODE_PRIVATE));
		Thread sendOrderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Basket> items = DatabaseManager.getInstance()
							.getBasketAll();
					final List<String> basketItems = new ArrayList<String>();
					int count = items.size();
					// Builds one readable line per item, e.g. amount 2 at price 150.0 gives
					// "<title> 2 шт. по 150.0 руб за шт.". An exception while looking up an item
					// skips only that item's line.
					for (int i = 0; i < count; i++) {
						try {
							int productId = items.get(i).getProductId();
							float price = DatabaseManager.getInstance()
									.getPrices(productId, regId);
							String title = DatabaseManager.getInstance()
									.getProductWithId(productId).getTitle();
							basketItems.add(title + " "
									+ String.valueOf(items.get(i).getAmount())
									+ " шт. по " + String.valueOf(price)
									+ " руб за шт.");
						} catch (Exception e) {}
					}
					basketItems.add("На сумму: "
							+ DatabaseManager.getPriceAsStr(totalPrice)
							+ " руб");

					// Gets the full items list, so items skipped above are still sent.
					final List<NameValuePair> json = getOrderJson(items);
				
					// Returns null on any failure inside the request, which reaches the else
					// branch below rather than the catch.
					final String responseString = sendOrderJson(json);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							// Only a body of exactly "1" counts as accepted. Null or any other
							// text shows the error toast and is logged.
							if ("1".equals(responseString)) {
								Toast.makeText(
										BasketActivity.this,
										"Заказ принят, скоро с Вами свяжется оператор",
										Toast.LENGTH_SHORT).show();
								
								float totalPrice = DatabaseManager
										.getTotalPrice(getSharedPreferences(
												"Id", MODE_PRIVATE));
								// The history record is created before the product rows so that
								// its id can be set on each of them.
								OrdersHistory orderHistory=new OrdersHistory();
								orderHistory.setDate(new Date().toLocaleString());
								orderHistory.setPrice(totalPrice);
								DatabaseManager.getInstance().createOrdersHistory(orderHistory);
								
								List<OrdersProducts> ordersProducts=new ArrayList<OrdersProducts>();
								// One product row per line that was built; an item skipped while
								// the lines were built gets none, and the total line is left out.
								for(int i=0; i<basketItems.size()-1; i++){
									OrdersProducts oPr=new OrdersProducts();
									oPr.setOrderId(orderHistory.getId());
									oPr.setTitle(basketItems.get(i));
									ordersProducts.add(oPr);
								}
								DatabaseManager.getInstance().createOrdersProducts(ordersProducts);
								
								// The stored total and the basket are cleared before refreshData
								// runs, so the adapter sees an empty list and shows the
								// empty-state layout.
								getSharedPreferences("Id", MODE_PRIVATE).edit()
										.putFloat("totalPrice", 0).commit();
								DatabaseManager.getInstance().deleteAllBasket();
								ListView listView = (ListView) findViewById(R.id.basketList);
								ListViewBasketAdapter adapter = (ListViewBasketAdapter) listView
										.getAdapter();
								adapter.refreshData();
								TextView textPrice3 = (TextView) findViewById(R.id.totalPrice3);
								textPrice3.setText("0 р");
							} else {
								Toast.makeText(
										BasketActivity.this,
										"Произошла ошибка передачи данных, попробуйте повторить заказ позже!",
										Toast.LENGTH_SHORT).show();
								Log.e("error", String.valueOf(responseString));
							}
						}
					});

				} catch (Exception e) {
					// Reached when building the lines or the order throws. For example,
					// getOrderJson throws on an empty items list, and then the activity closes
					// after a toast.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(BasketActivity.this,
									"Произошла ошибка, попробуйте еще раз",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			}
		});
		// Assigns the field that the thread dismisses. This happens before BasketDialog gets the
		// thread, so the field is set whenever the thread can run.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Отправка заказа..");
		orderDialog=new BasketDialog(this, progressDialog, sendOrderThread);
		orderDialog.show();
	}

	/**
	 * Steps back one day index of Date.getDay, as the timetable is keyed, and maps -1 to 6, so a
	 * dayNow of 0 (Sunday) gives 6 (Saturday); the timetable is looked up with that wrapped value.
	 */
	private int getPreviousDay(int dayNow) {
		dayNow -= 1;
		if (dayNow < 0)
			dayNow = 6;
		return dayNow;
	}

	// Returns an empty string while delivery is open, otherwise a message with its working hours
	private String isDeliveryWorkNow() {
		int dayNow = (new Date()).getDay();
		int regId = this.getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId", 0);
		TimeTable timeTable = DatabaseManager.getInstance().getTimeTable(regId,
				dayNow);
		if (timeTable == null)
			return "";
		// Times are turned into HHMM integers, e.g. "9:00" becomes 900 and "22:30" becomes 2230,
		// so they compare numerically with now.
		int startWork = Integer.parseInt(timeTable.getStartWork()
				.replace(":", ""));
		int endWork = Integer
				.parseInt(timeTable.getEndWork().replace(":", ""));
		Date nowDate = new Date();
		// 14:05 gives 1405, in the same HHMM form as the timetable values.
		int now = nowDate.getHours() * 100 + nowDate.getMinutes();
		// The previous day's end is found through getPreviousDay, so a check on Sunday uses
		// Saturday's row.
		int endWorkInPreviousDay = Integer
				.parseInt(DatabaseManager
						.getInstance()
						.getTimeTable(regId, getPreviousDay(dayNow))
						.getEndWork().replace(":", ""));
		// Before today's opening, delivery still counts as open when the previous day's shift runs
		// past midnight (it ends before today's opening) and now is at or before its end, e.g. now
		// 130 and a previous end of 200; an evening end such as 2300 does not count.
		if (now < startWork) {
			if (now <= endWorkInPreviousDay && endWorkInPreviousDay < startWork)
				return "";
			else
				return "Доставка начинает работу в "
						+ timeTable.getStartWork();
		} else if (endWork > startWork) {
			if (startWork <= now && now <= endWork)
				return "";
			else
				return "Доставка работает с " + timeTable.getStartWork() + " до " + timeTable.getEndWork();
		} else
			return "";
	}

	/**
	 * Holds the row position for the click listeners; getView makes a new one for each row.
	 */
	private static class ViewHolder {
		public int position;
	}

	/**
	 * Writes the product array by hand, with every value quoted. Product 5, mod 0 and amount 2
	 * give [{"id": "5","mod": "0", "amount": "2"}]. The first entry is written before the loop so
	 * that commas come only between entries, and an empty list throws at items.get(0).
	 */
	private List<NameValuePair> getOrderJson(List<Basket> items) {
		int regId = this.getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId", 0);
		StringBuilder productsBuilder = new StringBuilder();
		productsBuilder.append("[").append("{\"id\": \"")
				.append(items.get(0).getProductId()).append("\"")
				.append(",\"mod\": \"").append(items.get(0).getModId())
				.append("\", ").append("\"amount\": \"")
				.append(items.get(0).getAmount()).append("\"}");
		
		for (int i = 1; i < items.size(); i++)
			productsBuilder.append(",{\"id\": \"").append(items.get(i).getProductId())
					.append("\"").append(",\"mod\": \"")
					.append(items.get(i).getModId()).append("\", ")
					.append("\"amount\": \"").append(items.get(i).getAmount())
					.append("\"}");
		productsBuilder.append("]");
		String adr = this.getSharedPreferences("Id", MODE_PRIVATE).getString("address", "");
		// The extra text is appended straight after the address, with no separator.
		adr += this.getSharedPreferences("Id", MODE_PRIVATE).getString("extra", "");

		String prod = productsBuilder.toString();
		// Sends the total as it is displayed, including the " р" suffix.
		String tPrice = ((TextView) findViewById(R.id.totalPrice3)).getText()
				.toString();
		String phone = this.getSharedPreferences("Id", MODE_PRIVATE).getString("phone",
				"");
		String oddMoney = this.getSharedPreferences("Id", MODE_PRIVATE).getString("oddMoney", "");

		// Form fields for the POST, not a JSON body. Only "c" holds the JSON product array, next
		// to region, type, address, total, cash, phone and login.
		List<NameValuePair> json = new ArrayList<NameValuePair>();
		json.add(new BasicNameValuePair("r", String.valueOf(regId)));
		json.add(new BasicNameValuePair("t", "order"));
		json.add(new BasicNameValuePair("c", prod));
		json.add(new BasicNameValuePair("a", adr));
		json.add(new BasicNameValuePair("tp", tPrice));
		json.add(new BasicNameValuePair("cash", oddMoney));
		json.add(new BasicNameValuePair("p", phone));
		json.add(new BasicNameValuePair("login", "SHOP_LOGIN_PLACEHOLDER"));
		return json;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basket_layout);
		network = new VKLib(UrlAndConstData.VK_APP_ID);
		network.InitData(this);
		if(firstStart){
			getSharedPreferences("Id", MODE_PRIVATE).edit().putInt("addressId", -1).commit();
		}
		float totalPrice = DatabaseManager
				.getTotalPrice(getSharedPreferences("Id", MODE_PRIVATE));
		TextView textView = (TextView) findViewById(R.id.totalPrice3);
		textView.setText(DatabaseManager.getPriceAsStr(totalPrice) + " р");
		final ListView listView = (ListView) findViewById(R.id.basketList);

		// The adapter's constructor runs refreshData, which rewrites the stored total. onResume,
		// which follows onCreate, then shows that refreshed value.
		listView.setAdapter(new ListViewBasketAdapter(this));
		Button orderButton = (Button) findViewById(R.id.orderButton);
		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final float totalPrice = DatabaseManager
						.getTotalPrice(getSharedPreferences("Id", MODE_PRIVATE));
				int minCashForRegion=BasketActivity.this.getSharedPreferences("Id", MODE_PRIVATE).getInt("minCashForRegion", 0);
				// The minimum is checked before zero. With a minimum of 500, a total of 0 gets the
				// minimum-sum toast; with a minimum of 0, a total of 0 passes here and gets the
				// empty-order toast.
				if(totalPrice>=minCashForRegion){
					if (totalPrice != 0) {
						String workTitle = isDeliveryWorkNow();
						if (workTitle.length() == 0) {
							SendOrderBeforeOddQuestion();
						} else {
							AlertDialog.Builder dialBuilder = new AlertDialog.Builder(
									BasketActivity.this);
							dialBuilder
									.setTitle(workTitle)
									.setMessage(
											"Ваш заказ может быть не обработан, желаете продолжить?");
							dialBuilder.setPositiveButton("Да",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											SendOrderBeforeOddQuestion();
										}
									});
							// Does nothing, so the dialog just closes and no order is sent.
							dialBuilder.setNegativeButton("Нет",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							AlertDialog dialog = dialBuilder.create();
							dialog.show();
						}
					} else
						Toast.makeText(BasketActivity.this,
								"Нельзя оформлять пустой заказ!",
								Toast.LENGTH_SHORT).show();	
				}else{
					Toast.makeText(BasketActivity.this,
							"Минимальная сумма заказа: "+String.valueOf(minCashForRegion)+"р",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Non-null only after SendOrderBeforeOddQuestion has created a dialog in this activity.
		if(orderDialog!=null){
			orderDialog.refreshDialog();
		}
		ListView listView = (ListView) findViewById(R.id.basketList);
		ListViewBasketAdapter adapter = (ListViewBasketAdapter) listView
				.getAdapter();
		adapter.refreshData();
		float totalPrice = DatabaseManager
				.getTotalPrice(getSharedPreferences("Id", MODE_PRIVATE));
		TextView textView = (TextView) findViewById(R.id.totalPrice3);
		textView.setText(DatabaseManager.getPriceAsStr(totalPrice) + " р");
	}
	
	/**
	 * Posts the fields as UTF-8 form data and joins the body lines without newlines, so "1\n"
	 * reads as "1". Any exception inside returns null instead of propagating, even though the
	 * signature declares IO exceptions.
	 */
	private String sendOrderJson(List<NameValuePair> json)
			throws UnsupportedEncodingException, IOException,
			ClientProtocolException {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(
						"https://menu.example/service/send_mail_post_by_id.php");
			post.setEntity(new UrlEncodedFormEntity(json, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			// The reply is decoded with the platform default charset.
			BufferedReader rd = new BufferedReader(new InputStreamReader(content));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = rd.readLine()) != null;) {
			    builder.append(line);
			}
			return builder.toString();
		} catch (Exception e) {
			return null;
		} finally {
			// Closes the response's connection along with the client.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * titles and basketItems are matched by index, and getView relies on the same position in
	 * both.
	 */
	public class ListViewBasketAdapter extends BaseAdapter {
		List<Basket> basketItems;
		Activity context;
		List<String> titles = new ArrayList<String>();

		public ListViewBasketAdapter(Activity context) {
			this.context = context;
			refreshData();
		}

		/**
		 * Only products still found in the database get a title and add to the total. Missing ones
		 * are deleted, and the basket is then reloaded so that both lists line up. For example, 2
		 * × 150 plus 1 × 90 stores 390. On an empty basket, the stored total is left unchanged.
		 */
		public void refreshData() {
			titles.clear();
			basketItems = DatabaseManager.getInstance().getBasketAll();
			float totalPrice = 0;
			if (!basketItems.isEmpty()) {
				int regionId = context.getSharedPreferences("Id", MODE_PRIVATE).getInt(
						"regionId", 0);
				for (Iterator<Basket> it = basketItems.iterator(); it.hasNext();) {
					Basket basketItem = it.next();
					Product product = DatabaseManager.getInstance()
							.getProductWithId(basketItem.getProductId());
					
					if(product!=null){
						titles.add(product.getTitle());
						int productId = basketItem.getProductId();
						float price = DatabaseManager.getInstance().getPrices(
								productId, regionId);
						float priceWithAmount = price * basketItem.getAmount();
						totalPrice += priceWithAmount;
					}else{
						DatabaseManager.getInstance().deleteBasket(basketItem);
					}
				}
				basketItems = DatabaseManager.getInstance().getBasketAll();
				context.getSharedPreferences("Id", MODE_PRIVATE).edit()
						.putFloat("totalPrice", totalPrice).commit();
				// Swaps between the list frame and the empty-basket layout, depending on whether
				// any items were found.
				context.findViewById(R.id.relativeLayout12).setVisibility(
						RelativeLayout.INVISIBLE);
				context.findViewById(R.id.frameLayout1).setVisibility(
						RelativeLayout.VISIBLE);
			} else {
				context.findViewById(R.id.relativeLayout12).setVisibility(
						RelativeLayout.VISIBLE);
				context.findViewById(R.id.frameLayout1).setVisibility(
						RelativeLayout.INVISIBLE);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return basketItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed basket id, the same value as getItemId.
			return basketItems.get(position).getId();
		}

		@Override
		public long getItemId(int position) {
			return basketItems.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row for every call and does not reuse convertView.
			View view = context.getLayoutInflater().inflate(
					R.layout.basket_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.position = position;
			
			TextView tv1 = ((TextView) view.findViewById(R.id.textView1));
			tv1.setText(titles.get(position).toUpperCase());
			((TextView) view.findViewById(R.id.textView2)).setText(String
					.valueOf(basketItems.get(position).getAmount()) + " шт");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent next = new Intent(getApplicationContext(),
							ProductActivity.class);
					next.putExtra("detailId",
							basketItems.get(viewHolder.position).getProductId());
					next.putExtra("modId",
							basketItems.get(viewHolder.position).getModId());
					context.startActivity(next);
				}
			});

			ImageView deleteButton = (ImageView) view
					.findViewById(R.id.deleteButton);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Subtracts this row's price × amount from the stored total, e.g. 390 minus 2
					// × 150 leaves 90, and shows it at once. refreshData then recomputes the total
					// from what remains in the database.
					float totalPrice = DatabaseManager
							.getTotalPrice(context.getSharedPreferences("Id",
									MODE_PRIVATE));
					int productId = basketItems.get(viewHolder.position)
							.getProductId();
					int regionId = context.getSharedPreferences("Id", MODE_PRIVATE)
							.getInt("regionId", 0);
					float price = DatabaseManager.getInstance().getPrices(
							productId, regionId);
					float priceWithAmount = price
							* basketItems.get(viewHolder.position).getAmount();
					totalPrice -= priceWithAmount;

					context.getSharedPreferences("Id", MODE_PRIVATE).edit()
							.putFloat("totalPrice", totalPrice).commit();
					DatabaseManager.getInstance().deleteBasket(
							basketItems.get(viewHolder.position));
					((TextView) context.findViewById(R.id.totalPrice3))
							.setText(DatabaseManager
									.getPriceAsStr(totalPrice) + " р");
					refreshData();
				}
			});
			return view;
		}
	}
}
