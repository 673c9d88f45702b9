/*
 * Robolectric tests of SplashScreen, which asks for the phone's number in a dialog until one is
 * registered and then opens MainActivity. submit fills the latest dialog's number field and clicks
 * its submit button. The tests then check the Register table, the registered_number preference and
 * which service and activity were started.
 */
package com.ralvodex.takebacklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Util.Globals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newPhone() {
		Device.reset();
	}

	static Dialog submit(String number) {
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.editText_Register_number)).setText(number);
		form.findViewById(R.id.button_submit).performClick();
		return form;
	}

	@Test
	public void firstStartShowsTheFormAndRefusesAnEmptyNumber() {
		new File(Device.DB).mkdirs(); // the databases folder is there, the database not yet
		Robolectric.buildActivity(SplashScreen.class).setup();
		Dialog form = submit("");
		// An empty number keeps the dialog open with a toast, stores no Register row and starts no
		// activity.
		assertTrue(form.isShowing());
		assertEquals("Enter PhoneNumber", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), Device.rows("select * from Register"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aNumberIsRegisteredThenTheContactsOpenAndLaterStartsGoStraightThere() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		submit("5550001");
		// The number is stored with status unregister and saved as the registered_number
		// preference.
		assertEquals(Arrays.asList("5550001|unregister"), Device.rows("select * from Register"));
		assertEquals("5550001", Globals.loadPreferences(app, "registered_number"));
		// GCM registration shows up as a REGISTRATION intent aimed at GCMIntentService.
		Intent gcm = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", gcm.getAction());
		assertEquals(GCMIntentService.class.getName(), gcm.getComponent().getClassName());
		Device.waitFor(splash::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A later start skips the dialog and goes straight to MainActivity; getNextStartedActivity
		// removes what it returns, so this reads the new start.
		SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Device.waitFor(again::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
