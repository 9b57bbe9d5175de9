/*
 * Lists past orders newest first, each row showing the order date, a numbered list of its product
 * titles and the order total. The adapter loads every order once when it is built, then on each
 * row draw queries that order's products by its id. The back icon acts like the system back key.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.OrdersHistory;
import com.meltatec.delivery.model.old.OrdersProducts;

import java.util.List;

public class OrdersHistoryActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_history_layout);
		
		ListView ordersListView=(ListView)findViewById(R.id.ordersList);
		ordersListView.setAdapter(new OrdersHistoryAdapter(this));
		
		ImageView backButton=(ImageView)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Row order is reversed relative to the loaded list, so the last stored order is drawn at
	 * position zero.
	 */
	public class OrdersHistoryAdapter extends BaseAdapter{
		
		Activity context;
		List<OrdersHistory> orders;
		
		public OrdersHistoryAdapter(Activity context){
			this.context=context;
			orders=DatabaseManager.getInstance().getAllOrdersHistory();
		}
		
		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			// Both getItem and getItemId return the order id at the unreversed index, not the
			// order shown at that position.
			return orders.get(position).getId();
		}

		@Override
		public long getItemId(int position) {
			return orders.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			View view=context.getLayoutInflater().inflate(R.layout.orders_history_item, null);
			TextView tv= (TextView)view.findViewById(R.id.orderTitle);
			// The date is appended to whatever text the layout already puts in orderTitle. Index
			// example: with 3 orders, position 0 reads index 2 and position 2 reads index 0.
			tv.setText(tv.getText()+orders.get(orders.size()-position-1).getDate());
			
			int orderId=orders.get(orders.size()-position-1).getId();
			// One database query per drawn row, keyed by the id of the order shown in that row.
			List<OrdersProducts> productsInOrder=DatabaseManager.getInstance().getOrdersProductsWithId(orderId);
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<productsInOrder.size();i++){
				builder.append(i+1).append(". ").append(productsInOrder.get(i).getTitle()).append("\n");
			}
			
			builder.append("На сумму: "+orders.get(orders.size()-position-1).getPrice());

			((TextView)view.findViewById(R.id.ordersProducts)).setText(builder.toString());
			
			return view;
		}
		
	}
}
