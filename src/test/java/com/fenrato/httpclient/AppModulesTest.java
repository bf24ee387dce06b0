/*
 * Checks two things that AppHost.start sets up under Robolectric: the constants that the "Build"
 * native module reports, and the button and axis mappings that GamepadInput reads for the two
 * controllers AppHost registers. Each test starts its own activity, and start resets the
 * FocusManager and LocalBroadcastManager singletons first.
 */
package com.fenrato.httpclient;

import static org.junit.Assert.assertEquals;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.facebook.react.bridge.BaseJavaModule;
import com.microsoft.react.gamepadnavigation.GamepadInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
  @Test
  public void buildModuleGivesItsConstants() {
    MainActivity activity = AppHost.start();
    Map<String, Object> expected = new HashMap<>();
    // assertEquals compares whole maps, so any extra or missing key in the module's constants
    // fails the test.
    expected.put("BETA", true);
    expected.put("SAMSUNG", false);
    expected.put("INTERNALBETA", false);
    expected.put("DEV", false);
    assertEquals(expected, ((BaseJavaModule) activity.getNativeModule("Build")).getConstants());
  }

  @Test
  public void controllerMappingsComeFromTheAsset() {
    AppHost.start();
    InputDevice controller = InputDevice.getDevice(AppHost.CONTROLLER);
    assertEquals(GamepadInput.A, GamepadInput.getButtonMapping(controller, KeyEvent.KEYCODE_BUTTON_A));
    // On the known controller, BACK gives 0, while the lookups on the unknown device below give
    // -1.
    assertEquals(0, GamepadInput.getButtonMapping(controller, KeyEvent.KEYCODE_BACK));
    assertEquals(KeyEvent.KEYCODE_BUTTON_L1, GamepadInput.getInverseButtonMapping(controller, GamepadInput.LEFT_SHOULDER));
    assertEquals(GamepadInput.RIGHT_TRIGGER, GamepadInput.getAnalogMapping(controller, MotionEvent.AXIS_RTRIGGER));
    assertEquals(MotionEvent.AXIS_LTRIGGER, GamepadInput.getInverseAnalogMapping(controller, GamepadInput.LEFT_TRIGGER));
    InputDevice unknown = InputDevice.getDevice(AppHost.UNKNOWN_CONTROLLER);
    // Vendor 0x1234 matches no group, so both the forward and the inverse lookups return -1.
    assertEquals(-1, GamepadInput.getButtonMapping(unknown, KeyEvent.KEYCODE_BUTTON_A));
    assertEquals(-1, GamepadInput.getInverseAnalogMapping(unknown, GamepadInput.LEFT_TRIGGER));
  }
}
