package Util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper {

	SQLiteDatabase dbe;

	// Copies the bundled database into the package's databases folder
	public DataBaseHelper(Context mycontext, String packg_name) {
		copyDB(mycontext, packg_name);
	}

	void copyDB(Context mycontext, String packg_name) {

		String destPath;
		try {

			// Pass the path pointing to Android device databases folder.
			destPath = "data/data/" + packg_name + "/databases";

			Log.v("opendb", "destPath: " + destPath);

			File f = new File(destPath);
			Boolean flag = false;
			if (!new File(destPath + "/Contacts1.sqlite").exists()) {
				

				flag = f.mkdir();
				Log.v("opendb", "mkdir flag: " + flag);

				destPath = destPath + "/Contacts1.sqlite";
				f = new File(destPath);

				if (!f.exists()) {

					Log.v("opendb", "File Not Exist");

					flag = f.createNewFile();
					Log.v("opendb", "create file flag: " + flag);

					AssetManager assetManager = mycontext.getAssets();
					// Common path pointing to Android device assets folder
					String[] files = assetManager.list("");

					for (String filename : files) { // go through all files

						Log.i("opendb", filename);

						if (filename.equals("Contacts.sqlite")) { // If the
																// file is
																// SQLite
																// database
																// file
																// then copy
																// it


							InputStream in = null;
							OutputStream out = null;
							try {
								in = assetManager.open(filename); // Open the file
								Log.i("opendb", filename + " opened Successfully");
								System.out.println("coming 1");
								// Create a stream pointing to Android device's
								// database folder
								out = new FileOutputStream(destPath);

								// Buffer for copying in chunks
								byte[] buffer = new byte[1024];
								int read;
								while ((read = in.read(buffer)) > 0) { // Read from
																		// inputStream
																		// and
																		// write to
																		// outputStream
									out.write(buffer, 0, read);
								}
							} finally {
								// Close both the streams, also when the copy failed
								if (in != null) {
									in.close();
								}
								if (out != null) {
									out.close();
								}
							}

						}
						
					}

				} 
				

			}
			Log.v("opendb", "Success!!!!!!!!!!!!!!!!");

		} catch (FileNotFoundException e) {
			Log.v("opendb", "FileNotFoundexeption: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("opendb", "ioexeption: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public SQLiteDatabase checkDB() {
		try {
			// Pass database path pointing to Android device's database folder
			dbe = SQLiteDatabase.openDatabase(
					"data/data/com.ralvodex.takebacklite/databases/Contacts1.sqlite",
					null, SQLiteDatabase.OPEN_READWRITE);

			Log.d("opendb", "EXIST");

		} catch (Exception e) {

			Log.d("opendb", "open failed: " + e.getMessage());
		}

		return dbe;

	}

}
