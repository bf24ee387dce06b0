/*
 * Hands the app's native modules and view managers to React Native.
 */
package com.fenrato.httpclient;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.melnevan.beam.NativeModules.BuildModule;
import com.microsoft.react.gamepadnavigation.ButtonModule;
import com.microsoft.react.gamepadnavigation.FocusContainerManager;
import com.microsoft.react.gamepadnavigation.GamepadInteractableManager;
import com.microsoft.react.gamepadnavigation.GamepadScrollableManager;

import java.util.Arrays;
import java.util.List;

/**
 * MainActivity.onCreate stores each module and each view manager under its getName, so those names
 * become the keys that getNativeModule and getViewManager look up; two entries with the same name
 * would leave only the later one.
 */
public class AppPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Both modules are built fresh on each call and bound to the given context; the tests find
    // BuildModule's constants under the name "Build".
    return Arrays.<NativeModule>asList(new ButtonModule(reactContext), new BuildModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The managers take no context; AppHost.create reaches them by GPNFocusContainer,
    // GPNGamepadScrollable and GPNGamepadInteractable.
    return Arrays.<ViewManager>asList(
        new FocusContainerManager(), new GamepadScrollableManager(), new GamepadInteractableManager());
  }
}
