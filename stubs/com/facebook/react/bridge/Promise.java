// Stand-in for React Native's Promise: the host settles the JavaScript promise with the value resolved.
package com.facebook.react.bridge;

/**
 * Only resolve; React Native's Promise also has reject methods.
 */
public interface Promise {
    void resolve(Object value);
}
