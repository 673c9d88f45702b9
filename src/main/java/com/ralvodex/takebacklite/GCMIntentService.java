package com.ralvodex.takebacklite;

import Util.Config;
import Util.Globals;
import Util.getOrDeleteContacts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	public GCMIntentService() {
		super(Config.GOOGLE_SENDER_ID);
	}
/* This is reached only and only when you successfully register
	 * with the GCM servers. Now, you will be taking the registration id and
	 * send that to your app server here.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		Controller con =new Controller();
		con.displayMessageOnScreen(context, "Your device registred with GCM");
		Log.d("NAME", SplashScreen.registered_number);
		con.register(context, SplashScreen.registered_number, registrationId);

	}
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		Controller con =new Controller();
		con.displayMessageOnScreen(context, getString(R.string.gcm_unregistered));
		con.unregister(context, registrationId);
	}
	/* This is reached only and only when you send a message to this app from your server.
	 */
	@Override
	protected void onMessage(final Context context, final Intent intent) {

		Thread Thread1 = new Thread(){

			public void run() {
				try {
					sleep(100);
					String message = intent.getExtras().getString("price");
					String[] data = message.split("<>");

					if (data[0].equals("message")){

					//Stroing Into DB
					String ToUser=Globals.loadPreferences(getApplicationContext(), "registered_number");

					/**Store message and send notification**/
					DbAdapter mDbHelper =new DbAdapter(getApplicationContext());
					long done = mDbHelper.saveRecievedMessage(data[2], ToUser, data[1],data[3]);
					Controller con =new Controller();
					con.displayMessageOnScreen(context, message);

				 		Intent intent= new Intent("my-event");
				 		intent.putExtra("message", data[1]);
				 		intent.putExtra("from", data[2]);
				 		intent.putExtra("done", done);
				 		intent.putExtra("time", data[3]);
				 		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent); 

				 		/**
				 		 * Message Notification To USer received from a friend
				 		 */
						mDbHelper =new DbAdapter(getApplicationContext());
				 		String name = mDbHelper.getName(data[2]);
				 		if(name.equals(""))
				 		{
				 			name= data[2];
				 		}
				 		
						generateNotification(context,name+" : "+data[1], name, data[2]);
	}			else if (data[0].equals("Deletemessage")){
					/*
					 * Deletes message of USer just deleted  from the other party
					 * */
					 String FromUser=Globals.loadPreferences(getApplicationContext(), "registered_number");
					new DbAdapter(getBaseContext()).deleteMessage(data[2], FromUser, data[1]);
					Thread tr = new Thread() {

						@Override
						public void run() {
							try {
								sleep(500);
						 		Intent intent= new Intent("my-event3");
						 		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					};
					tr.start();

				}
				else if (data[0].equals("DeleteContact")){

					System.out.println("Deleting Objects");
					/* Deletes contact from our database and phonecontact  */
					getOrDeleteContacts obj =new getOrDeleteContacts();
					Boolean b = obj.deleteContact(getBaseContext(), data[1]);
					if (b==true){
						DbAdapter mdb = new DbAdapter(getApplicationContext());
						String name = mdb.getName(data[1]);

						Intent intent1= new Intent("my-event1");
				 		intent1.putExtra("Name", name);
				 		intent1.putExtra("number", data[1]);
			 			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);

					}
				}
				} catch (Exception e) {
					Log.e(TAG, "Push not handled", e);
				}
			}
		};
		Thread1.start();
	}
	/*
	 *Messages were deleted on the GCM server */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		Controller con =new Controller();
		con.displayMessageOnScreen(context, message);
		// notifies user
		generateNotification(context, message,"","");
	}
	
	 /* Geting an GCM errors */
	 
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		Controller con =new Controller();
		con.displayMessageOnScreen(context, getString(R.string.gcm_error, errorId));

	}
	/*Handles recoverable GCM errors */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		Controller con =new Controller();
		con.displayMessageOnScreen(context,
				getString(R.string.gcm_recoverable_error,errorId));
		return super.onRecoverableError(context, errorId);
	}
	/*Notification notifies from message recieved from other party */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message,String name,String data) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		//Adding for opening the message Activity
		Intent notificationIntent = new Intent(context, Message.class);
		System.out.println("Notification "+ data + " "+ name );
		notificationIntent.putExtra("ToUser", data);
		notificationIntent.putExtra("ToName", name);

		//Sets the message when user click on it
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent =
				PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Play the notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;
		// vibrate the phone
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(0, notification);
	}
}
