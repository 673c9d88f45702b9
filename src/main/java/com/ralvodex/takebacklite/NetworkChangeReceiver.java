/*
 * Reacts to connectivity broadcasts. When Wi-Fi or mobile data is available, it starts a
 * background thread that confirms internet access and, only if registerIsEmpty reports false,
 * sends pending messages, synchronizes contacts, reports deleted contacts, registers the user and
 * reports deleted messages to the server. The contact and message calls share the registered
 * number read from default shared preferences.
 */
package com.ralvodex.takebacklite;

import Util.InternetCheck;
import Util.JSONObjects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Devices without a radio of one type report null for it
		if ((wifi != null && wifi.isAvailable()) || (mobile != null && mobile.isAvailable())) {
			Log.d("Netowk Available ", "Flag No 1");
			Thread Thread1 = new Thread() {

				public void run() {
					try {

						ConnectivityManager connec = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						InternetCheck ic = new InternetCheck();
						boolean result = ic.isInternetOn(connec);
						if (result == true) {
							// A short pause after connectivity is confirmed and before the
							// database and network work begins.
							sleep(100);
							boolean b = new DbAdapter(context).registerIsEmpty();
							if (b == false) {
								// The number defaults to an empty string when nothing is stored.
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
								String registered_phone_number = prefs.getString(
										"registered_number", "");
								// The server calls run in a fixed order, and their results are
								// only printed. An exception in any call skips all later calls,
								// because the single catch ends the thread.
								String messagesent = new JSONObjects()
										.sendMessageToServer(context);
								System.out.println("Message sent "
										+ messagesent);
								String contactsSync = new JSONObjects()
										.SyncronizeContacts(context,
												registered_phone_number);
								System.out.println("contacts sync "
										+ contactsSync);

								String Deleted = new JSONObjects()
										.DeletedContacts(context,
												registered_phone_number);
								System.out.println("message_sent " + Deleted);

								new JSONObjects()
										.RegisterUseronServer(context);

								new JSONObjects().DeletedMessage(context,
										registered_phone_number);

							}
						}

					} catch (Exception e) {
						Log.e("NetworkChangeReceiver", "Sync with the server stopped", e);
					}
				}
			};

			Thread1.start();
		}
	}

}
