/*
 * Exposes the Bravovia SDK to React Native JavaScript as a native module, with each bridge method
 * forwarding to a static Bravovia call, usually with the application context. Methods that yield a
 * value take a Promise and resolve it with the SDK's answer, either at once or from a Kotlin
 * callback.
 */
package io.bravovia.react;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import io.bravovia.Bravovia;
import io.bravovia.networks.Network;

import kotlin.Unit;

public class BravoviaModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public BravoviaModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this name, so changing it breaks callers.
        return "MNTBravovia";
    }

    @ReactMethod
    public void disableNetwork(String networkName, boolean disabled) {
        // When Network.get returns null, the call is skipped without any error reaching
        // JavaScript.
        Network network = Network.get(networkName);

        if (network != null) {
            Bravovia.disableNetwork(reactContext.getApplicationContext(), network, disabled);
        }
    }

    @ReactMethod
    public void initialize(String key, boolean testMode, Promise promise) {
        // The lambda implements a Kotlin function type, so it must return Unit.INSTANCE; the
        // promise resolves only when the SDK calls it back.
        Bravovia.initialize(reactContext.getApplicationContext(), key, testMode, result -> {
            promise.resolve(result);

            return Unit.INSTANCE;
        });
    }

    @ReactMethod
    public void getFoundAdapters(Promise promise) {
        // The adapters are converted to a bridge array so JavaScript receives them as an array.
        promise.resolve(Arguments.makeNativeArray(Bravovia.getFoundAdapters()));
    }

    @ReactMethod
    public void isInitialized(Promise promise) {
        promise.resolve(Bravovia.isInitialized());
    }

    @ReactMethod
    public void isReady(Promise promise) {
        promise.resolve(Bravovia.isReady());
    }

    @ReactMethod
    public void isStarted(Promise promise) {
        promise.resolve(Bravovia.isStarted());
    }

    @ReactMethod
    public void start() {
        Bravovia.start(reactContext.getApplicationContext());
    }

    @ReactMethod
    public void startAdaptersActivity() {
        Activity activity = getCurrentActivity();

        // With no current activity there is nothing to start from, so the call does nothing.
        if (activity != null) {
            Bravovia.startAdaptersActivity(activity);
        }
    }

    @ReactMethod
    public void stop() {
        Bravovia.stop(reactContext.getApplicationContext());
    }

    @ReactMethod
    public void waitForInitialization(Promise promise) {
        // Needs no context; the promise waits until the SDK reports the initialization result.
        Bravovia.waitForInitialization(result -> {
            promise.resolve(result);

            return Unit.INSTANCE;
        });
    }
}
