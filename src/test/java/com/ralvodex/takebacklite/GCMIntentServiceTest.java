/*
 * Tests GCMIntentService by handing it intents directly, each through a freshly built service, on
 * a phone cleared before every test. The helpers build message and registration intents, collect
 * the texts broadcast for display and the posted notifications, and open a conversation screen
 * whose adapter is watched. Effects are awaited with Device.waitFor because they can arrive after
 * queued work finishes.
 */
package com.ralvodex.takebacklite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Util.Config;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newPhone() {
		Device.reset();
	}

	/** The push service delivers an intent to the app. */
	static void push(Intent intent) {
		// startCommand with flags 0 and start id 1 delivers the intent as one start request, as
		// for a single push.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * The price extra carries "<>"-separated fields with the kind first, e.g. message, sender,
	 * text, time.
	 */
	static Intent pushed(String price) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", price);
	}

	static Intent registration(String extra, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
	}

	/**
	 * Scans every broadcast sent so far, so the result only grows during a test.
	 */
	List<String> displayed() {
		List<String> shown = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getAction().equals(Config.DISPLAY_MESSAGE_ACTION)) {
				shown.add(i.getStringExtra(Config.EXTRA_MESSAGE));
			}
		}
		return shown;
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	Message conversation(String with) {
		Intent intent = new Intent(app, Message.class).putExtra("ToUser", with).putExtra("ToName", "");
		return Robolectric.buildActivity(Message.class, intent).setup().get();
	}

	@Test
	public void registeringGivesTheServerOurNumberAndRegistrationId() throws Exception {
		SplashScreen.registered_number = "5560000";
		GCMRegistrar.register(app, Config.GOOGLE_SENDER_ID);
		// The intent that register started is handed to the service as the push service's reply.
		// The wait holds once the backend stores that intent's registration_id under the number
		// set above.
		Intent registered = shadowOf(app).getNextStartedService();
		push(registered);
		Device.waitFor(() -> registered.getStringExtra("registration_id").equals(Device.backend.registrationId("5560000")));
	}

	@Test
	public void serviceEventsAreShownAndDeletedMessagesNotified() throws Exception {
		push(registration("unregistered", "reg-1"));
		push(registration("error", "ACCOUNT_MISSING"));
		push(registration("error", "SERVICE_NOT_AVAILABLE"));
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "3"));
		// Four display texts and one notification are expected: only the deleted-messages notice
		// notifies. Texts are compared as a set, so their order is free.
		Device.waitFor(() -> displayed().size() == 4 && notifications().size() == 1);
		assertEquals(new HashSet<>(asList("Device unregistered from GCM", "GCM error: ACCOUNT_MISSING",
				"GCM recoverable error: SERVICE_NOT_AVAILABLE", "The server deleted 3 pending messages")),
				new HashSet<>(displayed()));
		assertEquals("The server deleted 3 pending messages", notifications().get(0).tickerText);
	}

	@Test
	public void aMessageIsStoredShownInItsOpenConversationAndNotified() throws Exception {
		Device.registered("5561000");
		Device.contacts("Max", "5561001");
		Message chat = conversation("5561001");
		// A message from a stored contact while their conversation is open is stored as Recieved
		// and added to the open adapter. It is notified under the contact's name, and the
		// notification reopens the conversation with the same extras.
		push(pushed("message<>hello<>5561001<>2026-12-18 11:00:00"));
		Device.waitFor(() -> chat.adapter.getCount() == 1 && notifications().size() == 1);
		assertEquals("hello", chat.adapter.getItem(0).comment);
		assertEquals(asList("5561001|5561000|hello|Recieved"),
				Device.rows("select FromPhoneNumber, ToPhoneNumber, Message, Message_Status from Message"));
		Notification notification = notifications().get(0);
		assertEquals("Max : hello", notification.tickerText);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Message.class.getName(), opens.getComponent().getClassName());
		assertEquals("5561001", opens.getStringExtra("ToUser"));
		assertEquals("Max", opens.getStringExtra("ToName"));

		// A sender who is not a stored contact is named by number. Their message does not enter
		// the conversation already open with someone else.
		push(pushed("message<>yo<>5561002<>2026-12-18 11:01:00"));
		Device.waitFor(() -> "5561002 : yo".equals(notifications().get(0).tickerText));
		assertEquals("5561002", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("ToUser"));
		assertEquals(1, chat.adapter.getCount());
	}

	@Test
	public void aMessageTakenBackByItsSenderLeavesTheOpenConversation() throws Exception {
		Device.registered("5562000");
		// Stored before the screen opens, so the conversation loads it from the database. The push
		// then names sender and text to take back.
		new DbAdapter(app).saveRecievedMessage("5562001", "5562000", "oops", "2026-12-18 11:00:00");
		Message chat = conversation("5562001");
		Device.waitFor(() -> chat.adapter.getCount() == 1);
		push(pushed("Deletemessage<>5562001<>oops"));
		Device.waitFor(() -> chat.adapter.getCount() == 0);
		assertEquals(asList(), Device.rows("select * from Message"));
	}

	@Test
	public void aContactThatDeletedUsLeavesTheContactsScreen() throws Exception {
		Device.registered("5563000");
		Device.contacts("Ned", "5563001", "Ola", "5563002");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		ListView list = (ListView) main.findViewById(R.id.listView_contacts);
		Device.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		push(pushed("DeleteContact<>5563001"));
		Device.waitFor(() -> list.getCount() == 1
				&& Device.rows("select Name from syncronized_contacts where deleted_status = 'Deleted'").equals(asList("Ned")));
		assertEquals("5563001", shadowOf(app.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);
		// a closed contacts screen no longer acts on such news
		screen.destroy();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("my-event1").putExtra("Name", "Ola").putExtra("number", "5563002"));
		Device.settle();
		assertEquals(asList("Ned"), Device.rows("select Name from syncronized_contacts where deleted_status = 'Deleted'"));
	}

	@Test
	public void aPushOfUnknownKindOrCutShortChangesNothingAndTheCutOneIsLogged() throws Exception {
		Device.registered("5564000");
		push(pushed("poke<>5564001<>x<>2026-12-18 11:00:00"));
		push(pushed("message<>cut short"));
		// Nothing can be awaited for an absence of effects, so the test sleeps and drains the main
		// looper before checking. Only the cut-short message logs an error.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(asList(), Device.rows("select * from Message"));
		assertTrue(displayed().isEmpty() && notifications().isEmpty());
		assertEquals(1, ShadowLog.getLogsForTag("GCMIntentService").stream().filter(l -> l.type == Log.ERROR).count());
	}
}
