/*
 * Robolectric tests of the conversation screen, Message, each starting from a freshly reset
 * Device. They open it with an Intent that carries the contact's number as ToUser and a display
 * name as ToName. They then drive it as a user would: typing into editText_message and clicking
 * button_send_message, clicking list rows to take a message back, using the menu and sending local
 * broadcasts. Results are read from the adapter through shown and from the Message and
 * DeletedMessage tables through Device.rows.
 */
package com.ralvodex.takebacklite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Util.JSONObjects;
import Util.OneComment;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.LinearLayout;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<Message> screen;
	Message chat;

	@Before
	public void newPhone() {
		Device.reset();
	}

	/** Our phone opens its conversation with a contact, as a tap on the contact does. */
	void open(String number, String contact) throws Exception {
		Device.registered(number);
		Intent intent = new Intent(app, Message.class).putExtra("ToUser", contact).putExtra("ToName", "Ivy");
		screen = Robolectric.buildActivity(Message.class, intent).setup();
		chat = screen.get();
		// The wait compares the adapter with the whole Message table, not just this pair's rows.
		// It therefore fits only a thread that holds every stored message, as when open comes
		// before anything else is stored.
		Device.waitFor(() -> chat.adapter.getCount() == Device.rows("select * from Message").size());
	}

	/**
	 * Texts of the adapter's items in list order, taken from each item's comment field.
	 */
	List<String> shown() {
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < chat.adapter.getCount(); i++) {
			shown.add(chat.adapter.getItem(i).comment);
		}
		return shown;
	}

	void send(String text) throws InterruptedException {
		chat.editText_message.setText(text);
		chat.button_send_message.performClick();
		Device.settle();
	}

	@Test
	public void opensTheThreadWithIncomingAndOutgoingToldApart() throws Exception {
		Device.registered("5557000");
		new DbAdapter(app).saveRecievedMessage("5557001", "5557000", "hello", "2026-12-18 09:30:00");
		new DbAdapter(app).saveMessage("5557000", "5557001", "hi back");
		// Only the first two rows belong to the 5557000/5557001 thread, so the wait is for 2 and
		// the row from 5557002 must not appear.
		new DbAdapter(app).saveRecievedMessage("5557002", "5557000", "elsewhere", "2026-12-18 09:31:00");
		Intent intent = new Intent(app, Message.class).putExtra("ToUser", "5557001").putExtra("ToName", "Ivy");
		chat = Robolectric.buildActivity(Message.class, intent).setup().get();
		Device.waitFor(() -> chat.adapter.getCount() == 2);
		assertEquals("Ivy", chat.getTitle());
		assertEquals(asList("hello", "hi back"), shown());
		// The stored time passes through DbAdapter.toOurTime before it reaches the item, so the
		// item is compared with the converted value, not the raw string.
		assertEquals(DbAdapter.toOurTime("2026-12-18 09:30:00"), chat.adapter.getItem(0).time);
		LinearLayout in = (LinearLayout) chat.adapter.getView(0, null, chat.lv);
		LinearLayout out = (LinearLayout) chat.adapter.getView(1, null, chat.lv);
		// Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so a received row is
		// checked to sit left and a sent one right, whatever its vertical gravity.
		assertEquals(Gravity.LEFT, in.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.RIGHT, out.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// Our number comes first and the contact's second; only the message received from the
		// contact counts, and its text is in column 0.
		Cursor received = new DbAdapter(app).getReciecedMessage("5557000", "5557001");
		assertEquals(1, received.getCount());
		assertEquals("hello", received.getString(0));
	}

	@Test
	public void sendsEachMessageOnceAndRefusesBlankOnes() throws Exception {
		open("5557010", "5557011");
		send("   ");
		// Three spaces count as blank: a toast is shown, and the later checks, which see only
		// first and second, show nothing was stored.
		assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
		send("first");
		assertEquals(asList("first"), shown());
		// A stored message stays pending until the server has it and then turns sent, so waiting
		// here orders the two sends.
		Device.waitFor(() -> Device.rows("select Message_Status from Message").equals(asList("sent")));
		send("second");
		Device.waitFor(() -> Device.rows("select Message_Status from Message").equals(asList("sent", "sent")));
		assertEquals(asList("first", "second"), shown());
		// the other phone gets each message once: a sent message is not sent again
		assertEquals("true", new JSONObjects().GetMessageFromServer(app, "5557011"));
		// Pulling as the contact stores what the server held as Recieved rows from 5557010; a
		// second copy of first would show as a third row.
		assertEquals(asList("5557010|first|Recieved", "5557010|second|Recieved"), Device.rows(
				"select FromPhoneNumber, Message, Message_Status from Message where ToPhoneNumber = '5557011' and Message_Status = 'Recieved'"));
	}

	@Test
	public void takesBackAMessageOnlyWhenConfirmed() throws Exception {
		open("5557020", "5557021");
		send("keep");
		send("oops");
		// Two sent rows mean both reached the server, so the later pull can only miss oops because
		// the take-back removed it there.
		Device.waitFor(() -> Device.rows("select * from Message where Message_Status = 'sent'").size() == 2);
		// Position 1 is oops; the click opens a confirmation dialog, and its negative button
		// leaves the list unchanged.
		chat.lv.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(asList("keep", "oops"), shown());

		chat.lv.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idleMainLooper runs queued main-thread work before the list is read.
		ShadowLooper.idleMainLooper();
		assertEquals(asList("keep"), shown());
		assertEquals(asList("keep"), Device.rows("select Message from Message"));
		// The take-back moves oops out of Message into DeletedMessage with status Deleted.
		Device.waitFor(() -> Device.rows("select Message, deleteStatus from DeletedMessage").equals(asList("oops|Deleted")));
		// taken back before the other side pulled: it never reaches it
		Thread.sleep(100); // the take-back thread closes the database right after marking the row
		// The contact's pull now gets only keep, since the server dropped oops when the deletion
		// arrived.
		assertEquals("true", new JSONObjects().GetMessageFromServer(app, "5557021"));
		assertEquals(asList("keep"), Device.rows("select Message from Message where Message_Status = 'Recieved'"));
	}

	@Test
	public void deleteThreadOnlyOffersPro() throws Exception {
		open("5557030", "5557031");
		send("stays");
		// The deleteThread item deletes nothing: its dialog is titled TakeBack Pro, and the
		// positive button starts an ACTION_VIEW intent for a store page, leaving the list and
		// table as they were.
		shadowOf(chat).clickMenuItem(R.id.deleteThread);
		ShadowAlertDialog prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("TakeBack Pro", prompt.getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.takebackpro", store.getDataString());
		assertEquals(asList("stays"), shown());
		assertEquals(asList("stays"), Device.rows("select Message from Message"));
	}

	@Test
	public void broadcastsAddTheOpenContactsMessagesAndReloadTheThread() throws Exception {
		open("5557040", "5557001");
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
		// Only the broadcast from the open contact, 5557001, is added, as an incoming (left) item;
		// waiting for one item and finding Ivy's shows Jo's was dropped.
		broadcasts.sendBroadcast(new Intent("my-event").putExtra("message", "from Ivy").putExtra("from", "5557001")
				.putExtra("done", 7L).putExtra("time", "2026-12-18 10:00:00"));
		broadcasts.sendBroadcast(new Intent("my-event").putExtra("message", "from Jo").putExtra("from", "5557002")
				.putExtra("done", 8L).putExtra("time", "2026-12-18 10:00:00"));
		Device.waitFor(() -> shown().size() == 1);
		assertEquals(asList("from Ivy"), shown());
		assertTrue(chat.adapter.getItem(0).left);

		new DbAdapter(app).saveMessage("5557040", "5557001", "stored");
		// my-event3 carries no extras and reloads the thread from the table, so the unstored from
		// Ivy is replaced by the stored row.
		broadcasts.sendBroadcast(new Intent("my-event3"));
		Device.waitFor(() -> shown().equals(asList("stored")));
		// a closed conversation takes no more messages
		screen.destroy();
		broadcasts.sendBroadcast(new Intent("my-event").putExtra("message", "late").putExtra("from", "5557001")
				.putExtra("time", "2026-12-18 10:01:00"));
		// Settling gives the late broadcast the chance to land, which it would if the destroyed
		// screen still listened.
		Device.settle();
		assertEquals(asList("stored"), shown());
	}
}
