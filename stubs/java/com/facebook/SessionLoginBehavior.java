/*
 * Stand-in for Facebook's login behaviours; the stand-in login is always its own activity.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK,
	SSO_ONLY,
	SUPPRESS_SSO
}
