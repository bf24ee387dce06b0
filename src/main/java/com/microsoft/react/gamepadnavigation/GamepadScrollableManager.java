/*
 * Registers GamepadScrollable with React Native under the name GPNGamepadScrollable and declares
 * its two trigger events as direct events.
 */
package com.microsoft.react.gamepadnavigation;

import android.os.Build;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

public class GamepadScrollableManager extends ViewGroupManager<GamepadScrollable> {
  private static String NAME = "GPNGamepadScrollable";

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  protected GamepadScrollable createViewInstance(ThemedReactContext reactContext) {
    return new GamepadScrollable(reactContext);
  }

  public void hideDefaultHighlight(GamepadScrollable view, boolean hide) {
    // hide default highlight only in OS version 26+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The argument is negated, so hide set to true turns the highlight off; below SDK 26 the
      // call does nothing.
      view.setDefaultFocusHighlightEnabled(!hide);
    }
  }

  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Each native event name maps to a registrationName of the same text, which is the prop name
    // that JavaScript handlers bind to.
    return MapBuilder.builder()
      .put("onLeftTrigger", MapBuilder.of("registrationName", "onLeftTrigger"))
      .put("onRightTrigger", MapBuilder.of("registrationName", "onRightTrigger"))
      .build();
  }
}
