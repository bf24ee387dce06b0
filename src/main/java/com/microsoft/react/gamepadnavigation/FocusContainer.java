/*
 * A React view group that marks a region of gamepad-focusable views. It holds a name, a list of
 * related container names and the last focused interactable, and it fires onFocus and onBlur
 * events to JavaScript for its own view id. getFocusableChildren walks the whole subtree below the
 * container and keeps only GamepadInteractable views. The result is an
 * ArrayList<GamepadInteractable>, the same form FocusFinder.search takes as its candidate set.
 */
package com.microsoft.react.gamepadnavigation;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.ArrayList;

public final class FocusContainer extends ReactViewGroup {

    private String name;
    private GamepadInteractable lastFocusedView;
    /**
     * Names of other containers, stored as plain strings by the "related" prop; the field stays
     * null until that prop is set.
     */
    private ArrayList<String> related;

    public FocusContainer(Context context) {
        super(context);
        // Default focus highlight must be disabled on API Levels which support it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.setDefaultFocusHighlightEnabled(false);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelated(ArrayList<String> related) {
        this.related = related;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<String> getRelated() {
        return this.related;
    }

    public void setLastFocusedView(GamepadInteractable view) {
        this.lastFocusedView = view;
    }

    /**
     * Returned as a plain View, so a caller that needs the GamepadInteractable type must cast it.
     */
    public View getLastFocusedView() {
        return this.lastFocusedView;
    }
    /**
     * Casts the context to ReactContext, so the view must be created with a React context; the
     * event targets this view's id and carries no payload.
     */
    public void sendOnFocus() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onFocus", null);
    }
    public void sendOnBlur() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onBlur", null);
    }

    /**
     * This method returns a list of Gamepad interactable elements that are children of this focus container.
     * It searches all levels below this focus container.
     *
     * @return A list of GamepadInteractables which are descendants of this focus container
     */
    public ArrayList<GamepadInteractable> getFocusableChildren() {
        ArrayList<GamepadInteractable> result = new ArrayList<>();
        ArrayList<View> focusContainerChildren = getAllChildren(this);

        for (View childView : focusContainerChildren) {
            if (childView instanceof GamepadInteractable) {
                result.add((GamepadInteractable) childView);
            }
        }

        return result;
    }

    /**
     * Depth-first walk: a view that is not a group yields a list holding only itself, and a group
     * with children yields itself once, then recurses into each child in index order, appending
     * that child's results.
     */
    private ArrayList<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<>();

        ViewGroup viewGroup = (ViewGroup) v;
        if (viewGroup.getChildCount() > 0) {
            result.add(v);
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            result.addAll(getAllChildren(child));
        }
        return result;
    }

}
