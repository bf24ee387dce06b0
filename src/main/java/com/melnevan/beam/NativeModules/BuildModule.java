/*
 * Exposes a fixed set of build flags to JavaScript as the native module "Build"; getConstants
 * returns the same four booleans on every call, and only the beta flag is true.
 */
package com.melnevan.beam.NativeModules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class BuildModule extends ReactContextBaseJavaModule {

  private static final String IS_BETA_KEY = "BETA";
  private static final String IS_SAMSUNG_KEY = "SAMSUNG";
  private static final String IS_INTERNAL_BETA_KEY = "INTERNALBETA";
  private static final String IS_DEV = "DEV";

  public BuildModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public synchronized String getName() {
    return "Build";
  }

  @Override
  public Map<String, Object> getConstants() {
    // A new map is built on each call, so callers never share or alter one instance.
    final Map<String, Object> constants = new HashMap<>();
    constants.put(IS_BETA_KEY, true);
    constants.put(IS_SAMSUNG_KEY, false);
    constants.put(IS_INTERNAL_BETA_KEY, false);
    constants.put(IS_DEV, false);
    return constants;
  }
}
