package com.microsoft.react.gamepadnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.fenrato.httpclient.AppHost;
import com.fenrato.httpclient.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** FocusFinder's 9-grid buckets and distance rules, on interactables laid out on a 320 x 470 screen. */
@RunWith(RobolectricTestRunner.class)
public class FocusFinderTest {
  private MainActivity activity;
  private final Map<String, View> views = new HashMap<>();

  @Before
  public void setUp() throws Exception {
    activity = AppHost.start();
    AppHost.play(activity, views, Arrays.asList(
        "view container 1 root 0 0 320 470 main",
        "view interactable 10 1 100 200 200 250"));
  }

  /** Adds interactables ("ID PARENT LEFT TOP RIGHT BOTTOM"), each wrapping content, and searches from 10. */
  private View search(FocusDirection direction, String... interactables) throws Exception {
    for (String line : interactables) {
      String id = line.split(" ")[0];
      AppHost.play(activity, views, Arrays.asList("view interactable " + line, "view content 9" + id + " " + id + " 0 0 1 1"));
    }
    return FocusFinder.search((GamepadInteractable) views.get("10"), direction,
        ((FocusContainer) views.get("1")).getFocusableChildren());
  }

  @Test
  public void theStraightNeighbourBeatsANearerDiagonal() throws Exception {
    assertEquals(12, search(FocusDirection.Right, "11 1 210 260 240 290", "12 1 300 210 319 240").getId());
    assertEquals(11, search(FocusDirection.Down).getId());
  }

  @Test
  public void diagonalsRankByTheirDistanceFromTheCentreLine() throws Exception {
    // Down's corner cells rank by distance from the vertical line through the current centre (x 150).
    assertEquals(12, search(FocusDirection.Down, "11 1 0 300 40 340", "12 1 210 400 250 440").getId());
    // Right's corner cells rank by distance from the horizontal line through it (y 225).
    assertEquals(13, search(FocusDirection.Right, "13 1 210 100 250 130").getId());
  }

  @Test
  public void aCornerReachingPastTheMiddleCountsAsStraight() throws Exception {
    // Its centre is up and to the right, but it reaches left past x 150: it joins the cell straight
    // up, which comes before the nearer diagonal.
    assertEquals(11, search(FocusDirection.Up, "11 1 140 20 300 60", "12 1 210 150 250 190").getId());
  }

  @Test
  public void candidatesOffScreenOrOnTheOtherSideAreDropped() throws Exception {
    assertNull(search(FocusDirection.Right, "11 1 330 200 400 250"));
    assertNull(search(FocusDirection.Left, "12 1 150 300 250 350"));
  }
}
