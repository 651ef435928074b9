/*
 * Stand-in for a Graph request: sends the path, parameters, method and the session's token to the
 * Graph server of Settings and makes the Response from the JSON it answers.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Request {
	private final Session m_session;
	private final String m_graphPath;
	private final Bundle m_parameters;
	private final HttpMethod m_method;

	public Request(Session p_session, String p_graphPath, Bundle p_parameters, HttpMethod p_method) {
		m_session = p_session;
		m_graphPath = p_graphPath;
		m_parameters = p_parameters == null ? new Bundle() : p_parameters;
		m_method = p_method;
	}

	public Response executeAndWait() {
		try {
			Uri.Builder query = new Uri.Builder();
			// Only the given parameters and the token are sent; Facebook's Request also adds sdk
			// and format parameters.
			for (String key : m_parameters.keySet()) {
				query.appendQueryParameter(key, String.valueOf(m_parameters.get(key)));
			}
			if (m_session != null && m_session.getAccessToken() != null) {
				query.appendQueryParameter("access_token", m_session.getAccessToken());
			}
			String encoded = query.build().getEncodedQuery();
			String url = Settings.getGraphUrl() + "/" + m_graphPath;
			if (m_method != HttpMethod.POST && encoded != null) {
				url += "?" + encoded;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(m_method.name());
			// The POST parameters go in a URL-encoded body, where Facebook's Request sends them as
			// multipart form data.
			if (m_method == HttpMethod.POST) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write((encoded == null ? "" : encoded).getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				return new Response(null, new FacebookRequestError(error.optInt("code", -1), error.optInt("error_subcode", -1), error.optString("message")));
			}
			return new Response(new GraphObject(json), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(-1, -1, e.toString()));
		}
	}
}
