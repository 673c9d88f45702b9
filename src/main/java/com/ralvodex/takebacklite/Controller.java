/*
 * register posts the phone number and registration id. It marks the device registered on the
 * server only when the reply's success field is 1. optInt gives 0 for a missing field, so a null
 * reply or a missing field leaves the mark as it was. unregister clears the mark locally without
 * contacting the server. displayMessageOnScreen sends the text as an extra of a broadcast.
 */
package com.ralvodex.takebacklite;

import Util.Config;
import Util.JSONParser;
import Util.Url.TAG;
import Util.Url.URL;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * What the GCM service asks of the app: showing its messages and telling the server about the
 * device's registration id
 */
public class Controller {

	public void register(Context context, String phone, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone_number", phone));
		params.add(new BasicNameValuePair("regId", regId));
		JSONObject json = new JSONParser().makeHttpRequest(URL.URL_REGISTER_USER, "POST", params);
		if (json != null && json.optInt(TAG.TAG_SUCCESS) == 1) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	public void unregister(Context context, String regId) {
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	public void displayMessageOnScreen(Context context, String message) {
		Intent intent = new Intent(Config.DISPLAY_MESSAGE_ACTION);
		intent.putExtra(Config.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
