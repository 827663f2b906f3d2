/*
 * Callback pair telling a listener whether an email verification request succeeded or failed, with
 * no details passed.
 */
package com.tallatix.java.sdk.impl;

public interface EmailVerificationRequestListener {
			
	public void emailVerificationRequestSuccess();

	public void emailVerificationRequestFail();

}
