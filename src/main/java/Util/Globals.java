package Util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the default shared preferences, where NetworkChangeReceiver reads them too
 */
public class Globals {

	public static String loadPreferences(Context ctx, String key) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, "");
	}

	public static void savePreferences(Context ctx, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}
}
