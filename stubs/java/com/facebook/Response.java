/*
 * Stand-in for a Graph response: its GraphObject, or its error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject m_graphObject;
	private final FacebookRequestError m_error;

	Response(GraphObject p_graphObject, FacebookRequestError p_error) {
		m_graphObject = p_graphObject;
		m_error = p_error;
	}

	public GraphObject getGraphObject() {
		return m_graphObject;
	}

	public FacebookRequestError getError() {
		return m_error;
	}
}
