/*
 * Supplies the React Native host with Bravovia's native modules.
 */
package io.bravovia.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/** What the React Native host calls to get Bravovia's modules. */
public class BravoviaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds a fresh pair of modules for each React context, in this fixed order.
        return Arrays.asList(new BravoviaModule(reactContext), new ConsentManagerModule(reactContext));
    }
}
