/*
 * Bridges the Bravovia consent API to React Native JavaScript as a native module. Queries and
 * requests resolve a Promise with the SDK's answer, setters forward values with the application
 * context, and consent changes are pushed to JavaScript as events through the device event
 * emitter.
 */
package io.bravovia.react;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.bravovia.Bravovia;

import kotlin.Unit;

public class ConsentManagerModule extends ReactContextBaseJavaModule {
    /**
     * Event name JavaScript subscribes to; its payload is a map with one boolean, granted.
     */
    public static final String EVENT_CHANGED = "onChanged";

    private final ReactApplicationContext reactContext;

    public ConsentManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;

        // Registered once per module instance, with no removal here; each consent change emits the
        // granted flag to JavaScript.
        Bravovia.Consent.addListener(data -> {
            WritableMap map = Arguments.createMap();

            map.putBoolean("granted", data.getGranted());

            sendEvent(EVENT_CHANGED, map);

            return Unit.INSTANCE;
        });
    }

    @Override
    public String getName() {
        return "MNTConsentManager";
    }

    @ReactMethod
    public void canCollectPersonalData(Promise promise) {
        promise.resolve(Bravovia.Consent.canCollectPersonalData(reactContext.getApplicationContext()));
    }

    @ReactMethod
    public void isGranted(Promise promise) {
        promise.resolve(Bravovia.Consent.isGranted(reactContext.getApplicationContext()));
    }

    @ReactMethod
    public void request(boolean force, Promise promise) {
        // The current activity is passed without a null check; the promise resolves with only the
        // granted flag of the returned consent data.
        Bravovia.Consent.request(getCurrentActivity(), force, consentData -> {
            promise.resolve(consentData.getGranted());

            return Unit.INSTANCE;
        });
    }

    @ReactMethod
    public void requestOnce(boolean force, Promise promise) {
        // Same shape as request, but goes through the SDK's requestOnce.
        Bravovia.Consent.requestOnce(getCurrentActivity(), force, consentData -> {
            promise.resolve(consentData.getGranted());

            return Unit.INSTANCE;
        });
    }

    @ReactMethod
    public void set(boolean granted) {
        Bravovia.Consent.set(reactContext.getApplicationContext(), granted);
    }

    @ReactMethod
    public void setIabString(String iabString) {
        Bravovia.Consent.setIabString(reactContext.getApplicationContext(), iabString);
    }

    private void sendEvent(String name, WritableMap params) {
        // Emits through the RCTDeviceEventEmitter JavaScript module, so listeners registered on
        // the JavaScript side receive the event by name.
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(name, params);
    }
}
