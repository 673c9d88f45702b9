/*
 * Robolectric tests of the app's exchange with its backend, the in-memory Backend held in
 * Device.backend. Each test starts the app's catch-up with CONNECTIVITY_ACTION, calls JSONObjects
 * directly or starts SplashScreen, then checks the local tables and what the backend kept. A
 * Device.reset inside one test starts a second phone while the backend keeps what the first one
 * posted.
 */
package com.ralvodex.takebacklite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Util.JSONObjects;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newPhone() {
		Device.reset();
	}

	@Test
	public void aConnectivityChangeCatchesUpWithTheServer() throws Exception {
		Device.registered("5558000");
		Device.contacts("Kim", "5558001", "Lou", "5558002");
		new DbAdapter(app).deleteContact("Lou", "5558002");
		// saveMessage returns the new row's id, which deleteMessage takes as a string; the
		// catch-up then reports gone and marks its DeletedMessage row Deleted.
		new DbAdapter(app).deleteMessage("" + new DbAdapter(app).saveMessage("5558000", "5558001", "gone"));
		new DbAdapter(app).saveMessage("5558000", "5558001", "hello");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.waitFor(() -> Device.rows("select deleteStatus from DeletedMessage").equals(asList("Deleted")));
		assertEquals(asList("hello|sent"), Device.rows("select Message, Message_Status from Message"));
		// A deleted contact stays in syncronized_contacts, flagged Deleted, and both contacts end
		// Syncronized.
		assertEquals(asList("Kim|Syncronized|NotDeleted", "Lou|Syncronized|Deleted"),
				Device.rows("select Name, Sync_Status, deleted_status from syncronized_contacts"));
		assertEquals(asList("5558000|registered"), Device.rows("select * from Register"));
		// An empty id means the number was registered without a regId, which register.php stores
		// as ""; null would mean never registered.
		assertEquals("", Device.backend.registrationId("5558000"));
	}

	@Test
	public void aConnectivityChangeDoesNothingBeforeANumberIsRegistered() throws Exception {
		// With no registered number the broadcast leaves the message pending; the sleep gives
		// background work half a second to show it does nothing.
		new DbAdapter(app).saveMessage("5558100", "5558101", "hello");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.settle();
		Thread.sleep(500);
		assertEquals(asList("pending"), Device.rows("select Message_Status from Message"));
	}

	@Test
	public void twoPhonesExchangeMessagesAndContactDeletionsThroughTheServer() throws Exception {
		// the first phone: it deletes the second from its contacts, sends it two messages, takes one back
		Device.registered("5559001");
		Device.contacts("Pat", "5559002");
		new DbAdapter(app).deleteContact("Pat", "5559002");
		assertEquals("true", new JSONObjects().DeletedContacts(app, "5559001"));
		new DbAdapter(app).saveMessage("5559001", "5559002", "hi Pat");
		long secret = new DbAdapter(app).saveMessage("5559001", "5559002", "secret");
		assertEquals("true", new JSONObjects().sendMessageToServer(app));
		// secret was already on the backend, so reporting its take-back drops the unfetched copy
		// matched by text and the two numbers.
		new DbAdapter(app).deleteMessage("" + secret);
		assertEquals("true", new JSONObjects().DeletedMessage(app, "5559001"));

		// the second phone starts: it pulls what waits for it
		Device.reset();
		// Clearing the default preferences, which hold registered_number, along with the reset
		// makes a second phone; the backend is not reset.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		Device.registered("5559002");
		Device.contacts("Quin", "5559001");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Device.waitFor(splash::isFinishing);
		// Only hi Pat arrives, as Recieved, because secret was removed before this pull.
		assertEquals(asList("5559001|5559002|hi Pat|Recieved"),
				Device.rows("select FromPhoneNumber, ToPhoneNumber, Message, Message_Status from Message"));
		assertEquals(asList("Deleted"), Device.rows("select deleted_status from syncronized_contacts"));
		// The deletion by 5559001 also reaches the content resolver, whose first delete takes
		// 5559001 as its first selection argument.
		assertEquals("5559001", shadowOf(app.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);
	}

	@Test
	public void theClientKeepsItsWorkWhenTheServerRefusesOrCannotBeReached() throws Exception {
		Device.registered("5559100");
		// With nothing waiting on the backend and nothing pending here, both calls answer "exist",
		// while "false" below marks an unreachable server.
		assertEquals("exist", new JSONObjects().GetMessageFromServer(app, "5559100"));
		assertEquals("exist", new JSONObjects().sendMessageToServer(app));
		new DbAdapter(app).saveMessage("5559100", "5559101", "later");
		String address = Device.backend.address();
		Device.backend.stop();
		try {
			assertEquals("false", new JSONObjects().sendMessageToServer(app));
			assertEquals("false", new JSONObjects().RegisterUseronServer(app));
		} finally {
			// The backend restarts on the same port, where the app's server setting points, so
			// later steps reach it; the new one starts empty.
			Device.backend = new Backend(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
		}
		// The failed calls left the message pending and the number unregister, so once the server
		// is back the next send marks it sent.
		assertEquals(asList("pending"), Device.rows("select Message_Status from Message"));
		assertEquals(asList("unregister"), Device.rows("select Status from Register"));
		assertEquals("true", new JSONObjects().sendMessageToServer(app));
		assertEquals(asList("sent"), Device.rows("select Message_Status from Message"));
	}
}
