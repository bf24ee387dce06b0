/*
 * Reads controller mappings from a YAML asset into a static tree of mapping groups and translates
 * input codes for a given input device. Each lookup walks the groups in list order and takes the
 * first controller whose vendor and product IDs match the device and whose API range holds the
 * running SDK level. It then reads that group's button or analog map, or an inverse of it that is
 * built on first use. loadControllerMappings must run before any lookup, since all four read the
 * static field it fills.
 */
package com.microsoft.react.gamepadnavigation;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamepadInput {
  /**
   * Button codes run from 0 to 15, and the axis codes below start at 17.
   */
  public static final int DIRECTIONAL_PAD_UP = 0;
  public static final int DIRECTIONAL_PAD_DOWN = 1;
  public static final int DIRECTIONAL_PAD_LEFT = 2;
  public static final int DIRECTIONAL_PAD_RIGHT = 3;
  public static final int START = 4;
  public static final int BACK = 5;
  public static final int LEFT_STICK_BUTTON = 6;
  public static final int RIGHT_STICK_BUTTON = 7;
  public static final int LEFT_SHOULDER = 8;
  public static final int RIGHT_SHOULDER = 9;
  public static final int GUIDE = 10;
  public static final int MISC = 11;
  public static final int A = 12;
  public static final int B = 13;
  public static final int X = 14;
  public static final int Y = 15;
  public static final int LEFT_STICK_X = 17;
  public static final int LEFT_STICK_Y = 18;
  public static final int RIGHT_STICK_X = 19;
  public static final int RIGHT_STICK_Y = 20;
  public static final int DIRECTIONAL_PAD_X = 21;
  public static final int DIRECTIONAL_PAD_Y = 22;
  public static final int LEFT_TRIGGER = 23;
  public static final int RIGHT_TRIGGER = 24;

  /**
   * Filled by loadControllerMappings and read by every lookup; it keeps its previous value if
   * loading throws an IOException.
   */
  private static ControllerMappings controllerMappings;

  // Loads in controller mappings from the YAML asset bundled with the activity.
  public static void loadControllerMappings(Activity activity) {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(
       new InputStreamReader(activity.getAssets().open("ControllerMappings.yaml"), "UTF-8"));
      StringBuilder fileString = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        // Each line is prefixed with a newline, so the text starts with a blank line that the YAML
        // parser skips.
        fileString.append("\n" + line);
      }
      ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
      // Jackson binds the YAML onto the bean classes below through their @JsonProperty fields; the
      // inverted maps and decoded IDs are not bound and start as null and zero.
      controllerMappings = mapper.readValue(fileString.toString(), ControllerMappings.class);
    } catch (IOException ex) {
      Log.e("Controller Mappings", ex.toString());
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {
          Log.e("Controller Mappings", ex.toString());
        }
      }
    }
  }

  /**
   * Returns the mapped value from the first matching controller's group, 0 when that group has no
   * entry for input, and -1 when no controller matches the device. Only the first match counts, so
   * an earlier group shadows later groups that list the same IDs.
   */
  public static int getButtonMapping(InputDevice device, int input) {
    for (MappingGroup mappingGroup : controllerMappings.mappingGroups) {
      for (Controller controller : mappingGroup.controllers) {
        if (controller.getVendorId() == device.getVendorId()
         && controller.getProductId() == device.getProductId()
         && (controller.minApiLevel == 0 || Build.VERSION.SDK_INT >= controller.minApiLevel)
         && (controller.maxApiLevel == 0 || Build.VERSION.SDK_INT < controller.maxApiLevel)) {
          Integer value = mappingGroup.buttonMappings.get(input);
          return value == null ? 0 : value;
        }
      }
    }
    return -1;
  }

  /**
   * Same search as getButtonMapping, but looks input up among the values of buttonMappings and
   * returns the key it came from.
   */
  public static int getInverseButtonMapping(InputDevice device, int input) {
    for (MappingGroup mappingGroup : controllerMappings.mappingGroups) {
      for (Controller controller : mappingGroup.controllers) {
        if (controller.getVendorId() == device.getVendorId()
         && controller.getProductId() == device.getProductId()
         && (controller.minApiLevel == 0 || Build.VERSION.SDK_INT >= controller.minApiLevel)
         && (controller.maxApiLevel == 0 || Build.VERSION.SDK_INT < controller.maxApiLevel)) {
          Integer value = mappingGroup.getInvertedButtonMappings().get(input);
          return value == null ? 0 : value;
        }
      }
    }
    return -1;
  }

  /**
   * Same search and return codes as getButtonMapping, over analogMappings.
   */
  public static int getAnalogMapping(InputDevice device, int input) {
    for (MappingGroup mappingGroup : controllerMappings.mappingGroups) {
      for (Controller controller : mappingGroup.controllers) {
        if (controller.getVendorId() == device.getVendorId()
         && controller.getProductId() == device.getProductId()
         && (controller.minApiLevel == 0 || Build.VERSION.SDK_INT >= controller.minApiLevel)
         && (controller.maxApiLevel == 0 || Build.VERSION.SDK_INT < controller.maxApiLevel)) {
          Integer value = mappingGroup.analogMappings.get(input);
          return value == null ? 0 : value;
        }
      }
    }
    return -1;
  }

  /**
   * Reverse lookup over analogMappings, with the same 0 and -1 results.
   */
  public static int getInverseAnalogMapping(InputDevice device, int input) {
    for (MappingGroup mappingGroup : controllerMappings.mappingGroups) {
      for (Controller controller : mappingGroup.controllers) {
        if (controller.getVendorId() == device.getVendorId()
         && controller.getProductId() == device.getProductId()
         && (controller.minApiLevel == 0 || Build.VERSION.SDK_INT >= controller.minApiLevel)
         && (controller.maxApiLevel == 0 || Build.VERSION.SDK_INT < controller.maxApiLevel)) {
          Integer value = mappingGroup.getInvertedAnalogMappings().get(input);
          return value == null ? 0 : value;
        }
      }
    }
    return -1;
  }

  // Bean definitions
  public static class ControllerMappings {
      @JsonProperty
      private List<MappingGroup> mappingGroups;
  }

  public static class MappingGroup {
      @JsonProperty
      private List<Controller> controllers;
      @JsonProperty
      private Map<Integer, Integer> buttonMappings;
      @JsonProperty
      private Map<Integer, Integer> analogMappings;
      private Map<Integer, Integer> invertedButtonMappings;
      private Map<Integer, Integer> invertedAnalogMappings;

      /**
       * Builds the inverse on first use and caches it; if two keys share a value, only the key
       * visited last survives.
       */
      private Map<Integer, Integer> getInvertedButtonMappings() {
          if (invertedButtonMappings == null) {
            invertedButtonMappings = new HashMap<>();
            for (Map.Entry<Integer, Integer> entry : buttonMappings.entrySet()) {
              invertedButtonMappings.put(entry.getValue(), entry.getKey());
            }
          }
          return invertedButtonMappings;
      }

      private Map<Integer, Integer> getInvertedAnalogMappings() {
          if (invertedAnalogMappings == null) {
            invertedAnalogMappings = new HashMap<>();
            for (Map.Entry<Integer, Integer> entry : analogMappings.entrySet()) {
              invertedAnalogMappings.put(entry.getValue(), entry.getKey());
            }
          }
          return invertedAnalogMappings;
      }
  }

  public static class Controller {
      @JsonProperty
      private String vendorId;
      @JsonProperty
      private String productId;
      @JsonProperty
      private int minApiLevel;
      @JsonProperty
      private int maxApiLevel;
      private int decodedVendorId;
      private int decodedProductId;

      /**
       * Integer.decode accepts decimal, 0x or # hex, and leading-zero octal, so "0x10" gives 16;
       * the result is cached, with 0 meaning not yet decoded.
       */
      private int getVendorId() {
          if (decodedVendorId == 0) {
            decodedVendorId = Integer.decode(vendorId);
          }
          return decodedVendorId;
      }

      /**
       * Decoded and cached the same way as the vendor ID.
       */
      private int getProductId() {
          if (decodedProductId == 0) {
            decodedProductId = Integer.decode(productId);
          }
          return decodedProductId;
      }
  }
}
