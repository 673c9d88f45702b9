/*
 * Exercises the contacts and recent-messages screens on a phone reset before each test. open
 * registers a number, stores contacts and builds the screen. The helpers read names from the
 * list's SearchResults items, render one row to read its tick, and take the next started activity.
 * Checks wait on Device.waitFor until list, database or server agree, since work finishes after
 * the action returns.
 */
package com.ralvodex.takebacklite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Util.SearchResults;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Context app = RuntimeEnvironment.getApplication();
	ListView list;

	@Before
	public void newPhone() {
		Device.reset();
	}

	/** A registered phone with these contacts (name, phone, ...) opens the contacts screen. */
	MainActivity open(String number, String... contacts) throws Exception {
		Device.registered(number);
		Device.contacts(contacts);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.listView_contacts);
		// A null adapter means loading has not finished yet.
		Device.waitFor(() -> list.getAdapter() != null);
		return main;
	}

	List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((SearchResults) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/**
	 * Renders a fresh row through the adapter, so the tick reflects current data rather than an
	 * on-screen row.
	 */
	int tick(int row) {
		return list.getAdapter().getView(row, null, list).findViewById(R.id.tick).getVisibility();
	}

	/**
	 * Each call removes the intent it returns, and gives null when none is left.
	 */
	Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listsTheContactsNotDeletedAndMarksAppUsers() throws Exception {
		// The first contact becomes an app user by registering on the backend. A third is stored
		// then deleted, so two rows show and only the first has a visible tick.
		new Controller().register(app, "5551001", "reg-ann");
		Device.registered("5551000");
		Device.contacts("Cid", "5551003");
		new DbAdapter(app).deleteContact("Cid", "5551003");
		open("5551000", "Ann", "5551001", "Bob", "5551002");
		Device.waitFor(() -> list.getCount() == 2 && tick(0) == View.VISIBLE);
		assertEquals(asList("Ann", "Bob"), names());
		assertEquals(View.INVISIBLE, tick(1));
	}

	@Test
	public void addsAContactToThePhoneTheServerAndTheList() throws Exception {
		MainActivity main = open("5552000");
		shadowOf(main).clickMenuItem(R.id.add_contact);
		View form = main.add_contact.getContentView();
		// Empty fields only toast: the name is checked before the phone, and the form stays open
		// until both are filled.
		form.findViewById(R.id.button_submit_contact).performClick();
		assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.editText_name)).setText("Dee");
		form.findViewById(R.id.button_submit_contact).performClick();
		assertEquals("Enter PhoneNumber", ShadowToast.getTextOfLatestToast());
		assertTrue(main.add_contact.isShowing());

		((EditText) form.findViewById(R.id.editText_phone)).setText("5552001");
		form.findViewById(R.id.button_submit_contact).performClick();
		assertFalse(main.add_contact.isShowing());
		Device.waitFor(() -> names().equals(asList("Dee"))
				&& Device.rows("select Sync_Status from syncronized_contacts").equals(asList("Syncronized")));
		// Three provider operations, the raw contact plus name and phone rows, show the contact
		// reached the phone's contacts.
		assertEquals(3, shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
	}

	@Test
	public void deletesAContactOnlyWhenConfirmed() throws Exception {
		open("5553000", "Eve", "5553001", "Fay", "5553002");
		new DbAdapter(app).saveRecievedMessage("5553001", "5553000", "hi", "2026-12-18 10:00:00");
		Device.waitFor(() -> list.getCount() == 2);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The negative button leaves every row NotDeleted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(asList("NotDeleted", "NotDeleted"), Device.rows("select deleted_status from syncronized_contacts"));

		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0)); // no tap follows the long press
		// Confirming hides the contact, marks it Deleted, removes its messages and deletes it from
		// the phone's contacts by number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> names().equals(asList("Fay")));
		Device.waitFor(() -> Device.rows("select Name from syncronized_contacts where deleted_status = 'Deleted'").equals(asList("Eve")));
		assertEquals(asList(), Device.rows("select * from Message"));
		assertEquals("5553001", shadowOf(app.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);
	}

	@Test
	public void tappingAContactOpensTheConversation() throws Exception {
		open("5554000", "Gus", "5554001");
		Device.waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent conversation = started();
		assertEquals(Message.class.getName(), conversation.getComponent().getClassName());
		assertEquals("5554001", conversation.getStringExtra("ToUser"));
		assertEquals("Gus", conversation.getStringExtra("ToName"));
	}

	@Test
	public void recentMessagesListTheSendersAndOpenTheirConversations() throws Exception {
		MainActivity main = open("5555000", "Hal", "5555001");
		shadowOf(main).clickMenuItem(R.id.recent_message);
		ActivityController<RecentMessages> recent = Robolectric.buildActivity(RecentMessages.class, started()).setup();
		list = (ListView) recent.get().findViewById(R.id.listView_recent_message);
		Device.waitFor(() -> list.getAdapter() != null);
		// With no messages the list holds one placeholder string, and tapping it starts nothing.
		assertEquals("No Recent Messages", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		assertNull(started());

		new DbAdapter(app).saveRecievedMessage("5555001", "5555000", "hi", "2026-12-18 10:00:00");
		new DbAdapter(app).saveRecievedMessage("5555002", "5555000", "yo", "2026-12-18 10:01:00");
		// pause then resume reloads the list. The busy loop waits only for the AsyncTasks, not the
		// main looper, so the old one-row adapter is still in place at the next check.
		recent.pause().resume();
		while (Device.running.get() > 0) {
			Thread.sleep(10);
		}
		assertEquals(1, list.getAdapter().getCount()); // the list shown stays as it is until the new one is ready
		// A sender stored as a contact shows by name, any other by number. Tapping a number row
		// opens that number's conversation.
		Device.waitFor(() -> list.getCount() == 2 && "Hal".equals(list.getItemAtPosition(0)));
		assertEquals("5555002", list.getItemAtPosition(1));
		list.performItemClick(null, 1, 1);
		Intent conversation = started();
		assertEquals("5555002", conversation.getStringExtra("ToUser"));
		// The all-contacts item and the home button each finish the recent-messages screen.
		shadowOf(recent.get()).clickMenuItem(R.id.allContacts);
		assertTrue(recent.get().isFinishing());
		RecentMessages again = Robolectric.buildActivity(RecentMessages.class).setup().get();
		shadowOf(again).clickMenuItem(android.R.id.home);
		assertTrue(again.isFinishing());
	}

	@Test
	public void shareSendsTheInvitationFromBothScreens() throws Exception {
		shadowOf(open("5556000")).clickMenuItem(R.id.share);
		shadowOf(Robolectric.buildActivity(RecentMessages.class).setup().get()).clickMenuItem(R.id.share);
		// Two calls take the two share intents in turn. Each must be ACTION_SEND, with text ending
		// in the details query for the app's package.
		for (Intent share : asList(started(), started())) {
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ralvodex.takebacklite"));
		}
	}
}
