/*
 * Stand-in for Facebook's Graph object: the JSON a Graph request answered.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject m_json;

	public GraphObject(JSONObject p_json) {
		m_json = p_json;
	}

	public JSONObject getInnerJSONObject() {
		return m_json;
	}
}
