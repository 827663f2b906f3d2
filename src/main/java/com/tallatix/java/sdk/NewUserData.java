package com.tallatix.java.sdk;

/**
 * This class represents the input to the API method singUp 
 */
public class NewUserData {
	/**
	 * Public mutable fields with no checks. An unset birthYear stays 0 and unset strings stay
	 * null.
	 */
	public String gender;
	public int birthYear;
	public String username;
	public String nickname;
	public String password;
	public String fbOAuthToken;	
}
