/*
 * Holds one contact's name, phone and app-user flag, fixed at construction. The flag is a string,
 * which the list adapter compares against "1".
 */
package Util;

/**
 * One row of the contacts list
 */
public class SearchResults {
	private String name;
	private String phone;
	private String isAppUser;

	public SearchResults(String name, String phone, String isAppUser) {
		this.name = name;
		this.phone = phone;
		this.isAppUser = isAppUser;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getIsAppUser() {
		return isAppUser;
	}
}
