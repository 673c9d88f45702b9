/*
 * Chooses at launch between the registration dialog and going straight on, by whether the database
 * holds a registered number. Both paths set the static registered_number before Start runs,
 * because Start's background work reads it. Start queries the server only when online. It then
 * always opens MainActivity and finishes this screen, so an offline start still reaches the
 * contacts.
 */
package com.ralvodex.takebacklite;

import Util.Config;
import Util.Globals;
import Util.InternetCheck;
import Util.JSONObjects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

/**
 * The start: asks for our own number once, then pulls what the server holds for it and opens the
 * contacts
 */
public class SplashScreen extends Activity {
	/**
	 * Static so code outside this activity can read it. It stays "" until a path in onCreate fills
	 * it.
	 */
	public static String registered_number = "";
	Dialog register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		if (new DbAdapter(this).registerIsEmpty()) {
			register = new Dialog(this);
			register.setTitle("Register your number");
			register.setContentView(R.layout.popup_register_number);
			register.setCancelable(false);
			register.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText number = (EditText) register.findViewById(R.id.editText_Register_number);
					// trim makes a number of only spaces count as empty. The toast shows and the
					// non-cancelable dialog stays up.
					String phone = number.getText().toString().trim();
					if (phone.equals("")) {
						Toast.makeText(getBaseContext(), "Enter PhoneNumber", Toast.LENGTH_SHORT).show();
						return;
					}
					// Saved twice: the database copy is what registerIsEmpty checks at the next
					// launch, and the preference copy is what the else branch reads.
					new DbAdapter(getBaseContext()).saveRegisteredNumber(phone);
					Globals.savePreferences(getApplicationContext(), "registered_number", phone);
					registered_number = phone;
					GCMRegistrar.register(SplashScreen.this, Config.GOOGLE_SENDER_ID);
					register.dismiss();
					new Start().execute();
				}
			});
			register.show();
		} else {
			registered_number = Globals.loadPreferences(getApplicationContext(), "registered_number");
			new Start().execute();
		}
	}

	/* Pulls the messages and the contact deletions waiting on the server, then opens the contacts */
	private class Start extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (new InternetCheck().isInternetOn(connec)) {
				System.out.println("messages " + new JSONObjects().GetMessageFromServer(getBaseContext(), registered_number));
				System.out.println("deleted contacts " + new JSONObjects().GetDeletedContacts(getBaseContext(), registered_number));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			startActivity(new Intent(SplashScreen.this, MainActivity.class));
			finish();
		}
	}
}
