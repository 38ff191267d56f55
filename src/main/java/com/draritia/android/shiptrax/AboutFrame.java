/*
 * Shows the app name and the installed version name in the about layout, reading the version
 * through the package manager of the activity given to the constructor.
 */
package com.draritia.android.shiptrax;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFrame extends Fragment {
  private Activity activity;

  public AboutFrame() {
  }

  public AboutFrame(Activity activity) {
    this.activity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_about, container, false);

    String version = "N/A";
    try {
      // If the package manager does not know the package name, the text keeps "N/A" as the
      // version.
      version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }

    TextView about = rootView.findViewById(R.id.aboutViewId);
    // Two lines: the app name, then the version label and its value.
    about.setText(getString(R.string.app_name) + "\n" + getString(R.string.version) + " " + version);
    return rootView;
  }
}
