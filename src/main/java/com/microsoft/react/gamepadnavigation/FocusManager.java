/*
 * Turns gamepad, D-pad and joystick input into focus moves among the interactable children of
 * named focus containers, and into trigger scrolling and bumper events. A single shared instance
 * holds the current container, the focused view, a related container that holds focus, and a
 * cached scrollable ancestor, and every handler and timer task reads and writes this state. Motion
 * and key handlers call navigate or handleTriggerInput. Navigate asks FocusFinder for a candidate,
 * blurs the old view, focuses the new one and scrolls it into view. java.util.Timer tasks time
 * joystick repeats, the move after a trigger and the search after scrolling, and post that work to
 * the main thread. All visible focus is skipped while in touch mode.
 */
package com.microsoft.react.gamepadnavigation;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.react.views.picker.ReactPicker;
import com.facebook.react.views.scroll.ReactHorizontalScrollView;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.viewpager.ReactViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages focus navigation for user using keyboard/gamepad.
 */
public class FocusManager {
    /**
     * The starting point of every search, read by the input handlers and the timer tasks.
     * takeFocus and entering touch mode reset it to null.
     */
    public GamepadInteractable currentFocusGamepadInteractableView;
    /**
     * Set only by takeFocus. Its children are the fallback search set, and navigate does nothing
     * while it is null.
     */
    private FocusContainer currentFocusContainer;
    /**
     * Set when navigate jumps into a related container, which is then sent onFocus. That container
     * gets onBlur when focus returns to the current container, or moves on to another related
     * container, or on takeFocus, or when touch mode starts.
     */
    private FocusContainer containerWithFocusedChildren;
    private static FocusManager INSTANCE;
    /**
     * Nearest GamepadScrollable ancestor of the focused view, cached for trigger input. It is
     * looked up only while null, and cleared whenever the focused view is blurred.
     */
    private GamepadScrollable currentGamepadScrollable;
    /**
     * Resolves the names returned by getRelated into containers during navigate.
     */
    private HashMap<String, FocusContainer> focusContainerMap = new HashMap<>();

    /**
     * Starts true, so nothing is visibly focused until setInTouchMode(false) is called.
     */
    private boolean inTouchMode = true;
    private boolean enableControllerNavigation = true;
    /**
     * Direction of the repeating joystick timer, or null once the stick is back inside the
     * deadzone.
     */
    private FocusDirection currentJoystickMovement;
    /**
     * Each timer is cancelled and replaced with a new Timer before rescheduling, because a
     * cancelled java.util.Timer cannot accept new tasks.
     */
    private Timer joystickTimer = new Timer();
    private Timer scrollTimer = new Timer();
    private Timer triggerTimer = new Timer();
    /**
     * Direction the trigger timer searches in after a trigger scroll: Up after the left trigger,
     * Down after the right.
     */
    private FocusDirection lastFocusDirection = FocusDirection.Up;
    /**
     * Trigger hysteresis flags. True means the trigger is armed and waits for a value above 0.25.
     * It becomes false after firing and is re-armed only once the value drops below 0.2.
     */
    private boolean leftTriggerIncreasing = true;
    private boolean rightTriggerIncreasing = true;
    /**
     * Bumper flags that let a held bumper emit its event only once until it is released.
     */
    private boolean leftBumperDown = false;
    private boolean rightBumperDown = false;


