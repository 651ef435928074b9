/*
 * Stand-in for Facebook's SDK error.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String p_message) {
		super(p_message);
	}
}
