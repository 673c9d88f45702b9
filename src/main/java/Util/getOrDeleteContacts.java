/*
 * Writes to the system contacts provider. addContact sends three inserts as one batch: a raw
 * contact with no account, then a name row and a mobile phone row. It returns false when the batch
 * throws. deleteContact reports whether the provider removed at least one row.
 */
package Util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

/**
 * Adds contacts to, and deletes them from, the device's contacts
 */
public class getOrDeleteContacts {

	public boolean addContact(Context ctx, String name, String phone) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// Back reference 0 takes the raw contact id from the result of the first operation in ops.
		// Both data inserts must therefore stay after it in the list.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phone)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		try {
			ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			Log.e("getOrDeleteContacts", "addContact: " + e.getMessage());
			return false;
		}
	}

	/** Deletes the raw contacts that hold this phone number */
	public boolean deleteContact(Context ctx, String phone) {
		// The number matches only by exact string equality, so "555 1001" and "5551001" differ. A
		// result above 0 means at least one raw contact went.
		return ctx.getContentResolver().delete(RawContacts.CONTENT_URI,
				RawContacts._ID + " IN (SELECT " + Data.RAW_CONTACT_ID + " FROM data WHERE "
						+ Phone.NUMBER + " = ?)", new String[] { phone }) > 0;
	}
}