    private FocusManager() {
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static FocusManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FocusManager();
        }
        return INSTANCE;
    }

    /**
     * Registers a focus container.
     * @param focusContainer The focus container that was inserted.
     * @param prevName The previous name. In case the name was just updated.
     */
    public void registerFocusContainer(FocusContainer focusContainer, String prevName) {
        // this focus container was already added to the map, so we need to first delete the
        // existing entry before adding back the updated name.
        if (prevName != null) {
            // Drops the old key first so a renamed container is not reachable under both names. If
            // prevName equals the new name, the put below adds it back.
            focusContainerMap.remove(prevName);
        }
        // A later container registered with the same name replaces the earlier entry.
        focusContainerMap.put(focusContainer.getName(), focusContainer);
    }

    /**
     * Initialize the focus listener on the root node to redirect focus.
     * @param view The root view.
     */
    public void initializeGlobalFocusListener(View view) {
        // Runs on every focus change in the root view's tree, including changes caused by the
        // system rather than by this class.
        view.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            if ((newFocus != null) && ((newFocus instanceof ReactViewPager)
                    ||newFocus instanceof ReactHorizontalScrollView
                    || newFocus instanceof ReactScrollView)) {
                // The scroll or pager view is made non-focusable so the system cannot land on it
                // again. Focus then goes back to the current container, and takeFocus draws
                // nothing in touch mode.
                newFocus.setFocusable(false);
                newFocus.clearFocus();
                takeFocus(currentFocusContainer);
            }
        });
    }

    /**
     * Handles input from a joystick.
     * If the event originates from a gamepad, we handle it.
     * @param event The event that was received.
     * @return True if the event was handled.
     */
    public boolean handleGenericMotionEvent(MotionEvent event) {
        if (!enableControllerNavigation) {
            return false;
        }
        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            return false;
        }
        // Accepted when either the full gamepad source bits or the full D-pad source bits are
        // present on the device.
        if ((inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (inputDevice.getSources() & InputDevice.SOURCE_DPAD)
                == InputDevice.SOURCE_DPAD) {
            GamepadInteractable focusedView = currentFocusGamepadInteractableView;
            // A focused interactable that wraps a single text input loses the text focus, so the
            // move navigates away instead of staying in the field.
            if (focusedView != null && focusedView.getChildCount() == 1
                    && focusedView.getChildAt(0) instanceof ReactEditText) {
                ((ReactEditText) focusedView.getChildAt(0)).clearFocus();
            }
            FocusDirection direction = null;
            float axisHatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            float axisHatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            // Hat axes report exactly -1 or 1 while pressed. X is checked before Y, so a diagonal
            // hat of (-1, -1) gives Left.
            if (Float.compare(axisHatX, -1.0f) == 0) {
                direction = FocusDirection.Left;
            } else if (Float.compare(axisHatX, 1.0f) == 0) {
                direction = FocusDirection.Right;
            } else if (Float.compare(axisHatY, -1.0f) == 0) {
                direction = FocusDirection.Up;
            } else if (Float.compare(axisHatY, 1.0f) == 0) {
                direction = FocusDirection.Down;
            }
            if (direction != null) {
                // A hat press navigates once per event; only the stick path sets up a repeat
                // timer.
                navigate(focusedView, direction);
            } else {
                float leftJoystickX = event.getAxisValue(MotionEvent.AXIS_X);
                float leftJoystickY = event.getAxisValue(MotionEvent.AXIS_Y);
                // Deadzone is 0.7 on either axis. For example, (0.5, -0.8) exceeds it on Y, and
                // because |Y| >= |X| the result is Up. Equal magnitudes favour the vertical
                // direction.
                boolean leftJoystickOutsideDeadzone =
                        Math.abs(leftJoystickX) > 0.7 || Math.abs(leftJoystickY) > 0.7;
                if (leftJoystickOutsideDeadzone) {
                    if (Math.abs(leftJoystickY) >= Math.abs(leftJoystickX)) {
                        if (leftJoystickY < 0) {
                            direction = FocusDirection.Up;
                        } else {
                            direction = FocusDirection.Down;
                        }
                    } else {
                        if (leftJoystickX < 0) {
                            direction = FocusDirection.Left;
                        } else {
                            direction = FocusDirection.Right;
                        }
                    }
                    handleJoystickMovement(direction);
                } else {
                    // Returning inside the deadzone stops the repeat, so the next push starts a
                    // fresh timer.
                    joystickTimer.cancel();
                    currentJoystickMovement = null;
                }
            }

            // Caches the nearest scrollable above the focused view, as it stands after this event's
            // move. With no focused view there is none, and the trigger step is skipped.
            if (currentGamepadScrollable == null) {
                currentGamepadScrollable = getParentGamepadScrollable(currentFocusGamepadInteractableView);
            }
            // Both returns are true, so any gamepad or D-pad motion event is consumed even when it
            // caused no move.
            if (currentGamepadScrollable != null) {
                float leftTrigger = event.getAxisValue(
                        GamepadInput.getInverseAnalogMapping(inputDevice, GamepadInput.LEFT_TRIGGER));
                float rightTrigger = event.getAxisValue(
                        GamepadInput.getInverseAnalogMapping(inputDevice, GamepadInput.RIGHT_TRIGGER));
                handleTriggerInput(leftTrigger, rightTrigger);
                return true;
            }
            return true;
        }
        return false;
    }
    /**
     * Handles input from a key event.
     * If the event originates from a gamepad, we handle it.
     * @param event The event that was received.
     * @return True if the event was handled.
     */
    public boolean handleKeyEvent(KeyEvent event, Activity activity) {
        // Only gamepad or joystick key sources are handled; everything else is left to the system.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
                && (event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) {
            return false;
        }

        // Ignores ACTION_MULTIPLE and auto-repeats, so a held button produces one down and one up
        // here.
        if (event.getAction() != KeyEvent.ACTION_MULTIPLE && event.getRepeatCount() <= 0) {
            if (!enableControllerNavigation) {
                return false;
            }
            InputDevice inputDevice = event.getDevice();
            if (inputDevice == null) {
                return false;
            }
            int mapping = GamepadInput.getButtonMapping(inputDevice, event.getKeyCode());
            // -1 means the key code has no mapping, and the event is not consumed.
            if (mapping == -1) {
                return false;
            } else if (mapping == GamepadInput.A && event.getAction() == KeyEvent.ACTION_UP) {
                GamepadInteractable focusedView = currentFocusGamepadInteractableView;
                // Dropdown is a special case, because we need to open the list of options once the
                // A button is pressed
                if (focusedView != null && focusedView.getChildCount() == 1
                        && focusedView.getChildAt(0) instanceof ReactPicker) {
                    // The picker gets focus and a synthetic Enter down/up pair, then focus goes
                    // back to the wrapping interactable so navigation continues from it.
                    ReactPicker dropdownView = (ReactPicker) focusedView.getChildAt(0);
                    dropdownView.requestFocus();
                    KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                    dropdownView.dispatchKeyEvent(keyDown);
                    KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
                    dropdownView.dispatchKeyEvent(keyUp);
                    focusedView.requestFocus();
                } else if (focusedView != null) {
                    // Any other focused interactable gets sendPress; with nothing focused the
                    // event is still consumed.
                    focusedView.sendPress();
                }

                return true;
            } else if (mapping == GamepadInput.LEFT_SHOULDER ||
                mapping == GamepadInput.RIGHT_SHOULDER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Emits only on the first down after a release, so an extra down without
                        // an up cannot repeat the event.
                        if (mapping == GamepadInput.LEFT_SHOULDER && !leftBumperDown) {
                            ButtonModule.emitEventWithName(activity, ButtonModule.LEFT_BUMPER_EVENT);
                            leftBumperDown = true;
                        } else if (mapping == GamepadInput.RIGHT_SHOULDER && !rightBumperDown) {
                            ButtonModule.emitEventWithName(activity, ButtonModule.RIGHT_BUMPER_EVENT);
                            rightBumperDown = true;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mapping == GamepadInput.LEFT_SHOULDER) {
                            leftBumperDown = false;
                        } else if (mapping == GamepadInput.RIGHT_SHOULDER) {
                            rightBumperDown = false;
                        }
                    }
                    // Both down and up of a bumper are consumed.
                    return true;
            } else if (mapping == GamepadInput.LEFT_TRIGGER ||
                    mapping == GamepadInput.RIGHT_TRIGGER) {
                if (currentGamepadScrollable == null) {
                    currentGamepadScrollable = getParentGamepadScrollable(currentFocusGamepadInteractableView);
                }
                if (currentGamepadScrollable != null) {
                    // A digital trigger becomes 1 on down and 0 on up, which arms and then re-arms
                    // the thresholds in handleTriggerInput. The method still returns false, so the
                    // system also receives the event.
                    float leftTrigger =
                            mapping == GamepadInput.LEFT_TRIGGER && event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0;
                    float rightTrigger =
                            mapping == GamepadInput.RIGHT_TRIGGER && event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0;
                    handleTriggerInput(leftTrigger, rightTrigger);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Needs currentGamepadScrollable to be non-null, and both callers check this first. For
     * example, a left trigger going 0.1 then 0.3 fires onLeftTrigger once; a later 0.22 does
     * nothing, and 0.15 re-arms it. After any firing, a 750 ms task navigates from the focused
     * view in lastFocusDirection and clears the cached scrollable. A new firing within that time
     * restarts the wait, so only the last one navigates. If both triggers fire in one event, the
     * direction ends as Down.
     */
    private void handleTriggerInput(float leftTrigger, float rightTrigger) {
        boolean moved = false;
            if (leftTriggerIncreasing) {
                if (leftTrigger > 0.25) {
                    currentGamepadScrollable.onLeftTrigger();
                    lastFocusDirection = FocusDirection.Up;
                    moved = true;
                    leftTriggerIncreasing = false;
                }
            } else {
                if (leftTrigger < 0.2) {
                    leftTriggerIncreasing = true;
                }
            }

            if (rightTriggerIncreasing) {
                if (rightTrigger > 0.25) {
                    currentGamepadScrollable.onRightTrigger();
                    lastFocusDirection = FocusDirection.Down;
                    moved = true;
                    rightTriggerIncreasing = false;
                }
            } else {
                if (rightTrigger < 0.2) {
                    rightTriggerIncreasing = true;
                }
            }
            if (moved) {
                triggerTimer.cancel();
                triggerTimer = new Timer();
                triggerTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Passes false so the focused view is not repositioned, because
                                // the scrollable has already moved the content.
                                navigate(currentFocusGamepadInteractableView, lastFocusDirection, false);
                                currentGamepadScrollable = null;
                            });
                        }
                    }, 750
                );
            }
    }

    /**
     * Moves focus into the given focus container.
     */
    public void takeFocus(FocusContainer focusContainer) {
        // Resetting state
        blurCurrentFocus();
        this.currentFocusGamepadInteractableView = null;
        this.currentFocusContainer = focusContainer;
        // Blurs the related container that held focus, since focus is being reset into the given
        // container.
        if (containerWithFocusedChildren != null) {
            containerWithFocusedChildren.sendOnBlur();
            containerWithFocusedChildren = null;
        }
        // Update GUI
        if (!inTouchMode) {
            // In touch mode only the state is updated and nothing is drawn as focused.
            if (this.currentFocusContainer != null) {
                GamepadInteractable lastFocusedView =
                (GamepadInteractable) this.currentFocusContainer.getLastFocusedView();
                if (lastFocusedView != null) {
                    // Restores the remembered view when there is one. Otherwise navigate(null,
                    // Down) lets FocusFinder pick a view without an origin.
                    focusView(lastFocusedView, true);
                    return;
                }
            }
            navigate(null, FocusDirection.Down);
        }
    }

    /**
     * Lets us know whether the user is currently interacting with the app using touch or not.
     * @param inTouchMode Whether the user is interacting with the app using touch or not
     */
    public void setInTouchMode(boolean inTouchMode) {
        // Returns early when the mode is unchanged, so repeated calls neither blur nor re-focus.
        if (this.inTouchMode == inTouchMode) {
            return;
        }
        this.inTouchMode = inTouchMode;
        // currentFocusContainer is kept, so leaving touch mode restores focus into the same
        // container.
        if (this.inTouchMode) {
            blurCurrentFocus();
            this.currentFocusGamepadInteractableView = null;
            if (containerWithFocusedChildren != null) {
                containerWithFocusedChildren.sendOnBlur();
                containerWithFocusedChildren = null;
            }
        } else {
            this.takeFocus(currentFocusContainer);
        }
    }

    public boolean getInTouchMode() {
        return this.inTouchMode;
    }

    public void setEnableControllerNavigation(boolean enableControllerNavigation) {
        this.enableControllerNavigation = enableControllerNavigation;
    }

    /**
     * Navigates to the next focus element in a given direction.
     * @param currentFocusView The currently focused view, or null.
     * @param direction The direction to move focus in.
     */
    public void navigate(GamepadInteractable currentFocusView, FocusDirection direction) {
        // The default repositions the enclosing scroll view around the newly focused view.
        navigate(currentFocusView, direction, true);
    }
    /**
     * Searches in order: with no origin, or an origin outside any container, the current container
     * from no origin. Otherwise the origin's own container, then scrolling outward through
     * scrollable ancestors. Next, the current container if it differs from the origin's container,
     * and finally the combined children of the related containers. The first step that finds a
     * view or scrolls ends the call.
     */
    public void navigate(GamepadInteractable currentFocusView, FocusDirection direction, boolean positionView) {
        if(this.currentFocusContainer == null) {
            return;
        }
        ArrayList<GamepadInteractable> focusableChildrenInThisContainer =
        this.currentFocusContainer.getFocusableChildren();
        // The nearest FocusContainer ancestor, which may be a nested one different from
        // currentFocusContainer.
        FocusContainer currentFocusViewContainer = getFocusContainerFromChild(currentFocusView);
        if (currentFocusView == null || currentFocusViewContainer == null) {
            GamepadInteractable nextFocusView =
            FocusFinder.search(null, direction, focusableChildrenInThisContainer);
            if (nextFocusView != null) {
                blurCurrentFocus();
                focusView(nextFocusView, positionView);
            }
            return;
        }
        // Update state and GUI with new Focus view

        // First try to find the next focus view in this focus container
        boolean searchSiblingsFailed = this.currentFocusContainer != currentFocusViewContainer;
        GamepadInteractable nextFocusView =
                FocusFinder.search(
                        currentFocusView,
                        direction,
                        currentFocusViewContainer.getFocusableChildren()
                );
        if (nextFocusView != null) {
            blurCurrentFocus();
            focusView(nextFocusView, positionView);
        } else {
            // Scrolling is tried before leaving the container, from the innermost scrollable
            // outward; any successful scroll ends navigation.
            GamepadScrollable currentScrollable = getParentGamepadScrollable(currentFocusView);
            while (currentScrollable != null) {
                if (attemptToScroll(currentScrollable, direction)) {
                    return;
                }
                currentScrollable = getParentGamepadScrollable(currentScrollable);
            }
            if (searchSiblingsFailed) {
                nextFocusView =
                    FocusFinder.search(
                        currentFocusView,
                        direction,
                        this.currentFocusContainer.getFocusableChildren()
                );
                if (nextFocusView != null) {
                    // Blurs the related container only if it was not the current one, because
                    // focus is moving back into the current container.
                    if (containerWithFocusedChildren != null
                            && containerWithFocusedChildren != this.currentFocusContainer) {
                        containerWithFocusedChildren.sendOnBlur();
                        containerWithFocusedChildren = null;
                    }
                    blurCurrentFocus();
                    focusView(nextFocusView, positionView);
                    return;
                }
            }
            // A container without related names ends the search with focus unchanged.
            ArrayList<String> relatedContainers = this.currentFocusContainer.getRelated();
            if (relatedContainers != null) {
                ArrayList<GamepadInteractable> focusableChildrenFromRelatedContainer =
                    new ArrayList<>();
                for (String name : relatedContainers) {
                    // Names with no registered container are skipped.
                    FocusContainer relatedContainer = focusContainerMap.get(name);
                    if (relatedContainer != null) {
                        focusableChildrenFromRelatedContainer.addAll(
                            relatedContainer.getFocusableChildren()
                        );
                    }
                }
                nextFocusView = FocusFinder.search(
                        currentFocusView,
                        direction,
                        focusableChildrenFromRelatedContainer
                );
                if (nextFocusView != null) {
                    // Blurs the related container that held focus, then records the container
                    // that now holds focus so it can be sent onBlur when focus later leaves it.
                    if (containerWithFocusedChildren != null) {
                        containerWithFocusedChildren.sendOnBlur();
                    }
                    containerWithFocusedChildren = getFocusContainerFromChild(nextFocusView);
                    if (containerWithFocusedChildren != null) {
                        containerWithFocusedChildren.sendOnFocus();
                    }
                    blurCurrentFocus();
                    focusView(nextFocusView, positionView);
                }
            }
        }
    }

    private void handleJoystickMovement(FocusDirection direction) {
        if (currentJoystickMovement == null || direction != currentJoystickMovement) {
            joystickTimer.cancel();
            currentJoystickMovement = direction;
            joystickTimer = new Timer();
            joystickTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            navigate(currentFocusGamepadInteractableView, direction);
                        });
                    }
                }, 0, 200
            );
        }
    }

    /**
     * Does not blur the previous view, so every caller calls blurCurrentFocus first. The view is
     * remembered as its container's last focused view, which takeFocus restores.
     */
    private void focusView(GamepadInteractable view, boolean positionView) {
        view.focusView();
        currentFocusGamepadInteractableView = view;
        FocusContainer focusContainer = getFocusContainerFromChild(view);
        if (focusContainer != null) {
            focusContainer.setLastFocusedView(view);
        }
        if (positionView) {
            positionFocusedView();
        }
    }

    /**
     * Converts pixels to dp by dividing by density, compares in dp, and scrolls back in pixels.
     * For example, at density 2, a 200 px view at 1800 px spans 900 to 1000 dp. On a 1920 px (960
     * dp) screen it overflows by 40 dp and scrolls 80 px down. A view at -100 px has a top of -50
     * dp and scrolls -100 px. A view taller than the screen is not scrolled.
     */
    private void positionFocusedView() {
        ReactScrollView scrollViewParent = getScrollViewParent(currentFocusGamepadInteractableView);
        if (scrollViewParent != null) {
            float density = Resources.getSystem().getDisplayMetrics().density;
            int[] viewPosition = new int[2];
            currentFocusGamepadInteractableView.getLocationOnScreen(viewPosition);
            int viewTop = Math.round(viewPosition[1] / density);
            int viewHeight = Math.round(currentFocusGamepadInteractableView.getHeight() / density);
            int viewBottom = viewTop + viewHeight;
            int screenHeight =
                    (int)(Resources.getSystem().getDisplayMetrics().heightPixels / density);
            if (viewHeight < screenHeight) {
                // The scroll is posted to the main looper, so it runs after the current input has
                // been handled.
                Handler handler = new Handler(Looper.getMainLooper());
                if (viewBottom > screenHeight) {
                    int scrollHeight = (int) ((viewBottom - screenHeight) * density);

                    handler.post(() -> scrollViewParent.smoothScrollBy(0, scrollHeight));
                } else if (viewTop < 0) {
                    handler.post(() -> scrollViewParent.smoothScrollBy(0, (int) (viewTop * density)));
                }
            }
        }
    }

    /**
     * The first descendant that is a horizontal or vertical scroll view decides the result. A
     * horizontal view handles only Left and Right, and a vertical view only Up and Down. Any other
     * direction continues to the next view in the list. Left and Up map to onLeftTrigger, and
     * Right and Down map to onRightTrigger.
     */
    private boolean attemptToScroll(GamepadScrollable scrollable, FocusDirection direction) {
        if (scrollable == null) {
            return false;
        }
        final ArrayList<View> scrollViews = getAllChildren(scrollable);
        for (View scrollView : scrollViews) {
            if (scrollView instanceof ReactHorizontalScrollView) {
                ReactHorizontalScrollView horizontalScrollView = (ReactHorizontalScrollView)scrollView;
                // Content size comes from the first child. For example, a width of 1000 plus
                // scrollX 600 reaches content 1600, so it counts as the end edge and scrolling
                // Right returns false.
                int maxScroll = horizontalScrollView.getChildAt(0).getWidth();
                if (direction == FocusDirection.Right &&
                    horizontalScrollView.getWidth() + horizontalScrollView.getScrollX() >= maxScroll) {
                    return false;
                } else if (direction == FocusDirection.Left &&
                        horizontalScrollView.getScrollX() <= 0) {
                    return false;
                }
                if (direction == FocusDirection.Left) {
                    scrollable.onLeftTrigger();
                    focusAfterScroll(direction);
                    return true;
                } else if (direction == FocusDirection.Right) {
                    scrollable.onRightTrigger();
                    focusAfterScroll(direction);
                    return true;
                }
            } else if (scrollView instanceof ReactScrollView) {
                ReactScrollView verticalScrollView = (ReactScrollView)scrollView;
                int maxScroll = verticalScrollView.getChildAt(0).getHeight();
                // At the bottom edge, or at scrollY 0 going Up, this returns false so navigate can
                // try an outer scrollable or another container.
                if (direction == FocusDirection.Down &&
                    verticalScrollView.getHeight() + verticalScrollView.getScrollY() >= maxScroll) {
                    return false;
                } else if (direction == FocusDirection.Up &&
                    verticalScrollView.getScrollY() <= 0) {
                    return false;

                }
                if (direction == FocusDirection.Up) {
                    scrollable.onLeftTrigger();
                    focusAfterScroll(direction);
                    return true;
                } else if (direction == FocusDirection.Down) {
                    scrollable.onRightTrigger();
                    focusAfterScroll(direction);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After 500 ms, keeps the focused view if there is none or it is still inside the screen
     * rectangle in dp. Otherwise it searches the current container from that view in the same
     * direction and focuses the result without repositioning. Rescheduling cancels a check that is
     * still pending, so only the last scroll is followed.
     */
    private void focusAfterScroll(FocusDirection direction) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int screenHeight =
            (int)(Resources.getSystem().getDisplayMetrics().heightPixels / density);
        int screenWidth =
            (int)(Resources.getSystem().getDisplayMetrics().widthPixels / density);
        final Rect screenCoordinates = new Rect(0, 0, screenWidth, screenHeight);
        scrollTimer.cancel();
        scrollTimer = new Timer();
        scrollTimer.schedule(
            new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // With no focused view, as after a touch, there is nothing to move on from.
                        if (currentFocusGamepadInteractableView == null
                            || FocusFinder.isViewOnScreen(currentFocusGamepadInteractableView,
                            screenCoordinates)) {
                            return;
                        }
                        ArrayList<GamepadInteractable> focusableChildrenInThisContainer =
                            currentFocusContainer.getFocusableChildren();
                        // A null child list means there is nothing to move to, so focus stays
                        // off-screen.
                        if (focusableChildrenInThisContainer == null) {
                            return;
                        }
                        final GamepadInteractable nextFocusView = FocusFinder.search(
                            currentFocusGamepadInteractableView, direction,
                            focusableChildrenInThisContainer
                        );
                        if (nextFocusView != null) {
                            blurCurrentFocus();
                            focusView(nextFocusView, false);
                        }
                    });
                }
            }, 500
        );
    }

    private void blurCurrentFocus() {
        if (currentFocusGamepadInteractableView != null) {
            currentFocusGamepadInteractableView.blurView();
        }
        currentGamepadScrollable = null;
    }

    /**
     * Finds the nearest ReactScrollView ancestor of the view, not counting the view itself, or
     * returns null.
     */
    private ReactScrollView getScrollViewParent(GamepadInteractable view) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof ReactScrollView) {
                return ((ReactScrollView)parent);
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Starts above the view, so the view itself is never returned, and gives the innermost
     * scrollable.
     */
    private GamepadScrollable getParentGamepadScrollable(GamepadInteractable view) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof GamepadScrollable) {
                return ((GamepadScrollable)parent);
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Starting from a scrollable gives the next outer one, which is how navigate walks outward
     * through nested scrollables.
     */
    private GamepadScrollable getParentGamepadScrollable(GamepadScrollable view) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof GamepadScrollable) {
                return ((GamepadScrollable)parent);
            }
            parent = parent.getParent();
        }
        return null;
    }


    /**
     * A non-group returns a list holding only itself. A group with children adds itself once
     * before their subtrees, and a group with no children yields an empty list.
     */
    private ArrayList<View> getAllChildren(final View v) {
        if (!(v instanceof ViewGroup)) {
            final ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }
        final ArrayList<View> result = new ArrayList<View>();
        final ViewGroup viewGroup = (ViewGroup) v;
        if (viewGroup.getChildCount() > 0) {
            result.add(v);
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            result.addAll(getAllChildren(child));
        }
        return result;
    }

    /**
     * Only ancestors are checked, so the view is never its own container, and a view with no
     * container ancestor gives null.
     */
    private FocusContainer getFocusContainerFromChild(View view) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof FocusContainer) {
                return ((FocusContainer)parent);
            }
            parent = parent.getParent();
        }
        return null;
    }
}
