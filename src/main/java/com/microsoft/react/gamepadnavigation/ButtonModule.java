/*
 * Relays gamepad bumper presses from native code to JavaScript through a local broadcast. The
 * static emitEventWithName needs only an Activity: it sends an intent carrying the event name. The
 * receiver that each module instance registers in its constructor turns that intent into a
 * JavaScript device event with the same name. The two sides share only the intent action string
 * and the "eventName" extra key, so broadcasts sent before the module is constructed reach no
 * receiver.
 */
package com.microsoft.react.gamepadnavigation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Gamepad Button Event Module
 */
public class ButtonModule extends ReactContextBaseJavaModule {
    private static final String NAME = "GPNButton";
    private static final String INTENT_NAME = "GPNButtonEvent";
    public static final String LEFT_BUMPER_EVENT = "leftBumper";
    public static final String RIGHT_BUMPER_EVENT = "rightBumper";
    private ReactApplicationContext reactContext;
    private LocalBroadcastReceiver localBroadcastReceiver;

    public ButtonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.localBroadcastReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(
            this.localBroadcastReceiver,
            new IntentFilter(INTENT_NAME)
        );
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Unregisters this instance's receiver when its React instance is torn down, as on a reload,
     * so only the live module's receiver emits.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(this.localBroadcastReceiver);
    }

    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The event is emitted with a null payload, so JavaScript learns only the name, such
            // as LEFT_BUMPER_EVENT or RIGHT_BUMPER_EVENT.
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(intent.getStringExtra("eventName"), null);
        }
    }

    public static void emitEventWithName(Activity activity, String eventName) {
        Intent intent = new Intent(INTENT_NAME);
        // This extra key must match the one read in onReceive, or JavaScript receives a null event
        // name.
        intent.putExtra("eventName", eventName);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
