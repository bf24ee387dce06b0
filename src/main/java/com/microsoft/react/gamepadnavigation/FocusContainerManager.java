/*
 * Registers FocusContainer as the native component "GPNFocusContainer". Setting the name prop
 * re-registers the container with the FocusManager singleton and passes along its previous name.
 * The related prop is stored as strings. The "focus" command hands focus to the container through
 * FocusManager.takeFocus. The bubbling event map lets JavaScript receive the onFocus and onBlur
 * events that the container emits.
 */
package com.microsoft.react.gamepadnavigation;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.Map;

/**
 * Focus Container View Manager
 */

public class FocusContainerManager extends ViewGroupManager<FocusContainer> {
    private static final String NAME = "GPNFocusContainer";

    private static final int COMMAND_FOCUS = 1;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FocusContainer createViewInstance(ThemedReactContext ctx) {
        return new FocusContainer(ctx);
    }

    @ReactProp(name = "name")
    public void setName(FocusContainer focusContainer, String name) {
        // The old name is captured before it is overwritten so it can be passed to
        // registerFocusContainer together with the updated container; on the first set it is null.
        String oldName = focusContainer.getName();
        focusContainer.setName(name);
        FocusManager.getInstance().registerFocusContainer(focusContainer, oldName);
    }

    @ReactProp(name = "related")
    public void setRelated(FocusContainer focusContainer, ReadableArray related) {
        // A cleared prop arrives as null and leaves the container without related names.
        if (related == null) {
            focusContainer.setRelated(null);
            return;
        }
        ArrayList<Object> array = related.toArrayList();
        ArrayList<String> names = new ArrayList<>();
        // Each entry is converted with toString, so entries that are not strings are kept in their
        // text form.
        for (Object str : array) {
            names.add(str.toString());
        }
        focusContainer.setRelated(names);
    }

    @Override
    public void receiveCommand(
            FocusContainer root,
            int commandId,
            ReadableArray args) {
        // Command ids come from getCommandsMap, which maps "focus" to COMMAND_FOCUS; any other id
        // throws IllegalArgumentException with this manager's name in the message.
        switch (commandId) {
            case COMMAND_FOCUS:
                FocusManager.getInstance().takeFocus(root);
                break;
            default:
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        this.getName()));
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.<String, Integer>builder()
                .put("focus", COMMAND_FOCUS)
                .build();
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put("onFocus",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onFocus")))
                .put("onBlur",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onBlur")))
                .build();
    }
}
