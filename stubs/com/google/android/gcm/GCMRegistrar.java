/*
 * Stand-in for the GCM client library's registrar (not served here; Google's push server is not
 * rebuilt). register hands a new registration id to the app's GCMIntentService as the push
 * service would; the registered-on-server flag is kept in the library's own preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
				.putBoolean("onServer", flag).commit();
	}
}
