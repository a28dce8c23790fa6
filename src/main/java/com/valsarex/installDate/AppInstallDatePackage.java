/*
 * Registers AppInstallDateModule with React Native as the only native module of this package, with
 * no view managers.
 */
package com.valsarex.installDate;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppInstallDatePackage implements ReactPackage {

  public AppInstallDatePackage() {
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new module is created per call, and each one overwrites the module's static context.
    return Arrays.<NativeModule>asList(
      new AppInstallDateModule(reactContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
