/*
 * Groups the server endpoint addresses and the JSON field names used in requests and replies.
 */
package Util;

public class Url {
	
	public class URL {
		/**
		 * The host comes from the takeback.server system property, falling back to the default
		 * shown. It is read once, when URL is first initialized, and every endpoint below is built
		 * from it as an https address.
		 */
		static final String ipAddress = System.getProperty("takeback.server", "www.app-backend.example");

		public static final String URL_SAVE_MESSAGE = "https://"+ipAddress+"/SaveMessage.php";
		public static final String URL_GET_MESSAGE = "https://"+ipAddress+"/GetMessage.php";
		public static final String URL_CONTACT_SYNC = "https://"+ipAddress+"/SyncContact.php";
		public static final String URL_CONTACT_APPUSERS="https://"+ipAddress+"/SyncAppUsers.php";
		public static final String URL_GET_DELETED_CONTACTS = "https://"+ipAddress+"/GetDeletedContact.php";
		public static final String URL_REGISTER_USER ="https://"+ipAddress+"/register.php";
		public static final String URL_CONTACT_DELETE="https://"+ipAddress+"/DeleteContact.php";
		public static final String URL_DELETED_MESSAGE="https://"+ipAddress+"/DeleteMessage.php";
	}

	
	
	/**
	 * TAG_SUCCESS names the reply field whose value 1 marks a request as accepted.
	 */
	public class TAG {

		public static final String TAG_JSON_OBJECT = "json_pending_message_object";
		public static final String TAG_SUCCESS = "success";
	}

}
