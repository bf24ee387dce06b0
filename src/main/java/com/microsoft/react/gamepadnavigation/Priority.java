/*
 * Stores the two lists passed to its constructor in package-visible fields, which code in the same
 * package reads directly.
 */
package com.microsoft.react.gamepadnavigation;

import java.util.ArrayList;

/**
 * Priority is a 2-tuple pairing a group of focus rects with the distance methods used for it.
 */
public class Priority {
  ArrayList<FocusRect> group;
  ArrayList<DistanceMethod> distance;

  public Priority(ArrayList<FocusRect> group, ArrayList<DistanceMethod> distance) {
    this.group = group;
    this.distance = distance;
  }
}
