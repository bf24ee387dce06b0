/*
 * The scoring rules that FocusFinder.calculateDistanceFromMethod maps to its distance functions;
 * a Priority lists them for its group of focus rects.
 */
package com.microsoft.react.gamepadnavigation;

/**
 * DistanceMethod names one way of ranking candidates, smaller scores first.
 */
public enum DistanceMethod {
  NearPlumbLineIsBetter,
  NearHorizonIsBetter,
  NearTargetTopIsBetter,
  NearTargetLeftIsBetter,
  TopIsBetter,
  BottomIsBetter,
  LeftIsBetter,
  RightIsBetter
}
