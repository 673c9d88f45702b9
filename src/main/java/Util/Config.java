/*
 * Shared constants: a sender id, an intent action and its extra key for showing a message, and a
 * log tag.
 */
package Util;

/**
 * Configuration parameters
 * 
 */
public interface Config {
	
	// Google project id
	public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final String DISPLAY_MESSAGE_ACTION =
            "com.androidexample.gcm.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    public static final String TAG = "ContactSyncApp";
}
