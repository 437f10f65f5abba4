// Stand-in for React Native's NativeModule: a Java module JavaScript looks up by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
