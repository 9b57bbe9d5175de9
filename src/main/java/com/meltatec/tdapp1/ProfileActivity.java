/*
 * Builds a profile screen with an expandable list of the user's phones and of the addresses in the
 * stored region, plus name and email fields. ProfilesAdapter loads the rows from DatabaseManager
 * and the selected phone and address ids from the "Id" shared preferences. Its radio, delete and
 * edit handlers write back to the preferences or the database. Dialogs builds the add and edit
 * dialogs used both here and from BasketActivity. On save, the exact class of the calling activity
 * decides whether this adapter's Update runs or the basket's order dialog is refreshed.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.old.Addresses;
import com.meltatec.delivery.model.old.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends Activity {
	
	/**
	 * Holds the group and child position a child view was built for, so its click listeners know
	 * which row they act on.
	 */
	private static class ViewHolder {

	    public int groupPosition;

	    public int childPosition;

	}
	
	public class ProfilesAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Index 0 holds the phone rows and index 1 the address rows; each row is a map keyed
		 * "phone" or "address", and the last row of a group is keyed "name" for the add row.
		 */
		ArrayList<ArrayList<Map<String, Object>>> groups;
		Activity context;
		/**
		 * Cached copies of the selected ids from the preferences; -1 means nothing is selected.
		 */
		int phoneCheckedId, addressCheckedId;
		
		public ProfilesAdapter(Activity context) {
			super();
			this.context = context;
			// в основной массив добавляем подмассивы с группами
			groups = new ArrayList<ArrayList<Map<String, Object>>>();
			// как обычно заполняем массивы
			Update();
		}
		
		/**
		 * Rebuilds both groups from the database and the preferences, then tells the list to
		 * redraw; the dialogs call this after a save.
		 */
		public void Update() {
			groups.clear();
			phoneCheckedId = context.getSharedPreferences("Id", MODE_PRIVATE).getInt("phoneCheckedId", -1);
			addressCheckedId = context.getSharedPreferences("Id", MODE_PRIVATE).getInt("addressCheckedId", -1);
			
			ArrayList<Map<String, Object>> phoneGroup = new ArrayList<Map<String, Object>>();
			List<Phone> phoneList = DatabaseManager.getInstance().getAllPhone();
			// If the query returns null, the group stays empty with no add row; an empty list
			// still gets the add row as its only child.
			if (phoneList != null) {
				for (Phone phone : phoneList) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("phone", phone);
					phoneGroup.add(item);
				}
				// The add row must stay last, because getChildView only tells it apart through
				// isLastChild.
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", "Добавить телефон");
				phoneGroup.add(item);
			}
			ArrayList<Map<String, Object>> addressGroup = new ArrayList<Map<String, Object>>();
			// With no stored region the id defaults to 0, and only addresses of that region are
			// listed.
			int regionId = context.getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId", 0);
			List<Addresses> addressesList = DatabaseManager.getInstance().getAddressesWithRegion(regionId);
			if (addressesList != null) {
				for (Addresses addresses : addressesList) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("address", addresses);
					addressGroup.add(item);
				}
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", "Добавить адрес");
				addressGroup.add(item);
			}
			// The order matters: getGroupView and every click handler treat position 0 as phones
			// and 1 as addresses.
			groups.add(phoneGroup);
			groups.add(addressGroup);
			
			this.notifyDataSetChanged();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((ArrayList<Map<String, Object>>)getGroup(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id is the position within the group, so it is unique only inside one group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View item;
			
			// A new view is inflated on each call and convertView is not reused, so the layout
			// always matches the kind of row being drawn.
			if (isLastChild) {
				item = context.getLayoutInflater().inflate(R.layout.profile_add_button, null);
			} else {
				item = context.getLayoutInflater().inflate(R.layout.profile_phone_item, null);
			}
			
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.childPosition = childPosition;
			viewHolder.groupPosition = groupPosition;
			item.setTag(viewHolder);
			
			// The add row shows the text stored under "name"; its click opens an empty dialog,
			// since a null object tells the dialog to create a new row.
			if (isLastChild) {
				((TextView)item.findViewById(R.id.fullName)).setText(groups.get(groupPosition).get(childPosition).get("name").toString());
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewHolder.groupPosition == 0) {
							ProfileActivity.Dialogs.getAddPhoneDialog(ProfileActivity.this, null).show();
						} else if (viewHolder.groupPosition == 1) {
							ProfileActivity.Dialogs.getAddAddressDialog(ProfileActivity.this, null).show();
						}
					}
				});
			} else {
				RadioButton radBut = (RadioButton)item.findViewById(R.id.radioButton1);
				if (viewHolder.groupPosition == 0) {
					Phone phone = (Phone) groups.get(groupPosition).get(childPosition).get("phone");
					radBut.setText(phone.getPhone());
					// The checked state is set both ways, from a comparison of the row id with the
					// cached selection.
					if (phoneCheckedId == phone.getId()) {
						radBut.setChecked(true);
					} else {
						radBut.setChecked(false);
					}
				} else if (viewHolder.groupPosition == 1) {
					Addresses address = (Addresses) groups.get(groupPosition).get(childPosition).get("address");
					StringBuilder str = new StringBuilder();
					// The label is street and house, so street "Main" and house "12" give "Main,
					// 12".
					str.append(address.getStreet()).append(", ").append(address.getHouse());
					if (addressCheckedId == address.getId()) {
						radBut.setChecked(true);
					} else {
						radBut.setChecked(false);
					}
					radBut.setText(str.toString());
				}
				// Selecting stores the row id in the cache and the preferences, then redraws so
				// each row recomputes its checked state and the old selection clears.
				radBut.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewHolder.groupPosition == 0) {
							Phone phone = (Phone) groups.get(viewHolder.groupPosition).get(viewHolder.childPosition).get("phone");
							phoneCheckedId = phone.getId();
							context.getSharedPreferences("Id", MODE_PRIVATE).edit().putInt("phoneCheckedId", phoneCheckedId).commit();
						} else if (viewHolder.groupPosition == 1) {
							Addresses address = (Addresses) groups.get(viewHolder.groupPosition).get(viewHolder.childPosition).get("address");
							addressCheckedId = address.getId();
							context.getSharedPreferences("Id", MODE_PRIVATE).edit().putInt("addressCheckedId", addressCheckedId).commit();
						}
						notifyDataSetChanged();
					}
				});
				// Deleting removes the row from the database and from the group; if it was the
				// selected one, only the stored preference is reset to -1, and the cached field
				// keeps the old id until Update.
				ImageView btn = (ImageView)item.findViewById(R.id.deleteButton);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewHolder.groupPosition == 0) {
							Phone phone = (Phone) groups.get(viewHolder.groupPosition).get(viewHolder.childPosition).get("phone");
							DatabaseManager.getInstance().deletePhone(phone);
							// Removing by position shifts the later rows up one;
							// notifyDataSetChanged rebuilds the views so their holders get the new
							// positions.
							groups.get(viewHolder.groupPosition).remove(viewHolder.childPosition);
							if(phoneCheckedId == phone.getId()) {
								context.getSharedPreferences("Id", MODE_PRIVATE).edit().putInt("phoneCheckedId", -1).commit();
							}
						} else if (viewHolder.groupPosition == 1) {
							Addresses address = (Addresses) groups.get(viewHolder.groupPosition).get(viewHolder.childPosition).get("address");
							DatabaseManager.getInstance().deleteAddresses(address);
							groups.get(viewHolder.groupPosition).remove(viewHolder.childPosition);
							if(addressCheckedId == address.getId()) {
								context.getSharedPreferences("Id", MODE_PRIVATE).edit().putInt("addressCheckedId", -1).commit();
							}
						}
						notifyDataSetChanged();
					}
				});
				// Editing passes the row's own object to the dialog; the list reloads from the
				// dialog's save handler, not from the redraw at the end of this listener.
				ImageView editButton = (ImageView)item.findViewById(R.id.editButton);
				editButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewHolder.groupPosition == 0) {
							Phone phone = (Phone) groups.get(viewHolder.groupPosition).get(viewHolder.childPosition).get("phone");
							ProfileActivity.Dialogs.getAddPhoneDialog(ProfileActivity.this, phone).show();
						} else if (viewHolder.groupPosition == 1) {
							Addresses address = (Addresses) groups.get(viewHolder.groupPosition).get(viewHolder.childPosition).get("address");
							ProfileActivity.Dialogs.getAddAddressDialog(ProfileActivity.this, address).show();
						}
						notifyDataSetChanged();
					}
				});	
			}
			
			return item;
		}

		@SuppressWarnings("unchecked")
		@Override
		public int getChildrenCount(int groupPosition) {
			// The count includes the add row, so two stored phones give three children.
			return ((ArrayList<Map<String, Object>>)getGroup(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group headers share one layout, so a recycled view can be reused as is.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.profile_group_item, null);
			}
			TextView text = (TextView)convertView.findViewById(R.id.textGroup);
			if (groupPosition == 0) {
				text.setText("ТЕЛЕФОНЫ");
			} else if (groupPosition == 1) {
				text.setText("АДРЕСА");
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	/**
	 * Static dialog builders that can be opened from any activity; the refresh after a button
	 * press depends on the caller's class.
	 */
	public static class Dialogs {
		
		/**
		 * A null phoneDB means a new phone is created; otherwise that object is edited in place.
		 * The dialog cannot be cancelled from outside, so only its two buttons close it.
		 */
		public static Dialog getAddPhoneDialog(final Activity context, final Phone phoneDB) {
			final Dialog addPhoneDialog = new Dialog(context);
			addPhoneDialog.setContentView(R.layout.profile_phone_add_layout);
			addPhoneDialog.setCancelable(false);
			addPhoneDialog.setTitle("Введите номер телефона:");
			if(phoneDB != null) {
				((EditText)addPhoneDialog.findViewById(R.id.editText1)).setText(phoneDB.getPhone());
			}
			Button button = (Button)addPhoneDialog.findViewById(R.id.cancelButton);
			button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					addPhoneDialog.cancel();
					// The class check is an exact match, so a subclass of BasketActivity would not
					// get the refresh.
					if (context.getClass() == BasketActivity.class) {
						((BasketActivity)context).orderDialog.refreshDialog();
					}
				}    		
			});
			button = (Button)addPhoneDialog.findViewById(R.id.saveButton);
			button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String phoneNumber = ((EditText)addPhoneDialog.findViewById(R.id.editText1)).getText().toString();
					// Any text is saved as the number, an empty string included, with no check.
					if(phoneDB == null) {
						Phone phone = new Phone();
						phone.setPhone(phoneNumber);
						DatabaseManager.getInstance().createPhone(phone);
					} else {
						// This changes the object that the adapter's row holds, so the row shows
						// the new number even before Update reloads it.
						phoneDB.setPhone(phoneNumber);
						DatabaseManager.getInstance().updatePhone(phoneDB);
					}
					// For a caller that is neither of these two classes, the phone is saved but
					// the dialog stays open.
					if (context.getClass() == ProfileActivity.class) {
						// The caller's layout must hold an ExpandableListView with this id, backed
						// by a ProfilesAdapter, or the cast fails.
						ExpandableListView expandableListView = (ExpandableListView)context.findViewById(R.id.phoneList);
						ProfilesAdapter adapter = (ProfilesAdapter)expandableListView.getExpandableListAdapter();
						adapter.Update();
						addPhoneDialog.cancel();
					} else if (context.getClass() == BasketActivity.class) {
						((BasketActivity)context).orderDialog.refreshDialog();
						addPhoneDialog.cancel();
					}
				}    		
			});
			return addPhoneDialog;
		}
		
		/**
		 * Same flow as the phone dialog; a null addressDB means a new address is created in the
		 * stored region.
		 */
		public static Dialog getAddAddressDialog(final Activity context, final Addresses addressDB) {
			final Dialog addAddressDialog = new Dialog(context);
			addAddressDialog.setContentView(R.layout.profile_address_add_layout);
			addAddressDialog.setCancelable(false);
			addAddressDialog.setTitle("Введите адрес доставки:");
			if(addressDB != null) {
				((EditText)addAddressDialog.findViewById(R.id.street)).setText(addressDB.getStreet());
				((EditText)addAddressDialog.findViewById(R.id.house)).setText(addressDB.getHouse());
				((EditText)addAddressDialog.findViewById(R.id.apartment)).setText(addressDB.getApartment());
				((EditText)addAddressDialog.findViewById(R.id.floor)).setText(addressDB.getFloor());
				((EditText)addAddressDialog.findViewById(R.id.porch)).setText(addressDB.getPorch());
			}
			Button button = (Button)addAddressDialog.findViewById(R.id.cancelButton);
			button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					addAddressDialog.cancel();
					if (context.getClass() == BasketActivity.class) {
						((BasketActivity)context).orderDialog.refreshDialog();
					}
				}    		
			});
			button = (Button)addAddressDialog.findViewById(R.id.saveButton);
			button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Addresses address;
					if(addressDB == null) {
						address = new Addresses();
						// The region comes from the same preference with the same default of 0
						// that Update filters on, so a new address shows up in the list.
						int regionId = context.getSharedPreferences("Id", MODE_PRIVATE).getInt("regionId", 0);
						address.setRegionId(regionId);
					} else {
						// A fresh copy of the row is edited, so on a failed check the object in the
						// list keeps what the database holds.
						address = DatabaseManager.getInstance().getAddressesWithId(addressDB.getId());
					}
					address.setStreet(((EditText)addAddressDialog.findViewById(R.id.street)).getText().toString());
					address.setHouse(((EditText)addAddressDialog.findViewById(R.id.house)).getText().toString());
					address.setApartment(((EditText)addAddressDialog.findViewById(R.id.apartment)).getText().toString());
					address.setFloor(((EditText)addAddressDialog.findViewById(R.id.floor)).getText().toString());
					address.setPorch(((EditText)addAddressDialog.findViewById(R.id.porch)).getText().toString());
	
					// Street and house must be non-empty, while apartment, floor and porch may
					// stay empty; if the check fails, a toast is shown and the dialog stays open
					// for correction.
					if ((address.getStreet().length() != 0) && (address.getHouse().length() != 0)) {
						if(addressDB == null) {
							DatabaseManager.getInstance().createAddresses(address);
						} else {
							DatabaseManager.getInstance().updateAddresses(address);
						}
						
						// As with phones, a caller of any other class saves but keeps the dialog
						// open.
						if (context.getClass() == ProfileActivity.class) {
							ExpandableListView expandableListView = (ExpandableListView)context.findViewById(R.id.phoneList);
							ProfilesAdapter adapter = (ProfilesAdapter)expandableListView.getExpandableListAdapter();
							adapter.Update();
							addAddressDialog.cancel();
						} else if (context.getClass() == BasketActivity.class) {
							((BasketActivity)context).orderDialog.refreshDialog();
							addAddressDialog.cancel();
						}
					} else {
						Toast.makeText(context, "Поля Улица и Дом обязательны для заполнения!", Toast.LENGTH_SHORT).show();
					}
				}    		
			});
			return addAddressDialog;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);
		
		ExpandableListView expandableListView = (ExpandableListView)findViewById(R.id.phoneList);
		expandableListView.setAdapter(new ProfilesAdapter(this));
		// Both groups are expanded so every row is visible at once; the loop runs i from 1 to
		// count and expands i-1, so with two groups it expands positions 0 and 1.
		int count = expandableListView.getExpandableListAdapter().getGroupCount();
		for(int i = 1; i <= count; i++) {
			expandableListView.expandGroup(i-1);
		}
		
		ImageView backButton = (ImageView)findViewById(R.id.backButton);
		
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}    		
		});
		
		EditText title = (EditText)findViewById(R.id.title);
		// The stored name is filled in before the watcher is attached, so loading it does not
		// cause a write back.
		title.setText(getSharedPreferences("Id", MODE_PRIVATE).getString("name", ""));
		title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each change to the text, one per keystroke while typing, commits the whole value
				// to the preferences at once.
				getSharedPreferences("Id", MODE_PRIVATE).edit().putString("name", s.toString()).commit();
			}
		});
		
		EditText email = (EditText)findViewById(R.id.email);
		// The email field follows the same pattern as the name: it loads first, then saves on
		// every change.
		email.setText(getSharedPreferences("Id", MODE_PRIVATE).getString("email", ""));
		email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				getSharedPreferences("Id", MODE_PRIVATE).edit().putString("email", s.toString()).commit();
			}
		});
		
	}
}
