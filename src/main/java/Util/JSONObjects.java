/*
 * Moves data between the local DbAdapter store and the server endpoints in Url.URL. Each method
 * reads rows from DbAdapter or takes a phone number, posts them as form fields through
 * JSONParser.makeHttpRequest, and reads the integer success field of the JSON reply. A success of
 * 1 makes the method mark rows as sent or store what came back. Most methods then return "true",
 * and other success values give "exist". Any exception, including a null reply, gives "false". The
 * parser is shared by every method, while mDbHelper is reassigned within the methods that use it.
 */
package Util;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.ralvodex.takebacklite.DbAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import Util.Url.TAG;
import Util.Url.URL;

public class JSONObjects {

	JSONParser jsonParser = new JSONParser();
	DbAdapter mDbHelper;

	public String sendMessageToServer(Context ctx) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		mDbHelper = new DbAdapter(ctx);
		// The pending-message string is split at <<<Marker>>>. The part before it is posted, and
		// the part after it goes to updateStatus once the server accepts. For example,
		// "{...}<<<Marker>>>5" posts "{...}" and later passes "5".
		String[] message = mDbHelper.sendPendingMessage().split("<<<Marker>>>");
		String JsonObject = message[0];
		System.out.println("Json object is"+JsonObject);
		// The device is flagged as registered on the server before the request is sent, whatever
		// the reply turns out to be.
		GCMRegistrar.setRegisteredOnServer(ctx, true);
		params.add(new BasicNameValuePair(TAG.TAG_JSON_OBJECT, JsonObject));
		JSONObject json = jsonParser.makeHttpRequest(URL.URL_SAVE_MESSAGE,
				"POST", params);
		try {
			// A null reply or a missing success key throws here, and the method returns "false".
			int success = json.getInt(TAG.TAG_SUCCESS);
			System.out.println("hellow "+success);
			if (success == 1) {
				mDbHelper.updateStatus(message[1]);
				return "true";
			} else {
				return "exist";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}

	public String GetMessageFromServer(Context ctx, String registered_phone_number) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println("phone "+registered_phone_number);
		params.add(new BasicNameValuePair("registered_phone_number",
				registered_phone_number));
		JSONObject json = jsonParser.makeHttpRequest(URL.URL_GET_MESSAGE,
				"POST", params);
		try {
			int success = json.getInt(TAG.TAG_SUCCESS);
			System.out.println("hellow2 "+success);
			if (success == 1) {
				JSONArray jA = json.getJSONArray("Messages");
				// Each row holds FromPhoneNumber, ToPhoneNumber, Message and Time at indexes 0 to
				// 3. An empty Messages array still reaches saveMessagesFromServer, with zero rows.
				String[][] messages = new String[jA.length()][4];
				for(int i=0;i<jA.length();i++){
					System.out.println("ibt"+jA.getString(i));
					System.out.println("dhtf "+jA.getJSONObject(i).getString("Message"));
					messages[i][0]=jA.getJSONObject(i).getString("FromPhoneNumber");
					messages[i][1]=jA.getJSONObject(i).getString("ToPhoneNumber");
					messages[i][2]=jA.getJSONObject(i).getString("Message");
					messages[i][3]=jA.getJSONObject(i).getString("Time");
				}
				// The adapter is created only after every entry has been parsed, so a malformed
				// entry saves nothing.
				mDbHelper=new DbAdapter(ctx);
				mDbHelper.saveMessagesFromServer(messages);
				return "true";
			} else {
				return "exist";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}
	
	public String SyncronizeContacts(Context ctx,String registered_phone_number) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		mDbHelper = new DbAdapter(ctx);
		String SyncContacts = mDbHelper.getUnSyncContacts();
		// Nothing is posted when there are no unsynced contacts, and the method returns an empty
		// string on every path.
		if(SyncContacts.length()!=0)
		{
		params.clear();
		params.add(new BasicNameValuePair(
				"json_contact_sync_object", SyncContacts));
		params.add(new BasicNameValuePair("registered_phone_number",
				registered_phone_number));
		JSONObject json = jsonParser.makeHttpRequest(URL.URL_CONTACT_SYNC,
				"POST", params);
		try {
			int success = json.getInt(TAG.TAG_SUCCESS);
			if (success == 1) {
				// On success a fresh adapter marks the contacts as synced. The next
				// getUnSyncContacts result is discarded.
				new DbAdapter(ctx).ContactSyncStatus();
				mDbHelper.getUnSyncContacts();
			}
  
		} catch (Exception e) {
			e.printStackTrace();
			 
		}
		}
   return ""; 
	}


	
	public String SyncAppUsers(Context ctx) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		mDbHelper = new DbAdapter(ctx);
		String syncContacts = mDbHelper.getAllPhones();
		// The phone list is posted only when it is non-null and non-empty.
		if(syncContacts!=null&&syncContacts.length()!=0){
		params.clear();
		params.add(new BasicNameValuePair(
				"phones", syncContacts));
		JSONObject json = jsonParser.makeHttpRequest(URL.URL_CONTACT_APPUSERS,
				"POST", params);
		try {
			int success = json.getInt(TAG.TAG_SUCCESS);
			System.out.println("hellow3 "+success);
			if (success == 1) {
				// The reply carries the matching phones as one string, which is passed to
				// updateContacts only when it is non-empty.
				String phones=json.getString("phones");
				if(phones!=null&&phones.length()>0)
				new DbAdapter(ctx).updateContacts(phones);
			}
 
		} catch (Exception e) {
			e.printStackTrace();
 
		}
		}
	return "";
		
	}
	
