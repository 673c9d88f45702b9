/*
 * Shows one conversation with a single contact. onCreate reads the contact from the launching
 * intent, loads the stored thread from DbAdapter into a ChatArrayAdapter through GetMessage, and
 * listens for local broadcasts. Sent text is saved locally first and added to the list, then
 * SendMessage pushes pending messages to the server when a connection exists. Tapping a row asks
 * whether to take that message back; a confirmed delete removes it locally and then notifies the
 * server on a background thread. The registered number, ToUser and adapter are shared by all these
 * paths, so onCreate must set them before any receiver, task or click handler runs.
 */
package com.ralvodex.takebacklite;

import Util.ChatArrayAdapter;
import Util.Globals;
import Util.InternetCheck;
import Util.JSONObjects;
import Util.OneComment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class Message extends Activity implements View.OnClickListener {
	/**
	 * Our own number, loaded from preferences in onCreate; rows whose sender equals it are drawn
	 * as outgoing.
	 */
	private String registered_phone_number;
	String User, ToUser, nameOfPerson;
	Dialog progress;
	DbAdapter mdbHelper;
	EditText editText_message;
	ImageButton button_send_message;
	public ListView lv;
	ChatArrayAdapter adapter;
	AlertDialog alert11;
	AlertDialog.Builder builder1;
	AdView adView;

	/**
	 * Handles "my-event" broadcasts that carry one incoming message. The message is appended only
	 * when the sender matches the open conversation, so messages from other contacts are ignored
	 * here. The "done" extra becomes the row id and defaults to 0 when it is absent.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String message = intent.getStringExtra("message");
			String from = intent.getStringExtra("from");
			long done = intent.getLongExtra("done", 0);

			if (from.equals(ToUser)) {
				// true marks the row as incoming; the time string from the intent is converted
				// with DbAdapter.toOurTime before display.
				OneComment cmnt = new OneComment(done, true, message,
						DbAdapter.toOurTime(intent.getStringExtra("time")));
				adapter.add(cmnt);
			}

		}

	};

	/**
	 * "my-event3" broadcasts trigger a full reload of the thread from the database rather than an
	 * incremental add.
	 */
	private BroadcastReceiver mMessageReceiver1 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			new GetMessage().execute();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

		// ToUser is the other party's number and ToName its display name; the title falls back to
		// the number when the name is empty.
		Intent intent = getIntent();
		ToUser = intent.getStringExtra("ToUser");
		nameOfPerson = intent.getStringExtra("ToName");

		if (nameOfPerson.length() > 0) {
			setTitle(nameOfPerson);
		} else {
			setTitle(ToUser);
		}

		mdbHelper = new DbAdapter(this);
		registered_phone_number = Globals.loadPreferences(
				getApplicationContext(), "registered_number");
		// Both receivers are registered with LocalBroadcastManager, so only broadcasts sent within
		// this app reach them.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("my-event"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver1, new IntentFilter("my-event3"));

		editText_message = (EditText) findViewById(R.id.editText_message);
		// Keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		button_send_message = (ImageButton) findViewById(R.id.button_send_message);
		button_send_message.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.listView);
		adapter = new ChatArrayAdapter(getApplicationContext(),
				R.layout.listitem_chat);
		lv.setAdapter(adapter);
		lv.setDividerHeight(0);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				 // Passes the clicked row's id to the single-message form of DeleteMessage, which
				 // asks for confirmation before anything is removed.
				 DeleteMessage( adapter.getItem(position).id, registered_phone_number, ToUser);
			}
		});

		// First load of the stored conversation. It runs after the adapter is attached, so
		// onPostExecute has a list to fill.
		new GetMessage().execute();
	}
	
	/**
	 * The ad view follows the activity lifecycle: it is paused before super.onPause, resumed after
	 * super.onResume and destroyed before super.onDestroy.
	 */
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
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver1);
	    super.onDestroy();  
	  }  

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_message, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retVal = true;
			break;

		// Thread deletion is not offered from this menu item; it only shows the upgrade prompt.
		case R.id.deleteThread:
			 showPurchasePopup();
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;

	}

	@Override
	public void onClick(View view) {
		// Input containing only whitespace trims to empty and is rejected with a toast.
		String editText_message_str = editText_message.getText().toString()
				.trim();

		if (editText_message_str.length() > 0) {
			editText_message.setText("");
			// The message is stored locally first. A positive row id means the insert succeeded,
			// and that id keys the new outgoing row so it can later be taken back. If the insert
			// fails, nothing is shown or sent, although the typed text has already been cleared.
			long num = mdbHelper.saveMessage(registered_phone_number, ToUser,
					editText_message_str);
			if (num > 0) {

				OneComment cmnt = new OneComment(num, false,
						editText_message_str, DbAdapter.ourCurrentTime());
				adapter.add(cmnt);
				// SendMessage takes no arguments and sends whatever JSONObjects finds pending, so
				// the message must already be saved in the database.
				new SendMessage().execute();
			}
		} else {
			Toast.makeText(getBaseContext(), "Please enter a message",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reloads the whole conversation. onPreExecute empties the adapter on the UI thread,
	 * doInBackground builds a list from the cursor, and onPostExecute adds that list back on the
	 * UI thread.
	 */
	public class GetMessage extends AsyncTask<String, String, Cursor> {
		List<OneComment> lis;

		protected void onPreExecute() {
			super.onPreExecute();
			adapter.clear();
		}

		@Override
		public Cursor doInBackground(String... params) {

			lis = new ArrayList<OneComment>();

			Cursor cursor = mdbHelper.getMessage(registered_phone_number,
					ToUser);

			if (cursor != null && cursor.getCount() > 0) {

				// The do-while reads the current row before moving, so it expects getMessage to
				// return a cursor already positioned on the first row.
				do {
					String msg = cursor.getString(cursor
							.getColumnIndex("Message"));
					long id = cursor.getLong(cursor
							.getColumnIndex("_id"));
					String fromPh = cursor.getString(cursor
							.getColumnIndex("FromPhoneNumber"));
					String time = cursor.getString(cursor
							.getColumnIndex("Time"));

					// The direction comes from comparing the sender with our own number: a match
					// is outgoing (false) and anything else is incoming (true).
					if (fromPh.equals(registered_phone_number)) {
						OneComment cmnt = new OneComment(id, false, msg,
								DbAdapter.toOurTime(time));
						lis.add(cmnt);
					} else {
						OneComment cmnt = new OneComment(id, true, msg,
								DbAdapter.toOurTime(time));
						lis.add(cmnt);
					}

				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
			return cursor;
		}

		public void onPostExecute(Cursor success) {

			// An empty result leaves the cleared adapter empty and skips the refresh call.
			if (!(lis.size() == 0)) {
				for (int i = 0; i < lis.size(); i++) {

					adapter.add(lis.get(i));
				}
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Checks connectivity on the background thread and, when online, sends messages to the server;
	 * nothing is returned or posted back to the UI.
	 */
	public class SendMessage extends AsyncTask<String, String, Cursor> {

		@Override
		public Cursor doInBackground(String... params) {

			ConnectivityManager connec;
			connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			InternetCheck ic = new InternetCheck();
			boolean Result = ic.isInternetOn(connec);

			if (Result) {
				new JSONObjects().sendMessageToServer(getBaseContext());
			}
			return null;
		}
	}

	/**
	 * Single-message shortcut: scope 1 deletes the one message with this id.
	 */
	public void DeleteMessage(final long ids, final String FromUser, final String toUser ) {
		DeleteMessage(1, ids, FromUser, toUser);
	}
	
	/**
	 * oneOrAll selects the scope. A value of 1 deletes the message with id ids, and 2 deletes the
	 * whole thread with toUser. Any other value also takes the thread branch but keeps the
	 * single-message prompt.
	 */
	public void DeleteMessage(final int oneOrAll, final long ids, final String FromUser, final String toUser ) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage("TakeBack Message?");
		if (oneOrAll == 2)
			builder1.setMessage("TakeBack Thread?");
		builder1.setCancelable(true);
		builder1.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						//Clear notification
						NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(
							      Context.NOTIFICATION_SERVICE);
						// Cancels every notification of the app, not only those for this
						// conversation.
						nMgr.cancelAll();
						
						boolean result;
						if (oneOrAll == 1 ) result = new DbAdapter(getBaseContext()).deleteMessage("" + ids);
						else result = new DbAdapter(getBaseContext()).deleteThread(toUser);
						if(result)
							{
							// A new OneComment with the same id and empty text is passed to
							// remove, so the row is found by OneComment's own equality rules.
							if (oneOrAll == 1 ) adapter.remove(new OneComment(ids, false, ""));
							else adapter.clear();	
								// The server notification runs on a plain thread so the network
								// call stays off the UI thread; any exception inside it is caught
								// and ignored.
								Thread Thread1 = new Thread() {

									public void run() {
										try {

											ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
											InternetCheck ic = new InternetCheck();
											boolean result = ic.isInternetOn(connec);
											if (result == true) {
												// Only our registered number is passed here; neither
												// ids nor toUser reach the server call.
												new JSONObjects()
														.DeletedMessage(
																getBaseContext(),
																registered_phone_number);
											}
											sleep(1000);

										} catch (Exception e) {

										}
									}
								};

								Thread1.start();
							}

					}
				});
		builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder1.create();
		alert.show();
	}

	/**
	 * Upgrade prompt. Buy opens the store page through the market scheme, and if no activity
	 * handles that scheme it opens the same page over http instead.
	 */
	void showPurchasePopup() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("TakeBack Pro");
		alert.setMessage("This feature is only available in TakeBack Pro.");
		alert.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				try {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri
				            .parse("market://details?id=com.example.takebackpro")));
				} catch (ActivityNotFoundException anfe) {
				    startActivity(new Intent(Intent.ACTION_VIEW,
				            Uri.parse("http://play.google.com/store/apps/details?id=com.example.takebackpro")));
				}
			}

		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}
}
