/*
 * Stand-in for Facebook's web dialogs: a plain dialog with Send and Cancel. Send posts its
 * parameters to the Graph server of Settings (me/feed or me/apprequests) and completes with the id
 * the server answers (post_id or request), or with a FacebookException when the post fails; Cancel
 * completes with no id; closing the dialog completes with FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Unlike Facebook's WebDialog, which shows the dialog page in a WebView, this stub shows only Send
 * and Cancel buttons. It makes the Graph POST itself on a new thread and hands the result back
 * through the main looper.
 */
public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static class BuilderBase<T extends BuilderBase<T>> {
		private final Context m_context;
		private final Session m_session;
		private final Bundle m_parameters;
		private final String m_graphPath;
		private final String m_idKey;
		private OnCompleteListener m_listener;

		BuilderBase(Context p_context, Session p_session, Bundle p_parameters, String p_graphPath, String p_idKey) {
			m_context = p_context;
			m_session = p_session;
			m_parameters = p_parameters;
			m_graphPath = p_graphPath;
			m_idKey = p_idKey;
		}

		public T setOnCompleteListener(OnCompleteListener p_listener) {
			m_listener = p_listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context p_context, Session p_session, Bundle p_parameters) {
			super(p_context, p_session, p_parameters, "me/feed", "post_id");
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context p_context, Session p_session, Bundle p_parameters) {
			super(p_context, p_session, p_parameters, "me/apprequests", "request");
		}
	}

	private final BuilderBase<?> m_builder;
	private boolean m_completed;

	private WebDialog(final BuilderBase<?> p_builder) {
		super(p_builder.m_context);
		m_builder = p_builder;
		LinearLayout buttons = new LinearLayout(p_builder.m_context);
		Button send = new Button(p_builder.m_context);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		Button cancel = new Button(p_builder.m_context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				complete(new Bundle(), null);
			}
		});
		buttons.addView(send);
		buttons.addView(cancel);
		setContentView(buttons);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("dialog closed"));
			}
		});
	}

	private void send() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Response response = new Request(m_builder.m_session, m_builder.m_graphPath, m_builder.m_parameters, HttpMethod.POST).executeAndWait();
				final Bundle values = new Bundle();
				final FacebookException error;
				if (response.getError() == null) {
					values.putString(m_builder.m_idKey, response.getGraphObject().getInnerJSONObject().optString("id"));
					error = null;
				} else {
					error = new FacebookException(response.getError().getErrorMessage());
				}
				main.post(new Runnable() {
					public void run() {
						complete(error == null ? values : null, error);
					}
				});
			}
		}).start();
	}

	private void complete(Bundle p_values, FacebookException p_error) {
		if (m_completed) {
			return;
		}
		m_completed = true;
		dismiss();
		m_builder.m_listener.onComplete(p_values, p_error);
	}
}
