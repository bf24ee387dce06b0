/*
 * The app's start activity. It hosts the React root with AppPackage's modules and view managers,
 * keeps the React context resumed with this activity, and hands its setup and input to
 * GamepadNavigation, falling back to the normal dispatch where that does not take the event.
 */
package com.fenrato.httpclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.StandInCatalystInstance;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.microsoft.react.gamepadnavigation.GamepadNavigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
  private final Map<String, NativeModule> nativeModules = new HashMap<>();
  private final Map<String, ViewManager> viewManagers = new HashMap<>();
  private ReactApplicationContext reactContext;
  private ThemedReactContext themedReactContext;
  private FrameLayout rootView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(this);
    ReactChoreographer.initialize();
    reactContext = new ReactApplicationContext(this);
    ReactPackage reactPackage = new AppPackage();
    for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
      nativeModules.put(module.getName(), module);
    }
    for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
      viewManagers.put(manager.getName(), manager);
    }
    // React Native's UIManager, which its text input asks for its layout data.
    NativeModule uiManager = new UIManagerModule(reactContext, new ArrayList<>(viewManagers.values()), -1);
    nativeModules.put(uiManager.getName(), uiManager);
    // React Native's JavaScript engine and bridge are native libraries; stubs/ stands in for them.
    reactContext.initializeWithInstance(StandInCatalystInstance.create(nativeModules.values()));
    themedReactContext = new ThemedReactContext(reactContext, this);
    rootView = new FrameLayout(themedReactContext);
    setContentView(rootView);
    GamepadNavigation.initialize(this, rootView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    reactContext.onHostResume(this);
  }

  @Override
  protected void onPause() {
    reactContext.onHostPause();
    super.onPause();
  }

  public NativeModule getNativeModule(String name) {
    return nativeModules.get(name);
  }

  public ViewManager getViewManager(String name) {
    return viewManagers.get(name);
  }

  public ThemedReactContext getThemedReactContext() {
    return themedReactContext;
  }

  public FrameLayout getRootView() {
    return rootView;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    return GamepadNavigation.dispatchKeyEvent(event, this) || super.dispatchKeyEvent(event);
  }

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent event) {
    return GamepadNavigation.dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    return GamepadNavigation.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
  }
}
