/*
 * Stores the dp box of one focus candidate in package-visible fields, which FocusFinder reads
 * directly, together with the GamepadInteractable it was measured from.
 */
package com.microsoft.react.gamepadnavigation;

/**
 * FocusRect is the dp geometry of a GamepadInteractable. The constructor takes left, right, top,
 * bottom, then height, width, centerX, centerY, then the element.
 */
public class FocusRect {
  int left;
  int right;
  int top;
  int bottom;
  int height;
  int width;
  int centerX;
  int centerY;
  GamepadInteractable element;

  public FocusRect(int left, int right, int top, int bottom, int height, int width, int centerX, int centerY,
                   GamepadInteractable element) {
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
    this.height = height;
    this.width = width;
    this.centerX = centerX;
    this.centerY = centerY;
    this.element = element;
  }
}
