/*
 * Drives the navigation code through MainActivity with AppHost.play, in the same line format as
 * the host runner, and checks the exact order of calls that StandInCatalystInstance.CALLS records.
 * setUp rebuilds a two-container layout before each test, and input then feeds it hat, stick,
 * trigger, key, touch and wait lines. play idles the main looper for one frame after each line, so
 * work that timer threads post reaches JavaScript only on a later line; whileTheMainLooperWaits
 * sleeps without idling to show that such work waits for the main thread.
 */
package com.fenrato.httpclient;

import static com.fenrato.httpclient.AppHost.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.StandInCatalystInstance;
import com.facebook.react.uimanager.ReactStylesDiffMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The navigation jobs, played through MainActivity as a controller and JavaScript would. */
@RunWith(RobolectricTestRunner.class)
public class GamepadNavigationTest {
  /**
   * Container 1 "main" (related "side") holds 11, 12 and 13 in a row along the top, and 13 wraps a
   * picker; container 2 "side" (related "main") holds scrollable 3, whose content, 800 px tall,
   * stacks 21 above 22, and 22 wraps an edit text.
   */
  private static final List<String> LAYOUT = Arrays.asList(
      "view container 1 root 0 0 320 200 main side",
      "view interactable 11 1 10 10 100 60", "view content 111 11 0 0 90 50",
      "view interactable 12 1 110 10 200 60", "view content 121 12 0 0 90 50",
      "view interactable 13 1 210 10 300 60", "view picker 131 13 0 0 90 50",
      "view container 2 root 0 200 320 470 side main",
      "view scrollable 3 2 0 0 320 270", "view scrollview 31 3 0 0 320 270", "view content 32 31 0 0 320 800",
      "view interactable 21 32 10 10 150 60", "view content 211 21 0 0 140 50",
      "view interactable 22 32 10 80 150 130", "view edittext 221 22 0 0 140 50",
      "focus 1");
  private MainActivity activity;
  /**
   * Ids as strings to views, filled by play, so that later input lines can add children to parents
   * made in setUp.
   */
  private final Map<String, View> views = new HashMap<>();

  @Before
  public void setUp() throws Exception {
    activity = AppHost.start();
    play(activity, views, LAYOUT);
    // Drops the calls that building the layout produced.
    StandInCatalystInstance.CALLS.clear();
  }

  /** Plays the lines and returns what reached JavaScript meanwhile. */
  private List<String> input(String... lines) throws Exception {
    // Clearing first keeps this call's events only; the copy survives the next clear.
    StandInCatalystInstance.CALLS.clear();
    play(activity, views, Arrays.asList(lines));
    return new ArrayList<>(StandInCatalystInstance.CALLS);
  }

  /** Lets the timers run for the given time while the main looper stands still, and returns what reached JavaScript. */
  private static List<String> whileTheMainLooperWaits(long millis) throws InterruptedException {
    // Only timer threads can act during the sleep, because nothing idles the main looper.
    StandInCatalystInstance.CALLS.clear();
    Thread.sleep(millis);
    return new ArrayList<>(StandInCatalystInstance.CALLS);
  }

  private static String event(int id, String name) {
    // The null third element means the event carries no data; onMeasure is the one event here that
    // carries a map.
    return "RCTEventEmitter.receiveEvent [" + id + ", " + name + ", null]";
  }

  @Test
  public void hatMovesFocusToTheNearestInteractableInThatDirection() throws Exception {
    // The first gamepad input shows focus on 11 before the push right reaches 12, which is nearer
    // than 13.
    assertEquals(Arrays.asList(event(11, "onFocus"), event(11, "onBlur"), event(12, "onFocus")),
        input("hat 1 0", "hat 0 0"));
    assertEquals(Arrays.asList(event(12, "onBlur"), event(11, "onFocus")), input("hat -1 0", "hat 0 0"));
  }

