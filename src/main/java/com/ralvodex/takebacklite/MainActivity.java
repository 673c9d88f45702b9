package com.ralvodex.takebacklite;

import Util.Globals;
import Util.InternetCheck;
import Util.JSONObjects;
import Util.MyCustomBaseAdapter;
import Util.SearchResults;
import Util.getOrDeleteContacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
	ListView listView_contacts;
	AdView adView;
	private DbAdapter mDbHelper;
	PopupWindow add_contact;
	AlertDialog.Builder builder1;
	AlertDialog alert11;
	ArrayAdapter<String> adapter;
	ArrayList<SearchResults> peopleContacts=new ArrayList<SearchResults>();
	ArrayList<String> Name=new ArrayList<String>();
	ArrayList<String> phone_number=new ArrayList<String>();
	public String registered_phone_number;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		setTitle("Contacts");
		listView_contacts=(ListView)findViewById(R.id.listView_contacts);
		registered_phone_number=Globals.loadPreferences(getApplicationContext(), "registered_number");
		//Listens for contacts deleted remotely
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("my-event1"));
		new fetchdata().execute();
		builder1 = new AlertDialog.Builder(this);
	}

	@Override
	public void onPause() {

		adView.pause();
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}
	@Override
	public void onDestroy() {
		adView.destroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi\n\nI found the TakeBack App, and I love it! \n\nYou can download it at https://play.google.com/store/apps/details?id=" + getPackageName());
			sendIntent.setType("text/plain");
			startActivity(sendIntent);

			break;
		case R.id.recent_message:

			startActivity(new Intent(this,RecentMessages.class));

			break;
		case R.id.add_contact:

			popup();

			break;
		default:
			break;
		}

		return false;
	}

	/* Loads the contacts from our database into peopleContacts
	 * */
	void loadData()
	{

		peopleContacts.clear();
		//loads contacts from our database 
		mDbHelper = new DbAdapter(getBaseContext());
		Cursor cursor=mDbHelper.getContacts();

		if (cursor.getCount()>0){
			System.out.println("GetSyncContact from Db");
			do{

				String name=cursor.getString(cursor.getColumnIndex("Name"));
				String phone=cursor.getString(cursor.getColumnIndex("PhoneNumber"));
				String isappuser=cursor.getString(cursor.getColumnIndex("isAppUser"));
				peopleContacts.add(new SearchResults(name,phone,isappuser));

			}while(cursor.moveToNext());
		}
		cursor.close();
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();

	}

	//Pops up window for adding contacts 
	public void popup() 
	{

		final LinearLayout v =(LinearLayout) ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_add_contacts, null);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		add_contact = new PopupWindow(v, width,height , true);
		add_contact.showAtLocation((View) findViewById(R.id.contact_main),Gravity.CENTER ,0,-300);
		Button button_submit=(Button)v.findViewById(R.id.button_submit_contact);
		button_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Name.clear();
				phone_number.clear();
				EditText etd_name=(EditText)v.findViewById(R.id.editText_name);
				EditText etd_phone=(EditText)v.findViewById(R.id.editText_phone);
				String name=etd_name.getText().toString();
				String phone=etd_phone.getText().toString();
				/** Check if there is connection  */
				ConnectivityManager connec =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				Name.add(name);
				phone_number.add(phone);

				if(!name.equals(""))
				{
					if(!phone.equals(""))
					{
						getOrDeleteContacts ob = new getOrDeleteContacts();
						boolean b= ob.addContact(getBaseContext(), name, phone);
						if (b==true)
						{
							DbAdapter mdb = new DbAdapter(getBaseContext());
							mdb.Sync_contacts(Name, phone_number);

							InternetCheck ic=new InternetCheck();
							if(ic.isInternetOn(connec)){
								new SaveContacts().execute();
							}

							add_contact.dismiss();
							new fetchdata().execute();
						}
					}
					else
					{
						Toast.makeText(getBaseContext(), "Enter PhoneNumber", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(getBaseContext(), "Enter Name", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button button_Cancel=(Button)v.findViewById(R.id.button_Cancel);
		button_Cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				add_contact.dismiss();
			}
		});


	}

	private class SaveContacts extends AsyncTask<Void, Void,Void> {

		@Override
		protected Void doInBackground(Void... arg0){
			SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			registered_phone_number=sharedPreferences.getString("registered_number", "");
			System.out.println("registered_phone_number "+registered_phone_number);
			JSONObjects main = new JSONObjects();
			String contacts_sync = main.SyncronizeContacts(getBaseContext(), registered_phone_number);
			System.out.println("contacts sync "+contacts_sync);
			return null;
		}
	}

	private class SyncAppUsers extends AsyncTask<Void, Void,Void>
	{

		@Override
		protected Void doInBackground(Void... arg0) {
			JSONObjects jb =new JSONObjects();
			jb.SyncAppUsers(getBaseContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadData();
			listView_contacts.setAdapter(new MyCustomBaseAdapter(getBaseContext(),peopleContacts));
		}
	}

	private class fetchdata extends AsyncTask<Void, Void,Void>
	{

		@Override
		protected Void doInBackground(Void... arg0) {

			loadData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			new SyncAppUsers().execute();
			listView_contacts.setAdapter(new MyCustomBaseAdapter(getBaseContext(),peopleContacts));
			listView_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					/* Open the messaging activity for the selected contact  */
					Object o = listView_contacts.getItemAtPosition(position);
					SearchResults fullObject = (SearchResults)o;

					Intent i=new Intent(MainActivity.this,Message.class);
					i.putExtra("ToUser",fullObject.getPhone());
					i.putExtra("ToName", fullObject.getName());
					startActivity(i);

				}
			});


			listView_contacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {

					Object o = listView_contacts.getItemAtPosition(position);
					SearchResults fullObject = (SearchResults)o;
					final String name = fullObject.getName();
					final String phone=fullObject.getPhone();

					builder1.setMessage("You want to delete  "+name+" from contact?");
					builder1.setCancelable(true);
					builder1.setPositiveButton(
							"Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									getOrDeleteContacts obj =new getOrDeleteContacts();
									Boolean b = obj.deleteContact(getBaseContext(), phone);
									if (b==true){
										System.out.println("Phone1 "+registered_phone_number);
										new DeleteData().execute(name,phone,registered_phone_number);
									}

								}
							});

					builder1.setNegativeButton(
							"No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					alert11 = builder1.create();
					alert11.show();


					return true;
				}
			});


		}

	}

	private class DeleteData extends AsyncTask<String, Void,Void>
	{
		Dialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(MainActivity.this, "Fetching data","Please wait...");
		}
		@Override
		protected Void doInBackground(String... arg0) {

			mDbHelper = new DbAdapter(getBaseContext());
			mDbHelper.deleteContact(arg0[0], arg0[1]);

			// Check if there is internet connection
			ConnectivityManager connec =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

			InternetCheck ic=new InternetCheck();
			if(ic.isInternetOn(connec)){
				JSONObjects my_class = new JSONObjects();
				String message_sent =my_class.DeletedContacts(getBaseContext(),arg0[2]);
				System.out.println("message_sent "+ message_sent);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void  result) {
			super.onPostExecute(result);
			new fetchdata().execute();
			progress.dismiss();
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String name=intent.getStringExtra("Name");
			final String phone=intent.getStringExtra("number");
			new DeleteData().execute(name,phone,registered_phone_number);
		}
	};
}
