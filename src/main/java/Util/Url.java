package Util;

public class Url {
	
	public class URL {
		static final String ipAddress = System.getProperty("takeback.server", "www.app-backend.example");

		public static final String URL_SAVE_MESSAGE = "http://"+ipAddress+"/SaveMessage.php";
		public static final String URL_GET_MESSAGE = "http://"+ipAddress+"/GetMessage.php";
		public static final String URL_CONTACT_SYNC = "http://"+ipAddress+"/SyncContact.php";
		public static final String URL_CONTACT_APPUSERS="http://"+ipAddress+"/SyncAppUsers.php";
		public static final String URL_GET_DELETED_CONTACTS = "http://"+ipAddress+"/GetDeletedContact.php";
		public static final String URL_REGISTER_USER ="http://"+ipAddress+"/register.php";
		public static final String URL_CONTACT_DELETE="http://"+ipAddress+"/DeleteContact.php";
		public static final String URL_DELETED_MESSAGE="http://"+ipAddress+"/DeleteMessage.php";
	}

	
	
	public class TAG {

		public static final String TAG_JSON_OBJECT = "json_pending_message_object";
		public static final String TAG_SUCCESS = "success";
	}

}
