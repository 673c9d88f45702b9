package com.ralvodex.takebacklite;

import Util.DataBaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbAdapter {

	public static final String KEY_MESSAGE_DELETE = "Message";
	public static final String KEY_MESSAGE = "Message";
	public static final String KEY_ID = "_id"; // row id - unique identifier
	public static final String KEY_FROM_PHONE_NUMBER = "FromPhoneNumber";
	public static final String KEY_TO_PHONE_NUMBER = "ToPhoneNumber";
	public static final String KEY_DATE_TIME = "Time";
	public static final String KEY_STATUS = "Status";
	public static final String KEY_NAME = "Name";
	public static final String KEY_PHONE_NUMBER = "PhoneNumber";
	public static final String KEY_CONTACT_SYNC_STATUS = "Sync_Status";
	public static final String KEY_CONTACT_DELETE_STATUS = "deleted_status";
	public static final String KEY_CONTACT_ISAPPUSER = "isAppUser";
	public static final String KEY_MESSAGE_STATUS = "Message_Status";
	public static final String KEY_MESSAGE_DELETE_STATUS = "deleteStatus";

	private static final String TAG = "DbAdapter";
	private static final String DATABASE_NAME = "Contacts.sqlite";
	private static final String FTS_MESSAGE_TABLE = "Message";
	private static final String FTS_SYNCRONIZED_CONTACTS_TABLE = "syncronized_contacts";
	private static final String FTS_REGISTER_TABLE = "Register";
	private static final String FTS_MESSAGE_DELETE_TABLE = "DeletedMessage";

	private static final int DATABASE_VERSION = 3;
	private static Context mCtx;
	private static SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DataBaseHelper cb = new DataBaseHelper(mCtx, mCtx.getPackageName());
			mDb = cb.checkDB();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DbAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Opens the database through DataBaseHelper.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could not be opened
	 */
	public DbAdapter open() throws SQLException {
		DataBaseHelper cb = new DataBaseHelper(mCtx, mCtx.getPackageName());
		mDb = cb.checkDB();
		return this;
	}

	/**
	 * Closes the given database
	 * 
	 * @param db
	 */

	public void close(SQLiteDatabase db) {
		db.close();
	}

	/**
	 * This Method saves a Message to a contact as pending
	 * 
	 * @param registered_phone_number
	 *            (From PhoneNumber)
	 * @param toUser
	 *            (To PhoneNumber)
	 * @param message
	 *            (Message)
	 * @return inserted row id, or 0 on failure
	 */

	public long saveMessage(String registered_phone_number, String toUser,
			String message) {
		open();

		SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date_time = dateFormatGmt.format(new Date());

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FROM_PHONE_NUMBER, registered_phone_number);
		initialValues.put(KEY_TO_PHONE_NUMBER, toUser);
		initialValues.put(KEY_MESSAGE, message);
		initialValues.put(KEY_DATE_TIME, date_time);
		initialValues.put(KEY_MESSAGE_STATUS, "pending");
		long done = mDb.insert(FTS_MESSAGE_TABLE, null, initialValues);

		if (done > 0) {
			close(mDb);
		} else {
			close(mDb);
			done = 0;
		}
		return done;
	}

	/**
	 * This Method converts the Server time to our specific time format
	 * 
	 * @param gmt
	 *            (GMTtime)
	 * @return converted time
	 */

	public static String toOurTime(String gmt) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date myDate = null;
		try {
			myDate = df.parse(gmt);

		} catch (Exception e) {
		}
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, hh:mm a");
		String ourTime = formatter.format(myDate);
		return ourTime;
	}

	/**
	 * This Method gives the current time
	 * 
	 * @return Current Time
	 */

	public static String ourCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, hh:mm a");
		String ourCurrentTime = formatter.format(new Date());
		return ourCurrentTime;
	}

	/**
	 * This Method gives the current GMT time
	 * 
	 * @return GmtTime
	 */

	public static String gmtDate() {
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date_time = dateFormatGmt.format(new Date());
		return date_time;
	}

	/**
	 * This Method reformats a time to dd-MM-yyyy HH:mm:ss
	 * 
	 * @param date
	 *            (Time in yyyy-MM-dd HH:mm:ss)
	 * @return ourTime
	 */

	private String formatTime(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date myDate = null;
		try {
			myDate = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat ourFormat = new SimpleDateFormat(
				"dd-MM-yyyy HH:mm:ss");
		String ourTime = ourFormat.format(myDate);

		return ourTime;
	}

	public static String SystemTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return sdf.format(cal.getTime());
	}

	/**
	 * This Method helps to Show Messages between two user
	 * 
	 * @param registered_phone_number
	 *            (From PhoneNumber)
	 * @param toUser
	 *            (To PhoneNumber)
	 * @return cursor of Message using fromFhoneNumber (phone which registered
	 *         with app ) and toPhone Number (with whom we are chatting with).
	 */

	public Cursor getMessage(String registered_phone_number, String toUser) {
		open();
		String query = "Select _id,Message,FromPhoneNumber,ToPhoneNumber,Time from Message where (FromPhoneNumber = ?"
				+ " and ToPhoneNumber = ?"
				+ ") or (FromPhoneNumber = ?"
				+ " and ToPhoneNumber = ?) ";
		Cursor cursor = mDb.rawQuery(query, new String[] {
				String.valueOf(registered_phone_number), String.valueOf(toUser),
				String.valueOf(toUser), String.valueOf(registered_phone_number) });
		cursor.moveToFirst();
		close(mDb);
		return cursor;
	}

	/**
	 * This Method collects the messages which are in pending state
	 * 
	 * @return jsonMessages which are in pending state (Message_Status-pending),
	 *         followed by a separator and the time of the last one
	 */

	public String sendPendingMessage() {
		JSONArray jArray = new JSONArray();

		String LastMessageTime = "";
		open();
		String query = "Select * from Message Where Message_Status= 'pending'";
		Cursor cursor = mDb.rawQuery(query, null);
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() > 0) {
			do {

				JSONObject jObject = new JSONObject();
				try {
					jObject.put(KEY_FROM_PHONE_NUMBER,
							cursor.getString(cursor
									.getColumnIndex(KEY_FROM_PHONE_NUMBER)));
					jObject.put("MessageTime",
							cursor.getString(cursor.getColumnIndex(KEY_DATE_TIME)));
					jObject.put(KEY_TO_PHONE_NUMBER,
							cursor.getString(cursor.getColumnIndex(KEY_TO_PHONE_NUMBER)));
					jObject.put(KEY_MESSAGE,
							cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));

					jArray.put(jObject);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());

			cursor.moveToLast();
			LastMessageTime = cursor.getString(cursor
					.getColumnIndex(KEY_DATE_TIME));

		}
		cursor.close();
		close(mDb);
		return jArray.toString() + "<<<Marker>>>" + LastMessageTime;
	}

	/**
	 * This Method updates the message status to send.(Message_Status->sent)
	 * 
	 * @param Time
	 *            (Time Up To Which the messages are to be updated to sent
	 *            state)
	 */

	public void updateStatus(String Time) {

		open();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MESSAGE_STATUS, "sent");

		mDb.update(FTS_MESSAGE_TABLE, initialValues,
				KEY_MESSAGE_STATUS + " = 'pending'" + " and " + KEY_DATE_TIME
						+ "<= ?", new String[] { String.valueOf(Time) });
		close(mDb);
	}

	/**
	 * This Method helps to collect the Contacts In your phone and put them in
	 * our app table to sync with our Data Base Later.
	 * 
	 * @param ArrayList
	 *            <String> name (Name Of the contact)
	 * @param ArrayList
	 *            <String> number (Phone Number Of contact)
	 * @return true or false (Successful insertion is made or not)
	 */

	public boolean Sync_contacts(ArrayList<String> name,
			ArrayList<String> number) {
		open();
		ContentValues initialValues = new ContentValues();
		long done = 0;
		for (int i = 0; i < name.size(); i++) {

			initialValues.put(KEY_NAME, name.get(i));
			initialValues.put(KEY_PHONE_NUMBER, number.get(i));
			initialValues.put(KEY_CONTACT_SYNC_STATUS, "NotSync");
			initialValues.put(KEY_CONTACT_DELETE_STATUS, "NotDeleted");
			initialValues.put(KEY_CONTACT_ISAPPUSER, "");
			done = mDb.insert(FTS_SYNCRONIZED_CONTACTS_TABLE, null,
					initialValues);
		}

		close(mDb);
		return done > 0;
	}

	/**
	 * This Method returns cursor with all the contacts which are not deleted
	 * from our ourData Base
	 * 
	 * @return Message Cursor(Not Deleted Contacts)
	 */

	public Cursor getContacts() {

		open();
		String query = "Select * from syncronized_contacts Where " + " "
				+ KEY_CONTACT_DELETE_STATUS + " = 'NotDeleted'";

		Cursor cursor = mDb.rawQuery(query, null);
		cursor.moveToFirst();
		close(mDb);
		return cursor;

	}

	/**
	 * This Method checks weather a not deleted contact with the given phone
	 * number exists or not.
	 * 
	 * @param FriendName
	 *            (Phone Number of the Contact)
	 * @return true or false (Success-True/Failure-false)
	 */

	public boolean checkContactPhone(String FriendName) {

		boolean isContactExists = false;
		open();
		String query = "Select * from syncronized_contacts Where "
				+ KEY_CONTACT_DELETE_STATUS + " = 'NotDeleted'" + " AND "
				+ KEY_PHONE_NUMBER + "=?";

		Cursor cursor = mDb.rawQuery(query,
				new String[] { String.valueOf(FriendName) });
		if (cursor != null && cursor.getCount() != 0) {
			isContactExists = true;
			cursor.close();
			close(mDb);
		} else {
			isContactExists = false;
			cursor.close();
			close(mDb);
		}
		return isContactExists;

	}

	/**
	 * This Method gives all the numbers joined by "<>"
	 * 
	 * @return String with All The PhoneNumbers separated by "<>", or ""
	 */

	public String getAllPhones() {
		
		open();
		String numbers = "";
		String query = "Select * from syncronized_contacts";

		Cursor cursor = mDb.rawQuery(query, null);
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() != 0) {
			ArrayList<String> arrList = new ArrayList<String>();
			do {
				String tempNumber = cursor.getString(cursor
						.getColumnIndex(KEY_PHONE_NUMBER));
				arrList.add(tempNumber);

			} while (cursor.moveToNext());

			numbers = TextUtils.join("<>", arrList);
		}
		cursor.close();
		close(mDb);

		return numbers;
	}

	/**
	 * This Method helps to return all the contacts in JsonFormat which are not
	 * already synced with our data base for the first time.
	 * 
	 * @return Json contacts
	 */

	public String getUnSyncContacts() {

		open();
		String query = "Select * from syncronized_contacts Where "
				+ KEY_CONTACT_SYNC_STATUS + " = 'NotSync'";

		Cursor cursor = mDb.rawQuery(query, null);
		cursor.moveToFirst();
		JSONArray jArray = new JSONArray();
		if (cursor != null && cursor.getCount() > 0) {
			do {
				JSONObject jObject = new JSONObject();
				try {
					jObject.put(KEY_NAME, cursor.getString(cursor
							.getColumnIndex(KEY_NAME)));
					jObject.put(KEY_PHONE_NUMBER, cursor.getString(cursor
							.getColumnIndex(KEY_PHONE_NUMBER)));
					jArray.put(jObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
			cursor.close();
			close(mDb);
			return jArray.toString();

		}

		cursor.close();
		close(mDb);
		return "";
	}

	/**
	 * This Method updates the ContactSyncStatus as Syncronized as the contacts
	 * are added to our Ourdata Base
	 * 
	 * @return ""
	 */

	public String ContactSyncStatus() {
		open();
		String query = "Select * from syncronized_contacts Where "
				+ KEY_CONTACT_SYNC_STATUS + " = 'NotSync'";
		Cursor cursor = mDb.rawQuery(query, null);
		int LastId = 0;
		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToLast();
			LastId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
		}
		cursor.close();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONTACT_SYNC_STATUS, "Syncronized");
		mDb.beginTransaction();

		mDb.update(FTS_SYNCRONIZED_CONTACTS_TABLE, initialValues, KEY_ID + "<="
				+ LastId, null);

		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		close(mDb);
		return "";
	}

	/**
	 * This Method helps to set the Contacts Who are all app users by looking at
	 * the reply that we get From the Our Server when we send the Bulk Contacts
	 * to our Server.
	 * 
	 * @return ""
	 */

	public String updateContacts(String usingapp) {
		if (usingapp == null || usingapp.length() == 0) {
			return "";
		}
		open();
		String query = "Select * from syncronized_contacts Where "
				+ KEY_CONTACT_SYNC_STATUS + " = 'NotSync'";
		Cursor cursor = mDb.rawQuery(query, null);
		int LastId = 0;
		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToLast();
			LastId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
		}
		cursor.close();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONTACT_ISAPPUSER, "1");
		mDb.beginTransaction();

		// the reply lists the numbers as SQL literals ('a','b'); each one is bound as a parameter
		ArrayList<String> phones = new ArrayList<String>();
		Matcher literal = Pattern.compile("'((?:[^']|'')*)'|[^,\\s]+").matcher(usingapp);
		while (literal.find()) {
			phones.add(literal.group(1) != null ? literal.group(1).replace("''", "'") : literal.group());
		}
		String[] marks = new String[phones.size()];
		Arrays.fill(marks, "?");
		long done = mDb.update(FTS_SYNCRONIZED_CONTACTS_TABLE, initialValues,
				KEY_PHONE_NUMBER + " IN (" + TextUtils.join(",", marks) + ")",
				phones.toArray(new String[0]));
		Log.d("Orwin", "Updated app users" + done);

		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		close(mDb);
		return "";
	}

	/**
	 * This method marks a contact as Deleting in our Data Base and removes
	 * the messages exchanged with it
	 * 
	 * @param name
	 *            (Name)
	 * @param Phone
	 *            (Phone Number)
	 * @return true if the contact was found
	 */

	public boolean deleteContact(String name, String Phone) {
		open();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONTACT_DELETE_STATUS, "Deleting");

		if (mDb.update(FTS_SYNCRONIZED_CONTACTS_TABLE, initialValues, KEY_NAME
				+ "= ? and " + KEY_PHONE_NUMBER + " = ?",
				new String[] { String.valueOf(name), String.valueOf(Phone) }) > 0) {

			mDb.delete(FTS_MESSAGE_TABLE, KEY_TO_PHONE_NUMBER + " = ? or "
					+ KEY_FROM_PHONE_NUMBER + " = ?",
					new String[] { String.valueOf(Phone), String.valueOf(Phone) });
			close(mDb);
			return true;
		}
		close(mDb);
		return false;
	}

	/**
	 * This Method helps to return all the contacts in JsonFormat which are
	 * getting deleted now.
	 * 
	 * @return Json contacts
	 */

	public String getDeletedContacts() {
		JSONArray jArray = new JSONArray();
		open();
		String query = "Select * from syncronized_contacts Where "
				+ KEY_CONTACT_DELETE_STATUS + " = 'Deleting'";

		Cursor cursor = mDb.rawQuery(query, null);
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() > 0) {
			do {
				JSONObject jObject = new JSONObject();
				try {
					jObject.put(KEY_PHONE_NUMBER, cursor.getString(cursor
							.getColumnIndex(KEY_PHONE_NUMBER)));
					jObject.put(KEY_NAME, cursor.getString(cursor
							.getColumnIndex(KEY_NAME)));
					jArray.put(jObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		close(mDb);
		return jArray.toString();
	}

	/**
	 * This Method helps to get user number and save it to the ourData Base
	 * to use it while registering various Operation.
	 * 
	 * @param RegisteredNumber
	 *            (User Phone Number)
	 * @return true if the number was saved
	 */

	public boolean saveRegisteredNumber(String RegisteredNumber) {
		open();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PHONE_NUMBER, RegisteredNumber);
		initialValues.put(KEY_STATUS, "unregister");
		if (mDb.insert(FTS_REGISTER_TABLE, null, initialValues) > 0) {
			close(mDb);
			return true;
		} else {
			close(mDb);
			return false;
		}

	}

	/**
	 * This Method helps to check of the register is empty or not
	 * 
	 * @return true if the Register table has no rows, false otherwise
	 */

	public boolean registerIsEmpty() {
		open();
		String query = "Select * from Register";

		Cursor cursor = mDb.rawQuery(query, null);
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() > 0) {

			cursor.close();
			close(mDb);
			return false;
		} else {
			cursor.close();
			close(mDb);
			return true;
		}

	}

	/**
	 * Saves the messages received from the server with status Recieved
	 * 
	 * @param messageDetails
	 *            (from, to, message, time per row)
	 */

	public boolean saveMessagesFromServer(String[][] messageDetails) {
		open();
		ContentValues initialValues = new ContentValues();
		long done = 0;
		boolean retry = true;

		for (int i = 0; i < messageDetails.length; i++) {

			initialValues.put(KEY_FROM_PHONE_NUMBER, messageDetails[i][0]);
			initialValues.put(KEY_TO_PHONE_NUMBER, messageDetails[i][1]);
			initialValues.put(KEY_MESSAGE, messageDetails[i][2]);
			initialValues.put(KEY_DATE_TIME, messageDetails[i][3]);
			initialValues.put(KEY_MESSAGE_STATUS, "Recieved");
			done = mDb.insert(FTS_MESSAGE_TABLE, null, initialValues);

			// retry the same row once when the insert failed
			if (done == -1 && retry) {
				i--;
				retry = false;
			} else {
				retry = true;
			}

		}
		if (done > 0) {
			close(mDb);
			return true;
		} else {
			close(mDb);
			return false;
		}
	}

	/**
	 * This Method helps to change tha Status Of other Deleted Rersponse
	 * numbers.
	 * 
	 * @param deletedContacts
	 *            (Phone Numbers of delted contacts response which are to be
	 *            deleted again)
	 * @return boolean(Success/Failure)
	 */

	public boolean DeleteOtherContacts(String[] deletedContacts) {
		open();
		long done = 0;
		ContentValues initialValues = new ContentValues();
		for (int i = 0; i < deletedContacts.length; i++) {

			initialValues.put(KEY_CONTACT_DELETE_STATUS, "Deleted");

			if (mDb
					.update(FTS_SYNCRONIZED_CONTACTS_TABLE, initialValues,
							KEY_PHONE_NUMBER + " = ?",
							new String[] { String.valueOf(deletedContacts[i]) }) > 0) {
				done = mDb.delete(FTS_MESSAGE_TABLE, KEY_TO_PHONE_NUMBER
						+ " = ?", new String[] { String.valueOf(deletedContacts[i]) });
			}
			if (done == -1) {
				i--;
			}

		}

		close(mDb);
		return done > 0;
	}

	/**
	 * This Method helps to collect the Recent Users Tha Messaged the Us And
	 * contact name of them for showing user in recenly chat Messaged List.
	 * 
	 * @return Recentcontacts(name,phone)
	 */

	public String[][] RecentMessagedContacts() {
		open();
		String query = "Select DISTINCT "
				+ KEY_FROM_PHONE_NUMBER
				+ " from "
				+ FTS_MESSAGE_TABLE
				+ "";

		Cursor cursor = mDb.rawQuery(query, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String RecentContacts[][] = new String[cursor.getCount()][2];

			int i = 0;

			do {
				RecentContacts[i][1] = cursor.getString(cursor
						.getColumnIndex(KEY_FROM_PHONE_NUMBER));
				String query2 = "Select DISTINCT " + KEY_NAME + " from "
						+ FTS_SYNCRONIZED_CONTACTS_TABLE + " where "
						+ KEY_PHONE_NUMBER + " = ?";
				Cursor cursor2 = mDb.rawQuery(query2, new String[] { String
						.valueOf(cursor.getString(cursor
								.getColumnIndex(KEY_FROM_PHONE_NUMBER))) });
				cursor2.moveToFirst();
				if (cursor2.getCount() > 0) {
					RecentContacts[i][0] = cursor2.getString(cursor2
							.getColumnIndex(KEY_NAME));

				}
				cursor2.close();
				i++;
			} while (cursor.moveToNext());

			cursor.close();
			close(mDb);
			return RecentContacts;
		}

		cursor.close();
		close(mDb);
		return null;
	}

	/**
	 * This method returns the recieved messages between the two numbers
	 * (message_status-recieved).
	 * 
	 * @param registered_phone_number
	 * @param toUser
	 * @return cursor (Messages Recieved)
	 */

	public Cursor getReciecedMessage(String registered_phone_number,
			String toUser) {
		open();
		String query = "Select "
				+ KEY_MESSAGE
				+ ","
				+ KEY_FROM_PHONE_NUMBER
				+ ","
				+ KEY_TO_PHONE_NUMBER
				+ " from Message where ((FromPhoneNumber = ?"
				+ " and ToPhoneNumber = ?"
				+ ") or (FromPhoneNumber = ?"
				+ " and ToPhoneNumber = ?"
				+ ")) and Message_Status ='Recieved'";
		Cursor cursor = mDb.rawQuery(query, new String[] {
				String.valueOf(registered_phone_number), String.valueOf(toUser),
				String.valueOf(toUser), String.valueOf(registered_phone_number) });
		cursor.moveToFirst();
		close(mDb);
		return cursor;
	}

	/**
	 * this function returns the cleint number if that has not been registered
	 * to the server yet
	 * 
	 * @return phone number, or ""
	 */

	public String getUnregisteredUser() {
		open();
		String query = "Select " + KEY_PHONE_NUMBER
				+ " from Register where Status ='unregister'";
		Cursor cursor = mDb.rawQuery(query, null);
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() > 0) {
			String answerId = cursor.getString(cursor
					.getColumnIndex(KEY_PHONE_NUMBER));
			cursor.close();
			close(mDb);
			return answerId;

		}
		cursor.close();
		close(mDb);
		return "";
	}

	/**
	 * call on after succefull registration to update register table
	 * 
	 */

	public String updateRegisterStatus() {
		open();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, "registered");

		mDb.update(FTS_REGISTER_TABLE, initialValues, null, null);
		close(mDb);
		return "";
	}

	/**
	 * call on after succefull updation to update deleted table deleted status
	 * 
	 * @return ""
	 */

	public String UpdateDeletedcontacts() {
		open();
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_CONTACT_DELETE_STATUS, "Deleted");

		mDb.update(FTS_SYNCRONIZED_CONTACTS_TABLE, initialValues,
				KEY_CONTACT_DELETE_STATUS + " = 'Deleting'", null);
		close(mDb);
		return "";
	}

	/**
	 * get the name of the user from our contact list, or "" if not there
	 * 
	 * @param PhoneNumber
	 * @return
	 */
	public String getName(String PhoneNumber) {
		open();
		String query = "Select " + KEY_NAME
				+ " from syncronized_contacts " + "where " + KEY_PHONE_NUMBER
				+ " =?";
		Cursor cursor = mDb.rawQuery(query,
				new String[] { String.valueOf(PhoneNumber) });
		cursor.moveToFirst();

		if (cursor != null && cursor.getCount() > 0) {

			String answerId = cursor.getString(cursor
					.getColumnIndex(KEY_NAME));

			cursor.close();
			close(mDb);
			return answerId;

		}
		cursor.close();
		close(mDb);
		return "";

	}

	/**
	 * this function takes the recieved messages and save that to our db with status recieved	
	 * 
	 * @param FromPhoneNumber
	 * @param ToPhoneNumber
	 * @param Message
	 * @param Time
	 * @return inserted row id, or 0 on failure
	 */
	public long saveRecievedMessage(String FromPhoneNumber,
			String ToPhoneNumber, String Message, String Time) {
		open();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FROM_PHONE_NUMBER, FromPhoneNumber);
		initialValues.put(KEY_TO_PHONE_NUMBER, ToPhoneNumber);
		initialValues.put(KEY_MESSAGE, Message);
		initialValues.put(KEY_DATE_TIME, Time);
		initialValues.put(KEY_MESSAGE_STATUS, "Recieved");
		long done = mDb.insert(FTS_MESSAGE_TABLE, null, initialValues);

		if (done > 0) {
			close(mDb);
		} else {
			close(mDb);
			done = 0;
		}
		return done;
	}

	/**
	 * All Contacts irrespective of thier statues and retrun them when needed
	 * 
	 * @return
	 */

	public Cursor AllgetContacts() {

		open();
		String query = "Select * from syncronized_contacts";

		Cursor cursor = mDb.rawQuery(query, null);
		cursor.moveToFirst();
		close(mDb);
		return cursor;

	}

	/**
	 * This method deletes a particular message and move that message into
	 * deleted tabel in our data base with deleted status pending so that we can
	 * send to ourClient when necessary.
	 * 
	 * @param _id
	 * @return (Successfull deleteion or not)
	 */

	public boolean deleteMessage(String _id) {
		open();
		String query = "Select * from Message where " + KEY_ID + " =?"
				+ " OR " + KEY_ID + " = ?";
		Cursor cursor = mDb.rawQuery(query,
				new String[] { String.valueOf(_id), String.valueOf(_id) });
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() != 0) {

			String FromPhoneNumber = cursor.getString(cursor
					.getColumnIndex(KEY_FROM_PHONE_NUMBER));
			String ToPhoneNumber = cursor.getString(cursor
					.getColumnIndex(KEY_TO_PHONE_NUMBER));
			String Message = cursor.getString(cursor
					.getColumnIndex(KEY_MESSAGE));
			mDb.delete(FTS_MESSAGE_TABLE, KEY_ID + " = ?" + " OR "
					+ KEY_ID + "=?",
					new String[] { String.valueOf(_id), String.valueOf(_id) });
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_FROM_PHONE_NUMBER, FromPhoneNumber);
			initialValues.put(KEY_TO_PHONE_NUMBER, ToPhoneNumber);
			initialValues.put(KEY_MESSAGE, Message);
			initialValues.put(KEY_MESSAGE_DELETE_STATUS, "Deleting");
			mDb.insert(FTS_MESSAGE_DELETE_TABLE, null, initialValues);
			cursor.close();
			close(mDb);
			return true;

		} else {

			cursor.close();
			close(mDb);
			return false;
		}
	}

	/**
	 * This Method deletes the whole thread and push them to the Deleted Message
	 * Talbe with deletion pending so that we can hit when necessary later.
	 * 
	 * @param Number
	 * @return
	 */

	public boolean deleteThread(String Number) {
		open();
		String query = "Select * from Message where " + KEY_FROM_PHONE_NUMBER
				+ "=?" + " OR " + KEY_TO_PHONE_NUMBER + "=?";
		Cursor cursor = mDb.rawQuery(query,
				new String[] { String.valueOf(Number), String.valueOf(Number) });
		cursor.moveToFirst();

		if (cursor != null && cursor.getCount() != 0) {
			do {
				String FromPhoneNumber = cursor.getString(cursor
						.getColumnIndex(KEY_FROM_PHONE_NUMBER));
				String ToPhoneNumber = cursor.getString(cursor
						.getColumnIndex(KEY_TO_PHONE_NUMBER));
				String Message = cursor.getString(cursor
						.getColumnIndex(KEY_MESSAGE));
				mDb.delete(FTS_MESSAGE_TABLE, KEY_FROM_PHONE_NUMBER + " = ?"
						+ " OR " + KEY_TO_PHONE_NUMBER + " = ?",
						new String[] { String.valueOf(Number), String.valueOf(Number) });
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_FROM_PHONE_NUMBER, FromPhoneNumber);
				initialValues.put(KEY_TO_PHONE_NUMBER, ToPhoneNumber);
				initialValues.put(KEY_MESSAGE, Message);
				initialValues.put(KEY_MESSAGE_DELETE_STATUS, "Deleting");
				mDb.insert(FTS_MESSAGE_DELETE_TABLE, null, initialValues);
			} while (cursor.moveToNext());
			cursor.close();
			close(mDb);
			return true;

		} else {

			cursor.close();
			close(mDb);
			return false;
		}

	}

	public boolean deleteMessage(String message, String owner, String secondPerson) {
		open();
		long done = mDb.delete(FTS_MESSAGE_TABLE, KEY_FROM_PHONE_NUMBER + " = ?"
				+ " and " + KEY_TO_PHONE_NUMBER + "=?"
				+ " and " + KEY_MESSAGE + " = ?",
				new String[] { String.valueOf(owner), String.valueOf(secondPerson),
						String.valueOf(message) });
		if (done == 0) {
			done = mDb.delete(FTS_MESSAGE_TABLE, KEY_FROM_PHONE_NUMBER + " = ?"
					+ " and " + KEY_TO_PHONE_NUMBER + "=?"
					+ " and " + KEY_MESSAGE + " = ?",
					new String[] { String.valueOf(secondPerson), String.valueOf(owner),
							String.valueOf(message) });
		}
		close(mDb);
		return done > 0;

	}

	/**
	 * this will return the messages that has to be deleted from DB based on the
	 * status done so far
	 * 
	 * @return
	 */

	public String getDeletedMessage(String registered_phone_num) {
		JSONArray jArray = new JSONArray();
		open();
		String query = "Select * from " + FTS_MESSAGE_DELETE_TABLE
				+ " Where " + KEY_MESSAGE_DELETE_STATUS + "= 'Deleting'";
		Cursor cursor = mDb.rawQuery(query, null);
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() > 0) {
			do {
				JSONObject jObject = new JSONObject();
				try {
					String To_phn = cursor.getString(cursor
							.getColumnIndex(KEY_TO_PHONE_NUMBER));
					String From_phn = cursor.getString(cursor
							.getColumnIndex(KEY_FROM_PHONE_NUMBER));
					if (registered_phone_num.equals(To_phn)) {
						jObject.put(KEY_PHONE_NUMBER, From_phn);
					} else {
						jObject.put(KEY_PHONE_NUMBER, To_phn);

					}
					jObject.put(KEY_MESSAGE,
							cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
					jArray.put(jObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());

		}
		cursor.close();
		close(mDb);
		return jArray.toString();
	}

	/**
	 * this method will update deleted status to deleted in Db once deletion is
	 * done in server
	 * 
	 * @return
	 */

	public String UpdateDeletedMessageStatus() {
		open();
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_MESSAGE_DELETE_STATUS, "Deleted");

		mDb.update(FTS_MESSAGE_DELETE_TABLE, initialValues,
				KEY_MESSAGE_DELETE_STATUS + " = 'Deleting'", null);
		close(mDb);
		return "";
	}
}
