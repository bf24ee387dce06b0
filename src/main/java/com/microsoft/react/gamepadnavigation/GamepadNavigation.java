/*
 * Static entry points to which an activity forwards its setup and input events, handing them on to
 * the shared FocusManager and to GamepadInput.
 */
package com.microsoft.react.gamepadnavigation;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class GamepadNavigation {

  public static void initialize(Activity activity, View view) {
    FocusManager.getInstance().initializeGlobalFocusListener(view);

    GamepadInput.loadControllerMappings(activity);
  }

  public static boolean dispatchTouchEvent(MotionEvent ev) {
    FocusManager.getInstance().setInTouchMode(true);

    // Returning false leaves the touch event to the caller's normal dispatch.
    return false;
  }

  public static boolean dispatchGenericMotionEvent(MotionEvent ev) {
    // Motion input switches touch mode off before FocusManager handles the event.
    FocusManager.getInstance().setInTouchMode(false);

    return FocusManager.getInstance().handleGenericMotionEvent(ev);
  }

  public static boolean dispatchKeyEvent(KeyEvent ev, Activity activity) {
    return FocusManager.getInstance().handleKeyEvent(ev, activity);
  }
}
