/*
 * Shows a dialog with name, e-mail and comment fields; Submit starts a RequestSendFeedback through
 * TaskManager with those texts and the app version, and this object receives the result. The
 * dialog cannot be cancelled by back or an outside touch. callback.onDialogClosed runs on Cancel,
 * on success after a thank-you toast, and on error.
 */
package com.draritia.android.shiptrax.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.draritia.android.shiptrax.R;
import com.draritia.android.shiptrax.interfaces.IOnDialogClosed;
import com.draritia.android.shiptrax.web.IRequestCallbackSimple;
import com.draritia.android.shiptrax.web.RequestSendFeedback;

/**
 * Asks for name, e-mail and comment and sends them to the server
 */
public class FeedbackDialog implements IRequestCallbackSimple {

	private Activity activity;
	private IOnDialogClosed callback;

	public FeedbackDialog(Activity activity, IOnDialogClosed callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void showDialog() {
		View layout = activity.getLayoutInflater().inflate(R.layout.feedback_dialog, null);
		final EditText nameView = layout.findViewById(R.id.feedbackNameId);
		final EditText emailView = layout.findViewById(R.id.feedbackEmailId);
		final EditText commentView = layout.findViewById(R.id.feedbackCommentId);

		new AlertDialog.Builder(activity).setView(layout).setTitle("Feedback")
		.setIcon(null)
		.setCancelable(false)
		.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The texts are read when Submit is pressed. The dialog closes at once while the
				// request runs, and onComplete or onError follows later.
				TaskManager.execute(new RequestSendFeedback(FeedbackDialog.this, nameView.getText().toString(),
						emailView.getText().toString(), commentView.getText().toString(), getVersion()));
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onDialogClosed();
			}
		})
		.show();
	}

	/**
	 * Returns "N/A" when the package manager does not know the package name.
	 */
	private String getVersion() {
		String version = "N/A";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Nothing happens when the request starts; none of the callbacks looks at the request key.
	 */
	@Override
	public void onStart(int requestKey) {
	}

	@Override
	public void onComplete(int requestKey, String data) {
		Toast.makeText(activity, R.string.thank_feedback, Toast.LENGTH_SHORT).show();
		callback.onDialogClosed();
	}

	/**
	 * The request task has already shown a toast for the failure.
	 */
	@Override
	public void onError(int requestKey, String error) {
		Logger.debug("LOG", "Feedback error " + error);
		callback.onDialogClosed();
	}
}
