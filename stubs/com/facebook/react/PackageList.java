// Stand-in for the package list that autolinking generates: no native package is linked here.
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;

public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    // Always empty, while React Native's generated list also holds MainReactPackage.
    return new ArrayList<>();
  }
}
