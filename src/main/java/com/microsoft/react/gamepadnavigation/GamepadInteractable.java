/*
 * A focusable native container that reports its layout bounds and its focus, blur and press
 * changes to JavaScript as events addressed by its view ID.
 */
package com.microsoft.react.gamepadnavigation;

import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public final class GamepadInteractable extends FrameLayout {
  public GamepadInteractable(Context context) {
    super(context);
    setFocusable(true);

    // Disable default highlight only in OS version 26+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      this.setDefaultFocusHighlightEnabled(false);
    }

    // This view takes focus before any of its focusable children
    this.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

    // On each layout change the new edges, which are relative to the parent, are converted to dp
    // and sent as an onMeasure event.
    this.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
      WritableMap event = Arguments.createMap();
      event.putInt("left", convertPixelToDP(left));
      event.putInt("right", convertPixelToDP(right));
      event.putInt("top", convertPixelToDP(top));
      event.putInt("bottom", convertPixelToDP(bottom));

      ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
          this.getId(),
          "onMeasure",
          event);
    });
  }

  public void blurView() {
    ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
        this.getId(),
        "onBlur",
        null);
  }

  /**
   * The onFocus event goes out first; requestFocus is then posted to the activity's UI thread, so
   * Android focus changes on that thread whichever thread calls this.
   */
  public void focusView() {
    ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
        this.getId(),
        "onFocus",
        null);

    ((ReactContext) getContext()).getCurrentActivity().runOnUiThread(() -> {
      requestFocus();
    });
  }

  public void sendPress() {
    ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
        this.getId(),
        "onPress",
        null);
  }

  /**
   * Divides by densityDpi / 160 and rounds up: at 320 dpi the factor is 2, so 101 px gives
   * ceil(50.5) = 51 dp.
   */
  private final int convertPixelToDP(int px) {
    return (int)Math.ceil(px / (getContext().getResources().getDisplayMetrics().densityDpi / 160f));
  }
}
