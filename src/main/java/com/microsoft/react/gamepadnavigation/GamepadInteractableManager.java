/*
 * Creates GamepadInteractable views for JavaScript under the name GPNGamepadInteractable and
 * exports the direct events that the view sends.
 */
package com.microsoft.react.gamepadnavigation;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

/**
 * AppHost.create fetches this manager by name from MainActivity and calls createView, which builds
 * the view through createViewInstance below.
 */
public class GamepadInteractableManager extends ViewGroupManager<GamepadInteractable> {
  /**
   * MainActivity's map stores the manager under this value, so renaming it breaks every lookup of
   * "GPNGamepadInteractable".
   */
  private static String NAME = "GPNGamepadInteractable";

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  protected GamepadInteractable createViewInstance(ThemedReactContext reactContext) {
    return new GamepadInteractable(reactContext);
  }

  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Each event's registration name equals its own name, so the JavaScript props of the same
    // names receive them; the tests see them as RCTEventEmitter.receiveEvent calls that carry the
    // view id.
    return MapBuilder.builder()
      .put("onMeasure", MapBuilder.of("registrationName", "onMeasure"))
      .put("onFocus", MapBuilder.of("registrationName", "onFocus"))
      .put("onBlur", MapBuilder.of("registrationName", "onBlur"))
      .put("onPress", MapBuilder.of("registrationName", "onPress"))
      .build();
  }
}
