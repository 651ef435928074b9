/*
 * Stand-in for Facebook's Graph request methods.
 */
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