  @Test
  public void stickRepeatsPastTheDeadzoneAndStopsInsideIt() throws Exception {
    // Shows focus on 11 first, so the later results hold only the stick's moves.
    input("hat 0 0");
    // An X value of 0.6 does not pass the deadzone, while 0.8 does.
    assertEquals(Arrays.asList(), input("stick 0.6 0"));
    assertEquals(Arrays.asList(event(11, "onBlur"), event(12, "onFocus")), input("stick 0.8 0", "wait 50"));
    // The repeat moves focus on the main thread only.
    assertEquals(Arrays.asList(), whileTheMainLooperWaits(300));
    // The frame that wait 0 runs carries out the queued repeat, so focus moves from 12 to 13.
    assertEquals(Arrays.asList(event(12, "onBlur"), event(13, "onFocus")), input("wait 0"));
    assertEquals(Arrays.asList(), input("stick 0.5 0", "wait 500"));
  }

  @Test
  public void aOnKeyUpPressesTheFocusedViewOrOpensItsPicker() throws Exception {
    input("hat 0 0");
    assertEquals(Arrays.asList(), input("key 96 down"));
    // Key 96 is KEYCODE_BUTTON_A; the press reaches JavaScript on release, not on press.
    assertEquals(Arrays.asList(event(11, "onPress")), input("key 96 up"));
    input("hat 1 0", "hat 0 0", "hat 1 0", "hat 0 0");
    // On the interactable that wraps a picker, A goes to the picker instead of sending onPress.
    assertEquals(Arrays.asList(), input("key 96 down", "key 96 up"));
  }

  @Test
  public void bumpersSendOneDeviceEventPerPress() throws Exception {
    // Key 102 is BUTTON_L1 and 103 is BUTTON_R1; the second down, sent without an up in between,
    // emits nothing.
    assertEquals(Arrays.asList("RCTDeviceEventEmitter.emit [leftBumper, null]"),
        input("key 102 down", "key 102 down", "key 102 up"));
    assertEquals(Arrays.asList("RCTDeviceEventEmitter.emit [rightBumper, null]"),
        input("key 103 down", "key 103 up"));
  }

  @Test
  public void triggersInsideAScrollableFireAboveAQuarterAndReArmBelowAFifth() throws Exception {
    // A push down crosses into the related "side" container and lands on 21 inside scrollable 3.
    input("hat 0 1", "hat 0 0");
    // 0.3 passes a quarter and fires; 0.22 lies between a fifth and a quarter, so it neither fires
    // nor re-arms.
    assertEquals(Arrays.asList(event(3, "onLeftTrigger")), input("trigger 0.3 0", "trigger 0.22 0"));
    // 0.15 re-arms the left trigger before 0.3 fires it again; then the right trigger fires at
    // 0.3.
    assertEquals(Arrays.asList(event(3, "onLeftTrigger"), event(3, "onRightTrigger")),
        input("trigger 0.15 0", "trigger 0.3 0", "trigger 0 0.3"));
    input("trigger 0 0");
    // The move that follows the trigger runs on the main thread only.
    assertEquals(Arrays.asList(), whileTheMainLooperWaits(800));
    assertEquals(Arrays.asList(event(21, "onBlur"), event(22, "onFocus")), input("wait 0"));
    // Once focus has left the scrollable, triggers do nothing.
    input("hat 0 -1", "hat 0 0", "hat 0 -1", "hat 0 0");
    assertEquals(Arrays.asList(), input("trigger 0 0.3", "wait 800"));
  }

  @Test
  public void movingPastTheEndOfAScrollableScrollsIt() throws Exception {
    input("hat 0 1", "hat 0 0", "hat 0 1", "hat 0 0");
    // A third push down, past the last interactable, sends onRightTrigger to the scrollable
    // instead of moving focus.
    assertEquals(Arrays.asList(event(3, "onRightTrigger")), input("hat 0 1", "hat 0 0"));
    input("wait 600");
    // Once JavaScript has scrolled the focused view off the screen, focus moves on, on the main thread only.
    input("view interactable 23 32 10 400 150 450", "view content 231 23 0 0 140 50", "focus 2", "hat 0 1", "hat 0 0");
    // Scrolls by 400 px, which puts 22 (80 to 130) above the view and 23 (400 to 450) inside its
    // 270 px.
    views.get("31").scrollTo(0, 400);
    assertEquals(Arrays.asList(), whileTheMainLooperWaits(600));
    assertEquals(Arrays.asList(event(22, "onBlur"), event(23, "onFocus")), input("wait 0"));
    // A touch before the check leaves nothing focused to move on from.
    assertEquals(Arrays.asList(event(3, "onRightTrigger"), event(23, "onBlur")),
        input("hat 0 1", "hat 0 0", "touch", "wait 600"));
  }

