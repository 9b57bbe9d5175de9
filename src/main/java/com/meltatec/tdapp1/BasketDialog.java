package com.meltatec.tdapp1;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Addresses;
import com.meltatec.delivery.model.old.Phone;
import com.meltatec.delivery.model.old.Restaurants;
import com.meltatec.tdapp1.ProfileActivity.Dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the checkout dialog. The phone, address and time choices go to the "Id" shared
 * preferences, and prepareOrder turns them into the strings the send thread reads from there.
 */
public class BasketDialog {

	public enum DeliveryType{
		Delivery,
		Pickup
	}

	Activity context;
	Dialog orderDialog;
	Thread sendOrderThread;
	ProgressDialog progress;
	BasketTimeDialog timeDialog;
	DeliveryType deliveryType;


	/**
	 * The thread is only started after prepareOrder succeeds. A Java Thread can be started just
	 * once, so each instance sends at most one order.
	 */
	public BasketDialog(final Activity context, ProgressDialog progress, Thread sendOrderThread) {
		this.context = context;
		this.progress = progress;
		this.sendOrderThread = sendOrderThread;
		orderDialog = new Dialog(context);
		timeDialog = new BasketTimeDialog(context);
		orderDialog.setTitle("Оформление заказа:");
		orderDialog.setContentView(R.layout.basket_dialog_layout);
		// This must be set before refreshDialog and setListeners, because both branch on it when
		// they run. Changing the field later does not re-register listeners or refill the spinners
		// by itself.
		deliveryType = DeliveryType.Delivery;
		//refresh spinners content with user's addresses and phones
		refreshDialog();

		//set spinners item clicks listeners(last item - dialog for adding new address or phone)
		setListeners();

		//remove time item if it doesn't supported
		if(!context.getResources().getBoolean(R.bool.supported_delivery_time)){
			// A zero height hides the row but keeps the view in the hierarchy, so later
			// findViewById calls on it still find it.
			View deliveryTimeItem = orderDialog.findViewById(R.id.deliveryTimeItem);
			ViewGroup.LayoutParams params = deliveryTimeItem.getLayoutParams();
			params.height = 0;
			deliveryTimeItem.setLayoutParams(params);
		}
	}

