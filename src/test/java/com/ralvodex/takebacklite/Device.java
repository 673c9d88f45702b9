package com.ralvodex.takebacklite;

import static org.robolectric.Shadows.shadowOf;

import Util.Globals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.Backend;

/** The host's part in tests: the phone's folder, the backend stand-in on loopback, the app's threads. */
final class Device {
	static final String DB = "data/data/com.ralvodex.takebacklite/databases";
	static Backend backend = startBackend();
	static final AtomicInteger running = new AtomicInteger();

	private static Backend startBackend() {
		try {
			Backend backend = new Backend(0);
			System.setProperty("takeback.server", backend.address());
			// the phone trusts the stand-in's certificate as it trusts the real server's
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(Backend.certificate());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(null, trust.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			return backend;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new phone: DataBaseHelper copies the bundled database again at first use. */
	static void reset() {
		File dir = new File(DB);
		if (dir.exists()) {
			for (File f : dir.listFiles()) {
				f.delete();
			}
			dir.delete();
		}
		dir.getParentFile().mkdirs();
		SplashScreen.registered_number = "";
		watchTasks();
		try {
			// a new process: receivers of earlier screens are gone
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A phone whose number was registered at an earlier start. */
	static Context registered(String number) {
		Context app = RuntimeEnvironment.getApplication();
		new DbAdapter(app).saveRegisteredNumber(number);
		Globals.savePreferences(app, "registered_number", number);
		return app;
	}

	/** Counts the app's AsyncTasks, which still run one after another on the app's own executor. */
	static void watchTasks() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/** Contacts kept by the app (name, phone, name, phone, ...), as added from the contacts screen. */
	static void contacts(String... namesAndPhones) {
		ArrayList<String> names = new ArrayList<>(), phones = new ArrayList<>();
		for (int i = 0; i < namesAndPhones.length; i += 2) {
			names.add(namesAndPhones[i]);
			phones.add(namesAndPhones[i + 1]);
		}
		new DbAdapter(RuntimeEnvironment.getApplication()).Sync_contacts(names, phones);
	}

	/** Runs the main looper until done holds and the app's AsyncTasks have all finished. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits, as a user would, until the app has done what it started. */
	static void settle() throws InterruptedException {
		waitFor(() -> true);
	}

	/** The rows of a query on the phone's database, columns joined by '|'. */
	static List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<>();
		if (!new File(DB + "/Contacts1.sqlite").exists()) {
			return rows;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB + "/Contacts1.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.append(i == 0 ? "" : "|").append(c.getString(i));
				}
				rows.add(row.toString());
			}
		} finally {
			db.close();
		}
		return rows;
	}
}