  @Test
  public void containersTakeFocusAndHandItToRelatedContainers() throws Exception {
    input("hat 1 0", "hat 0 0");
    // Focusing the already focused container re-focuses the element it last held, 12, and not its
    // first one.
    assertEquals(Arrays.asList(event(12, "onBlur"), event(12, "onFocus")), input("focus 1"));
    assertEquals(Arrays.asList(event(2, "onFocus"), event(12, "onBlur"), event(21, "onFocus")),
        input("hat 0 1", "hat 0 0"));
    // Going up from 21 lands on 11, the nearest element above it, and blurs container 2.
    assertEquals(Arrays.asList(event(2, "onBlur"), event(21, "onBlur"), event(11, "onFocus")),
        input("hat 0 -1", "hat 0 0"));
    // Container 2 has had its onBlur already.
    assertEquals(Arrays.asList(event(11, "onBlur")), input("touch"));
    // From "extra", focus goes into the related "main" and then on to the related "side", which blurs "main".
    input("view container 4 root 300 0 320 200 extra main side", "view interactable 41 4 5 10 15 60",
        "view content 411 41 0 0 10 50", "focus 4", "hat -1 0", "hat 0 0");
    assertEquals(Arrays.asList(event(1, "onBlur"), event(2, "onFocus"), event(13, "onBlur"), event(21, "onFocus")),
        input("hat 0 1", "hat 0 0"));
  }

  @Test
  public void clearingTheRelatedPropKeepsFocusInItsContainer() throws Exception {
    activity.getViewManager("GPNFocusContainer").updateProperties(views.get("1"),
        new ReactStylesDiffMap(JavaOnlyMap.of("related", null)));
    input("hat 0 0");
    // With no related container and nothing below within container 1, a push down sends nothing.
    assertEquals(Arrays.asList(), input("hat 0 1", "hat 0 0"));
  }

  @Test
  public void touchBlursAndGamepadInputRestoresFocus() throws Exception {
    input("hat 1 0", "hat 0 0");
    assertEquals(Arrays.asList(event(12, "onBlur")), input("touch"));
    // Even a centred hat counts as gamepad input and refocuses the element that the touch blurred.
    assertEquals(Arrays.asList(event(12, "onFocus")), input("hat 0 0"));
  }

  @Test
  public void focusOnAScrollViewGoesBackToTheContainer() throws Exception {
    input("hat 1 0", "hat 0 0");
    ViewGroup scrollView = (ViewGroup) views.get("31");
    // Blocking descendants and allowing focus in touch mode makes requestFocus land on the scroll
    // view itself.
    scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    scrollView.setFocusableInTouchMode(true);
    // Cleared here because this test reads CALLS directly instead of going through input.
    StandInCatalystInstance.CALLS.clear();
    scrollView.requestFocus();
    assertFalse(scrollView.isFocusable());
    assertEquals(Arrays.asList(event(12, "onBlur"), event(12, "onFocus")), StandInCatalystInstance.CALLS);
  }

  @Test
  public void unknownControllerChangesNothing() throws Exception {
    input("hat 0 0");
    // Without mappings for the unknown device, neither the A release nor the L1 press reaches
    // JavaScript.
    assertEquals(Arrays.asList(), input("device unknown", "key 96 up", "key 102 down"));
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void layoutChangeSendsBoundsInDp() throws Exception {
    // At xhdpi (2 px per dp), the 101, 10, 200, 60 px box is reported as left 51.0 (101 / 2 =
    // 50.5), top 5.0, right 100.0 and bottom 30.0.
    assertEquals(Arrays.asList("RCTEventEmitter.receiveEvent [40, onMeasure, {top=5.0, left=51.0, bottom=30.0, right=100.0}]"),
        input("view interactable 40 1 101 10 200 60"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void unsupportedContainerCommandThrows() {
    // 2 is not an id that the container manager handles.
    activity.getViewManager("GPNFocusContainer").receiveCommand(views.get("1"), 2, null);
  }
}
