/*
 * The four directions in which the user can push focus with a D-pad, hat or stick.
 */
package com.microsoft.react.gamepadnavigation;

/**
 * FocusDirection names the direction that FocusManager asks FocusFinder to search in.
 */
public enum FocusDirection {
  Up,
  Down,
  Left,
  Right
}
