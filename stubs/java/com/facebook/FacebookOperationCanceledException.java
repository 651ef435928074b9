/*
 * Stand-in for Facebook's error when the user closes a dialog.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String p_message) {
		super(p_message);
	}
}
