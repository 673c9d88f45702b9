/*
 * Keeps the phone between runs. The database stays under Device.DB, and start copies saved
 * preferences in before launch and back out once the contacts show. A later run from the same
 * directory therefore skips the dialog. The push registration is answered only after the dialog
 * loop ends. The splash must be finishing before the activity it started is read. main exits 0
 * only if every test passed, printing each failure's trace first.
 */
package com.ralvodex.takebacklite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the start: launches SplashScreen under Robolectric as the launcher would,
 * with the backend stand-in on loopback, prints each screen and types what is read from standard
 * input into the registration form.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// watchTasks is installed before the launch so the splash's AsyncTask is counted by
		// Device.waitFor.
		new File(Device.DB).getParentFile().mkdirs();
		Device.watchTasks();
		// the phone's preferences live beside its database between starts
		File kept = new File(Device.DB, "../shared_prefs"), prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
		copy(kept, prefs);
		System.out.println("backend stand-in on " + Device.backend.address());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Dialog form = ShadowDialog.getLatestDialog();
		// The loop ends once the dialog is dismissed. A blank number only toasts and loops again.
		// End of input returns without opening the contacts or saving preferences.
		while (form != null && form.isShowing()) {
			show("Register your number", form.getWindow().getDecorView());
			System.out.print("Type your phone number: ");
			String number = in.readLine();
			if (number == null) {
				return;
			}
			SplashScreenTest.submit(number);
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
			}
		}
		// the push service answers the registration that SplashScreen asked for
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The already-registered path starts no service, so nothing is answered then.
		if (registration != null) {
			GCMIntentServiceTest.push(registration);
			Device.waitFor(() -> Device.backend.registrationId(SplashScreen.registered_number) != null);
			System.out.println("server: " + SplashScreen.registered_number + " registered for pushes");
		}
		Device.waitFor(splash::isFinishing);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView contacts = (ListView) main.findViewById(R.id.listView_contacts);
		Device.waitFor(() -> contacts.getAdapter() != null);
		show(main.getTitle().toString(), main.getWindow().getDecorView());
		copy(prefs, kept);
	}

	/**
	 * listFiles gives null for a missing folder, e.g. on a first run with no kept preferences, and
	 * then nothing is copied.
	 */
	static void copy(File from, File to) throws IOException {
		to.mkdirs();
		File[] files = from.listFiles();
		for (File f : files == null ? new File[0] : files) {
			Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static void show(String title, View screen) {
		System.out.println("== " + title + " ==");
		print(screen);
	}

	/**
	 * Walks the tree depth first, skipping a view that is not VISIBLE together with its children.
	 * Empty text prints the hint in brackets. ListView is tested before ViewGroup because it is
	 * one: its rows are built fresh from the adapter rather than read from its children. Other
	 * views print only with a content description.
	 */
	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println("  [" + v.getClass().getSimpleName() + "] "
					+ (t.getText().length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
		} else if (v instanceof ListView) {
			ListAdapter rows = ((ListView) v).getAdapter();
			System.out.println("  [list of " + (rows == null ? 0 : rows.getCount()) + "]");
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				print(rows.getView(i, null, (ListView) v));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		} else if (v.getContentDescription() != null) {
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + v.getContentDescription());
		}
	}
}