	public String GetDeletedContacts(Context ctx,String phone_number) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("From_number",
				phone_number));
		JSONObject json = jsonParser.makeHttpRequest(URL.URL_GET_DELETED_CONTACTS,
				"POST", params);
		try {
			int success = json.getInt(TAG.TAG_SUCCESS);
			System.out.println("hellow2 "+success);
			if (success == 1) {
				JSONArray jA = json.getJSONArray("DeletedContacts");
				// Each listed number is removed through getOrDeleteContacts as soon as it is read.
				// If a later entry throws, the earlier removals stay done, and DeleteOtherContacts
				// is skipped.
				String[] DeletedContacts = new String[jA.length()];
				for(int i=0;i<jA.length();i++){
					System.out.println("ibt"+jA.getString(i));
					System.out.println("dhtf "+jA.getJSONObject(i).getString("Message"));
					DeletedContacts[i]=jA.getJSONObject(i).getString("FromPhoneNumber");
					new getOrDeleteContacts().deleteContact(ctx, DeletedContacts[i]);
				}
				mDbHelper=new DbAdapter(ctx);
				mDbHelper.DeleteOtherContacts(DeletedContacts);
				return "true";
			} else {
				return "exist";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}
	
	public String DeletedContacts(Context ctx,String phone_number) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		mDbHelper = new DbAdapter(ctx);
		// The deleted-contact payload is posted even when it is empty, whereas
		// RegisterUseronServer and DeletedMessage skip the request in that case.
		String DeletedContacts = mDbHelper.getDeletedContacts();
		System.out.println("Json object is"+DeletedContacts);
		params.add(new BasicNameValuePair("json_contact_Delete_object", DeletedContacts));
		params.add(new BasicNameValuePair("From_Number",phone_number));
		JSONObject json = jsonParser.makeHttpRequest(URL.URL_CONTACT_DELETE,
				"POST", params);
		try {
			int success = json.getInt(TAG.TAG_SUCCESS);
			System.out.println("hellow2 "+success);
			if (success == 1) {
				new DbAdapter(ctx).UpdateDeletedcontacts();
				return "true";
			} else {
				return "exist";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}

	
	public String RegisterUseronServer(Context ctx) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		mDbHelper = new DbAdapter(ctx);
		String UnregisteredUser= mDbHelper.getUnregisteredUser();
		System.out.println("Json object is"+UnregisteredUser);
		// The number that gets posted comes from a second getUnregisteredUser call; the first
		// result is only printed.
		String phone_number=new DbAdapter(ctx).getUnregisteredUser();
		params.add(new BasicNameValuePair("phone_number", phone_number));
		// An empty number skips the request and returns an empty string instead of "true", "exist"
		// or "false".
		if(!phone_number.equals("")){
		JSONObject json = jsonParser.makeHttpRequest(URL.URL_REGISTER_USER,
				"POST", params);

		try {
			int success = json.getInt(TAG.TAG_SUCCESS);
			System.out.println("hellow_register user "+success);
			if (success == 1) {
				new DbAdapter(ctx).updateRegisterStatus();
				return "true";
			} else {
				return "exist";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}}
		return "";
	}

	
public String DeletedMessage(Context ctx,String registered_phone_number) {
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	mDbHelper = new DbAdapter(ctx);
	String DeletedMessage= mDbHelper.getDeletedMessage(registered_phone_number);
	System.out.println("Json object is"+DeletedMessage);
	params.add(new BasicNameValuePair("json_delete_message_object", DeletedMessage));
	params.add(new BasicNameValuePair("From_Number",registered_phone_number));
	// With no deleted messages for this number the request is skipped and an empty string is
	// returned.
	if(!DeletedMessage.equals("")){
	JSONObject json = jsonParser.makeHttpRequest(URL.URL_DELETED_MESSAGE,
			"POST", params);
	try {
		int success = json.getInt(TAG.TAG_SUCCESS);
		System.out.println("hellow2 "+success);
		if (success == 1) {
			new DbAdapter(ctx).UpdateDeletedMessageStatus();
			return "true";
		} else {
			return "exist";
		}

	} catch (Exception e) {
		e.printStackTrace();
		return "false";
	}}
return "";
}
}
