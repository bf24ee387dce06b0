/*
 * The start runner: plays the host's part that React Native's JavaScript would under Robolectric.
 * It launches MainActivity, creates the views of a layout file through the registered view managers,
 * focuses a container, sends the file's input lines to the activity as a controller would, and the
 * stand-in JavaScript side prints what reaches it. Run with -Dlayout=FILE through JUnitCore.
 */
package com.fenrato.httpclient;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.picker.ReactPicker;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.view.ReactViewGroup;
import com.microsoft.react.gamepadnavigation.FocusContainer;
import com.microsoft.react.gamepadnavigation.FocusContainerManager;
import com.microsoft.react.gamepadnavigation.FocusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
  /** An Xbox One S controller, which ControllerMappings.yaml lists, and a device that no group lists. */
  public static final int CONTROLLER = 100;
  public static final int UNKNOWN_CONTROLLER = 101;
  private static final long FRAME_MILLIS = 20;

  /** Launches MainActivity with fresh FocusManager and LocalBroadcastManager singletons and the two controllers plugged in. */
  public static MainActivity start() {
    ReflectionHelpers.setStaticField(FocusManager.class, "INSTANCE", null);
    ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    // React Native's UIManager asks for a frame on every frame; frames come only as the clock moves.
    ShadowChoreographer.setPaused(true);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    InputManager inputManager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
    int sources = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_DPAD;
    shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(CONTROLLER)
        .setVendorId(0x045e).setProductId(0x02ea).setSources(sources).build());
    shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(UNKNOWN_CONTROLLER)
        .setVendorId(0x1234).setProductId(0x5678).setSources(sources).build());
    return activity;
  }

  /**
   * Creates a view of the given kind (container, interactable, scrollable through the app's view
   * managers; scrollview, content, picker, edittext as React Native's own views) with the React tag
   * id, adds it to parent and lays it out at the given pixels relative to the parent.
   */
  public static View create(MainActivity activity, String kind, ViewGroup parent, int id, int left, int top,
                            int right, int bottom) {
    ThemedReactContext context = activity.getThemedReactContext();
    String manager = kind.equals("container") ? "GPNFocusContainer" : kind.equals("interactable")
        ? "GPNGamepadInteractable" : kind.equals("scrollable") ? "GPNGamepadScrollable" : null;
    View view = manager != null ? activity.getViewManager(manager).createView(context, null, null, null)
        : kind.equals("scrollview") ? new ReactScrollView(context)
        : kind.equals("picker") ? new ReactPicker(context)
        : kind.equals("edittext") ? new ReactEditText(context) : new ReactViewGroup(context);
    view.setId(id);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right - left, bottom - top);
    params.leftMargin = left;
    params.topMargin = top;
    parent.addView(view, params);
    view.layout(left, top, right, bottom);
    return view;
  }

  /** Sets the container's name and related names as JavaScript's props would. */
  public static void name(MainActivity activity, FocusContainer container, String name, String... related) {
    FocusContainerManager manager = (FocusContainerManager) activity.getViewManager("GPNFocusContainer");
    manager.setName(container, name);
    manager.setRelated(container, JavaOnlyArray.from(Arrays.asList((Object[]) related)));
  }

  /** Sends the "focus" command to the container, as UIManager.dispatchViewManagerCommand would. */
  public static void focus(MainActivity activity, FocusContainer container) {
    ViewGroupManager manager = (ViewGroupManager) activity.getViewManager("GPNFocusContainer");
    manager.receiveCommand(container, (Integer) manager.getCommandsMap().get("focus"), null);
  }

  public static void key(MainActivity activity, int device, int keyCode, int action) {
    long now = SystemClock.uptimeMillis();
    KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, device, 0, 0, InputDevice.SOURCE_GAMEPAD);
    // Robolectric's events answer getDevice from a field rather than from the device id.
    shadowOf(event).setDevice(InputDevice.getDevice(device));
    activity.dispatchKeyEvent(event);
  }

  /** Sends one joystick motion event holding the given axis and value pairs. */
  public static void motion(MainActivity activity, int device, float... axesAndValues) {
    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
    for (int i = 0; i < axesAndValues.length; i += 2) {
      coords.setAxisValue((int) axesAndValues[i], axesAndValues[i + 1]);
    }
    MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
    properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
        new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1,
        device, 0, InputDevice.SOURCE_JOYSTICK, 0);
    shadowOf(event).setDevice(InputDevice.getDevice(device));
    activity.dispatchGenericMotionEvent(event);
  }

  public static void touch(MainActivity activity) {
    long now = SystemClock.uptimeMillis();
    activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
  }

  /**
   * Lets the main looper run a frame, the timers (on their own threads) run for the given time, and
   * the main looper run a frame again.
   */
  public static void idle(long millis) throws InterruptedException {
    ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
    Thread.sleep(millis);
    ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
  }

  @Test
  public void run() throws Exception {
    MainActivity activity = start();
    play(activity, new HashMap<>(), Files.readAllLines(Paths.get(System.getProperty("layout"))));
    System.out.println("Build constants: " + ((BaseJavaModule) activity.getNativeModule("Build")).getConstants());
  }

  /**
   * Plays layout and input lines (see host/example-layout.txt) on the activity; views holds the
   * created views by their ids.
   */
  public static void play(MainActivity activity, Map<String, View> views, List<String> lines) throws Exception {
    int device = CONTROLLER;
    for (String line : lines) {
      String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
      if (w[0].isEmpty()) {
        continue;
      }
      System.out.println("> " + line.trim());
      switch (w[0]) {
        case "view":
          ViewGroup parent = w[3].equals("root") ? activity.getRootView() : (ViewGroup) views.get(w[3]);
          View view = create(activity, w[1], parent, Integer.parseInt(w[2]), Integer.parseInt(w[4]),
              Integer.parseInt(w[5]), Integer.parseInt(w[6]), Integer.parseInt(w[7]));
          views.put(w[2], view);
          if (view instanceof FocusContainer) {
            name(activity, (FocusContainer) view, w[8], Arrays.copyOfRange(w, 9, w.length));
          }
          break;
        case "focus":
          focus(activity, (FocusContainer) views.get(w[1]));
          break;
        case "device":
          device = w[1].equals("unknown") ? UNKNOWN_CONTROLLER : CONTROLLER;
          break;
        case "key":
          key(activity, device, Integer.parseInt(w[1]), w[2].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
          break;
        case "touch":
          touch(activity);
          break;
        case "wait":
          idle(Long.parseLong(w[1]));
          break;
        default: // an axis line: hat, stick or trigger with its two values
          int[] axes = w[0].equals("hat") ? new int[] {MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y}
              : w[0].equals("stick") ? new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y}
              : new int[] {MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER};
          motion(activity, device, axes[0], Float.parseFloat(w[1]), axes[1], Float.parseFloat(w[2]));
      }
      idle(0);
    }
  }
}