	private void setListeners() {
		//phone spinner item selected listener
		Spinner phoneSpinner = (Spinner) orderDialog.findViewById(R.id.phoneSpinner);
		// The last spinner entry is always the "добавить" item that opens the add-phone dialog.
		// Any other position is an index into getAllPhone.
		phoneSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// A count of 1 means only the add item exists. A spinner does not fire
				// onItemSelected again when the same item is picked, so a click listener lets it
				// reopen the add dialog.
				if(parent.getAdapter().getCount()!=1){
					if(position == parent.getAdapter().getCount()-1)
						Dialogs.getAddPhoneDialog(context, null).show();
					else{
						// The position only matches if getAllPhone returns the same order that
						// refreshPhones used to fill the adapter.
						List<Phone> phones_list = DatabaseManager.getInstance().getAllPhone();
						context.getSharedPreferences("Id", Context.MODE_PRIVATE).edit().putInt("phoneCheckedId", phones_list.get(position).getId()).commit();
						// The extra-phone list leaves out the checked phone, so it is rebuilt
						// after every new selection.
						refreshExtraPhones();
					}
				}
				else{
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Dialogs.getAddPhoneDialog(context, null).show();

						}
					});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		//address spinner item selected listener
		Spinner addressSpinner = (Spinner) orderDialog.findViewById(R.id.addressSpinner);
		// This is decided once, when the dialog is built. In Pickup mode the address spinner gets
		// no listener, so addressCheckedId is never written from here.
		if(deliveryType == DeliveryType.Delivery)
			addressSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					if(parent.getAdapter().getCount()!=1){
						if(position == parent.getAdapter().getCount()-1)
							Dialogs.getAddAddressDialog(context, null).show();
						else{
							// The region is read the same way refreshDeliveryAddresses reads it,
							// so the list and its order match the spinner entries.
							int regionId = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("regionId", 0);
							List<Addresses> addresses_list = DatabaseManager.getInstance().getAddressesWithRegion(regionId);
							context.getSharedPreferences("Id", Context.MODE_PRIVATE).edit().putInt("addressCheckedId", addresses_list.get(position).getId()).commit();
						}
					}
					else{
						v.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Dialogs.getAddAddressDialog(context, null).show();

							}
						});
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		if(context.getResources().getBoolean(R.bool.supported_delivery_time)){
			TextView timeText = (TextView) orderDialog.findViewById(R.id.timeText);
			timeText.setOnClickListener(new OnClickListener() { 

				@Override
				public void onClick(View v) {
					timeDialog.show();
				}
			});
		}

		Button cancel = (Button) orderDialog.findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderDialog.cancel();
			}
		});

		Button save = (Button) orderDialog.findViewById(R.id.saveButton);
		save.setOnClickListener(new OnClickListener() { 

			@Override
			public void onClick(View v) {
				float totalPrice = DatabaseManager.getTotalPrice(context.getSharedPreferences("Id", Context.MODE_PRIVATE));
				String oddMoneyStr = ((EditText) orderDialog.findViewById(R.id.oddMoney)).getText().toString();
				// The change amount, of any length, is compared as a number against the float total. An
				// empty field means no change amount and passes the check. For example, a total of
				// 450.5 with 450 typed is rejected, while 500 passes.
				if(oddMoneyStr.length()!=0 && Double.parseDouble(oddMoneyStr)<totalPrice){
					Toast.makeText(context, "Введенная сумма сдачи должна быть не меньше суммы заказа: " +DatabaseManager.getPriceAsStr(totalPrice)+" р", Toast.LENGTH_SHORT).show();
					return;
				}
				// Nothing is sent unless both an address and a phone are checked. The dialog
				// closes before the non-cancelable progress is shown and the send starts.
				if(prepareOrder()){
					orderDialog.dismiss();
					progress.show();
					progress.setCancelable(false);
					sendOrderThread.start();
				}
			}
		});

		// Pickup hides the change field with a zero height and INVISIBLE, so it takes no space in
		// the layout.
		if(deliveryType == DeliveryType.Pickup){
			orderDialog.findViewById(R.id.oddMoneyTitle).setVisibility(View.INVISIBLE);
			EditText tv = (EditText) orderDialog.findViewById(R.id.oddMoney);
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.height = 0;
			tv.setLayoutParams(params);
			tv.setVisibility(View.INVISIBLE);
		}

		EditText fullNameField = (EditText) orderDialog.findViewById(R.id.name);
		fullNameField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The name is saved on every edit. prepareOrder reads it back from preferences
				// rather than from the field.
				context.getSharedPreferences("Id", Context.MODE_PRIVATE).edit().putString("name", s.toString()).commit();
			}
		});

	}

	/**
	 * The phone spinner is filled before the extra-phone spinner. Both read phoneCheckedId, and
	 * the extra list depends on which phone is checked.
	 */
	public void refreshDialog(){
		refreshName();
		refreshPhones();
		refreshExtraPhones();
		refreshTimes();
		if(deliveryType == DeliveryType.Delivery)
			refreshDeliveryAddresses();
		else
			refreshPickupAddresses();
	}

	private void refreshTimes(){
		if(context.getResources().getBoolean(R.bool.supported_delivery_time)){
			TextView timeTv = (TextView) orderDialog.findViewById(R.id.timeText);
			timeTv.setText(timeDialog.getDate());
		}
	}

	//get restaurants from database
	private void refreshPickupAddresses() {
		Spinner addressSpinner = (Spinner) orderDialog.findViewById(R.id.addressSpinner);
		ArrayList<String> addresses_list_str = new ArrayList<String>();
		((TextView) orderDialog.findViewById(R.id.address)).setText("РЕСТОРАН:");
		//get user region from shared preferences
		int regionId = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("regionId", 0);
		List<Restaurants> shops_list = DatabaseManager.getInstance().getAllShops(regionId);
		// Unlike the delivery list, there is no add item here. With no restaurants the spinner
		// keeps its previous adapter.
		if(shops_list!=null && shops_list.size() != 0)
		{
			//fill array-adapter with restaurant titles, which will be view in the spinner
			for(int i=0; i<shops_list.size(); i++)
			{
				Restaurants shop = shops_list.get(i);
				addresses_list_str.add(shop.getTitle());
			}
			//create adapter with addresses
			ArrayAdapter<String> addressesAdapter = new ArrayAdapter<String>(context, R.layout.cities_listview_element, addresses_list_str);
			//specify the layout to use when the list of choices appears 
			addressesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			//apply the adapter to the spinner 
			addressSpinner.setAdapter(addressesAdapter);
		}
		
	}
	
	//get addresses from database
	private void refreshDeliveryAddresses() {
		Spinner addressSpinner = (Spinner) orderDialog.findViewById(R.id.addressSpinner);
		ArrayList<String> addresses_list_str = new ArrayList<String>();
		((TextView) orderDialog.findViewById(R.id.address)).setText("адрес:");
		//get user region from shared preferences
		int regionId = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("regionId", 0);
		List<Addresses> addresses_list = DatabaseManager.getInstance().getAddressesWithRegion(regionId);
		int checkedId = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("addressCheckedId", -1);
		// If the saved id is not found, or nothing was saved (-1), the first entry is selected.
		// With no addresses at all, that entry is the add item.
		int checkedItem = 0;
		//if there are addresses, fill the list and find the position of the saved item
		if(addresses_list!=null && addresses_list.size() != 0)
		{
			//fill array-adapter with addresses, which will be view in the spinner
			for(int i=0; i<addresses_list.size(); i++)
			{
				Addresses address = addresses_list.get(i);
				StringBuilder addressBuilder = new StringBuilder();
				addressBuilder.append(address.getStreet()).append(", ").append(address.getHouse());
				addresses_list_str.add(addressBuilder.toString());
				if(address.getId() == checkedId)
					checkedItem = i;
			}
		}
		//add item for adding address
		addresses_list_str.add("добавить");
		//create adapter with addresses
		ArrayAdapter<String> addressesAdapter = new ArrayAdapter<String>(context, R.layout.cities_listview_element, addresses_list_str);
		//specify the layout to use when the list of choices appears 
		addressesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//apply the adapter to the spinner 
		addressSpinner.setAdapter(addressesAdapter);
		//select saved address
		addressSpinner.setSelection(checkedItem);
	}

	//get phones from database
	private void refreshPhones() {
		Spinner phoneSpinner = (Spinner) orderDialog.findViewById(R.id.phoneSpinner);
		ArrayList<String> phones_list_str = new ArrayList<String>();
		//get all phones
		List<Phone> phones_list = DatabaseManager.getInstance().getAllPhone();

		int checkedId = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("phoneCheckedId", -1);
		// This works the same way as the address spinner: it falls back to index 0 when
		// phoneCheckedId is missing or not in the list.
		int checkedItem = 0;
		//if phones number more than zero, fill the list
		if(phones_list!=null && phones_list.size() != 0)
		{
			//fill array-adapter with phones, which will be view in the spinner
			for(int i=0; i<phones_list.size(); i++)
			{
				phones_list_str.add(phones_list.get(i).getPhone());
				if(checkedId==phones_list.get(i).getId())
					checkedItem = i;
			}
		}
		//add item for adding phone
		phones_list_str.add("добавить");
		//create adapter with phones
		ArrayAdapter<String> phoneAdapter = new ArrayAdapter<String>(context, R.layout.cities_listview_element, phones_list_str);
		//specify the layout to use when the list of choices appears 
		phoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//apply the adapter to the spinner 
		phoneSpinner.setAdapter(phoneAdapter);
		phoneSpinner.setSelection(checkedItem);
	}

	//get phones from database
	private void refreshExtraPhones() {
		Spinner phoneSpinner = (Spinner) orderDialog.findViewById(R.id.phoneExtraSpinner);
		ArrayList<String> phones_list_str = new ArrayList<String>();
		//get all phones
		List<Phone> phones_list = DatabaseManager.getInstance().getAllPhone();

		int checkedId = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("phoneCheckedId", -1);
		//show extra phone item only if there is more than one phone
		View phoneExtraItem = orderDialog.findViewById(R.id.extraPhoneItem);
		ViewGroup.LayoutParams params = phoneExtraItem.getLayoutParams();
		// The extra row only makes sense with at least two phones, because the checked phone is
		// never offered as the extra one.
		if(phones_list!=null && phones_list.size() > 1)
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		else
			params.height = 0;
		phoneExtraItem.setLayoutParams(params);

		if(phones_list!=null)
			//fill array-adapter with phones except the checked one, which will be view in the spinner
			for(int i=0; i<phones_list.size(); i++){
				// When no phone has been checked (-1), the main spinner shows index 0 by default.
				// That phone is skipped here instead of one matched by id. For example, with
				// phones [A, B, C] and none checked, the extra list is [B, C]. If B is checked, it
				// is [A, C].
				if((checkedId!=-1 && checkedId!=phones_list.get(i).getId()) || (checkedId==-1 && i!=0))
					phones_list_str.add(phones_list.get(i).getPhone());
			}
		//create adapter with phones
		ArrayAdapter<String> phoneAdapter = new ArrayAdapter<String>(context, R.layout.cities_listview_element, phones_list_str);
		//specify the layout to use when the list of choices appears 
		phoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//apply the adapter to the spinner 
		phoneSpinner.setAdapter(phoneAdapter);
	}

	private void refreshName() {
		String fullName = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getString("name", "");
		EditText et = (EditText) orderDialog.findViewById(R.id.name);
		et.setText(fullName);
	}

	/**
	 * Returns true only when an address id and a phone id are both saved. Each missing part shows
	 * its own toast, and the address is checked first.
	 */
	private boolean prepareOrder() {
		//get text of order from user address and user phone
		SharedPreferences.Editor editor = context.getSharedPreferences("Id", Context.MODE_PRIVATE).edit();
		StringBuilder address = new StringBuilder();
		boolean ready = false;
		int addressId = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("addressCheckedId", -1);
		if(addressId != -1){
			Addresses addr = DatabaseManager.getInstance().getAddressesWithId(addressId);
			// The result looks like "ул. Lenina, д. 5, кв. 12". The apartment, floor and porch
			// parts are added only when they are non-null.
			address.append("ул. ").append(addr.getStreet()).append(", д. ").append(addr.getHouse());
			if(addr.getApartment()!=null)
				address.append(", кв. ").append(addr.getApartment());
			if(addr.getFloor()!=null)
				address.append(", эт. ").append(addr.getFloor());
			if(addr.getPorch()!=null)
				address.append(",  под. ").append(addr.getPorch());
			editor.putString("address", address.toString()).commit();
			// The change amount is stored as raw text. It is empty when the field was left blank
			// or hidden for pickup.
			editor.putString("oddMoney", ((EditText) orderDialog.findViewById(R.id.oddMoney)).getText().toString()).commit();
			String phone = ((Spinner) orderDialog.findViewById(R.id.phoneSpinner)).getSelectedItem().toString();
			int phoneId = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getInt("phoneCheckedId", -1);
			if(phoneId != -1){
				//append extra phone if there is one
				if(((Spinner) orderDialog.findViewById(R.id.phoneExtraSpinner)).getAdapter().getCount() != 0)
					phone += ", " + ((Spinner) orderDialog.findViewById(R.id.phoneExtraSpinner)).getSelectedItem().toString();
				editor.putString("phone", phone).commit();
				StringBuilder extraBuilder = new StringBuilder();

				if(context.getResources().getBoolean(R.bool.supported_delivery_time)){
					// Each part of the extra text starts with ", ", so the stored string begins
					// with a separator whenever it is not empty.
					extraBuilder.append(", дата и время доставки: ").append(timeDialog.getDate());
				}

				String name = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getString("name", "");
				if(name.length()!=0)
					extraBuilder.append(", имя клиента: ").append(name);

				String email = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getString("email", "");
				if(email.length()!=0)
					extraBuilder.append(", email: ").append(email);

				Editable flatwareCntET = ((EditText) orderDialog.findViewById(R.id.flatwareCount)).getText();
				if(flatwareCntET.length()!=0)
					extraBuilder.append(", количество приборов: ").append(flatwareCntET.toString());

				Editable extraET = ((EditText) orderDialog.findViewById(R.id.extra)).getText();
				if(extraET.length()!=0)
					extraBuilder.append(", примечание: ").append(extraET.toString());
				// Stays empty when there is no time support, no name, no email, no flatware count
				// and no note.
				editor.putString("extra", extraBuilder.toString()).commit();
				ready = true;
			}
			else
				Toast.makeText(context, "Необходимо добавить телефон перед отправкой заказа!", Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(context, "Необходимо добавить адрес перед отправкой заказа!", Toast.LENGTH_SHORT).show();

		return ready;
	}

	public void show(){
		orderDialog.show();
	}

}
