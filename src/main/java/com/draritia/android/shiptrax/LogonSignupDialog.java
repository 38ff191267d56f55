/*
 * Shows a modal login or create-account dialog, sends the entered email and password as a
 * background request, and handles that request's start, completion and error callbacks.
 * showLoginDialog builds the dialog and wires its buttons once it is shown. A click starts a
 * request task that gets this object as its callback, so onStart, onComplete and onError arrive
 * here. A spinner dialog covers the request and an inline text line shows errors. On completion
 * the credentials may be saved, the caller's IOnDialogClosed is notified and the dialog closes.
 */
package com.draritia.android.shiptrax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draritia.android.shiptrax.interfaces.IOnDialogClosed;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.AppSettings;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.TaskManager;
import com.draritia.android.shiptrax.web.IRequestCallbackSimple;
import com.draritia.android.shiptrax.web.RequestTaskGuestInit;
import com.draritia.android.shiptrax.web.RequestTaskSignup;

public class LogonSignupDialog implements IRequestCallbackSimple {

  private Activity activity;
  private IOnDialogClosed dialogCallback;
  /**
   * True gives create-account mode: a password confirmation field and one positive button. False
   * gives login mode with Login and Sign-up buttons.
   */
  private boolean isSignUpDialog;
  private AppSettings appSettings;
  private EditText emailView;
  private EditText passwordView;
  /**
   * Set only in showLoginDialog; the Cancel handler and onComplete dismiss it, so they assume
   * showLoginDialog has already run.
   */
  private AlertDialog dialog;
  private ProgressDialog progressBar;
  private TextView loginError;

  /**
   * Opens in login mode.
   */
  public LogonSignupDialog(Activity activity, IOnDialogClosed callback) {
    this(activity, callback, false);
  }

  public LogonSignupDialog(Activity activity, IOnDialogClosed callback, boolean isSignUp) {
    this.activity = activity;
    this.dialogCallback = callback;
    this.isSignUpDialog = isSignUp;
    this.appSettings = new AppSettings(activity);

    // The spinner is built once and reused for every request: onStart shows it, and onError or a
    // confirmation mismatch hides it. Back can cancel it.
    this.progressBar = new ProgressDialog(this.activity);
    this.progressBar.setCancelable(true);
    this.progressBar.setMessage("Connecting...");
    this.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
  }

  public void showLoginDialog() {
    // A null parent is fine here because the AlertDialog supplies the container for the inflated
    // layout.
    View loginLayout = activity.getLayoutInflater().inflate(R.layout.login_dialog, null);
    this.emailView = loginLayout.findViewById(R.id.loginEmailId);
    this.passwordView = loginLayout.findViewById(R.id.loginPasswordId);
    final EditText passwordConfirmView = loginLayout.findViewById(R.id.loginPasswordConfirmId);
    this.loginError = loginLayout.findViewById(R.id.loginErrorId);
    // INVISIBLE rather than GONE keeps the error line's space reserved, so the dialog does not
    // change size when a message appears.
    this.loginError.setVisibility(View.INVISIBLE);
    // Prefills the email saved by an earlier successful logon.
    this.emailView.setText(this.appSettings.getLoginEmail());

    String title;
    if (this.isSignUpDialog) {
      title = "RadarBox24 Create Account";
    } else {
      // Login mode needs no confirmation, so the field is removed from the layout entirely.
      passwordConfirmView.setVisibility(View.GONE);
      title = "RadarBox24 Login";
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setView(loginLayout).setTitle(title)
    .setIcon(null)
    .setCancelable(false)
    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dismissDialog();
      }
    });

    if (this.isSignUpDialog) {
      // Positive and neutral buttons get null listeners here. Their real listeners are attached in
      // onShow, so a click does not auto-dismiss the dialog, and it stays open to show a mismatch
      // or server error.
      builder.setPositiveButton(R.string.create, null);
    } else {
      builder.setPositiveButton(R.string.login, null)
      .setNeutralButton(R.string.signup, null);
    }

    this.dialog = builder.create();


    // AlertDialog buttons can only be fetched once the dialog exists on screen, which is why the
    // listeners are attached in onShow.
    this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface d) {
        Button btnLogon = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnLogon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String login = emailView.getText().toString();
            String pass = passwordView.getText().toString();
            if (isSignUpDialog) {
              String passConfirm = passwordConfirmView.getText().toString();
              // A mismatch such as "abc" against "abd" shows a local error and sends no request.
              if (!pass.equals(passConfirm)) {
                setErrorMessage("Password not match", false);
              } else {
                TaskManager.execute(new RequestTaskSignup(LogonSignupDialog.this, login, pass));
              }
            } else {
              // Login mode skips the confirmation and sends the credentials straight away.
              TaskManager.execute(new RequestTaskGuestInit(LogonSignupDialog.this, login, pass));
            }
          }
        });

        if (!isSignUpDialog) {
          Button btnSignUp = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
          btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opens a fresh dialog in sign-up mode that shares the same caller callback. This
              // dialog is then dismissed directly, not through dismissDialog, so onDialogClosed is
              // not fired here; it fires when the new dialog finishes.
              LogonSignupDialog newLogin = new LogonSignupDialog(activity, dialogCallback, true);
              newLogin.showLoginDialog();
              dialog.dismiss();
            }
          });
        }
      }
    });

    dialog.show();
  }

  @Override
  public void onStart(int tag) {
    // A null message hides any previous error while the spinner comes up.
    setErrorMessage(null, true);
  }

  private void setErrorMessage(final String errorMessage, final boolean waitDialogShow) {
    // Posts to the UI thread so it can be called both from click handlers and from request
    // callbacks.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (waitDialogShow) {
          progressBar.show();
        } else {
          if (progressBar.isShowing()) {
            // hide, not dismiss, so the next request's onStart can show the same spinner again.
            progressBar.hide();
          }
        }

        if (errorMessage != null && errorMessage.length() > 0) {
          loginError.setText(errorMessage);
          loginError.setVisibility(View.VISIBLE);
        } else {
          loginError.setVisibility(View.INVISIBLE);
        }
      }
    });
  }

  /**
   * Shared by Cancel and a successful request: it closes the spinner, notifies the caller, then
   * closes the dialog.
   */
  private void dismissDialog() {
    if (this.progressBar != null) {
      this.progressBar.dismiss();
    }
    dialogCallback.onDialogClosed();
    dialog.dismiss();
  }
  
  @Override
  public void onComplete(int tag, String result) {
    Logger.debug("LOG", "Logon result - " + result);
    // Credentials are read from the fields at completion time and saved unless the account type
    // constant is AT_NOT_LINKED.
    if (!AppConstants.USER_ACCOUNT_TYPE.equals(AppConstants.AccountTypeEnum.AT_NOT_LINKED)) {
      appSettings.setLoginDetails(this.emailView.getText().toString(), 
                                  this.passwordView.getText().toString());
    }
    dismissDialog();
  }

  @Override
  public void onError(int tag, String errorMessage) {
    Logger.debug("LOG", "Logon error - " + errorMessage);
    // On failure the dialog stays open: the spinner is hidden and the server's message appears in
    // the error line.
    setErrorMessage(errorMessage, false);
  }
}
