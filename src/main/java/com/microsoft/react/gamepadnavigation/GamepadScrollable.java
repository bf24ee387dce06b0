/*
 * A container that forwards left and right trigger presses to JavaScript as onLeftTrigger and
 * onRightTrigger events addressed by its view ID.
 */
package com.microsoft.react.gamepadnavigation;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public final class GamepadScrollable extends FrameLayout {
  public GamepadScrollable(Context context) {
    super(context);
    // Made unfocusable, so the container itself is never a focus target.
    setFocusable(false);
  }

  public void onLeftTrigger() {
    ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
        this.getId(),
        "onLeftTrigger",
        null);
  }

  public void onRightTrigger() {
    ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
        this.getId(),
        "onRightTrigger",
        null);
  }
}
