// Stand-in for React Native's ReactActivityDelegate: it starts the app's ReactHost; with no renderer
// here, the main component is only named.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  /**
   * Takes no Bundle, unlike React Native's onCreate(Bundle).
   */
  public void onCreate() {
    ((ReactApplication) activity.getApplication()).getReactHost().start();
  }
}
