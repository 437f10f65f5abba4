// Stand-in for React Native's ReactApplicationContext: the application context the host gives its modules,
// with the activity in front and the JavaScript modules Java may call.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    // The host calls this when an activity comes to the front.
    public void onHostResume(Activity activity) {
        // Unlike React Native, no lifecycle listeners are notified.
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    // One instance per JavaScript module type, made on first use.
    public synchronized <T> T getJSModule(Class<T> type) {
        // A reflectively built instance, not React Native's proxy into JavaScript.
        return type.cast(jsModules.computeIfAbsent(type, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no JavaScript module " + c.getName(), e);
            }
        }));
    }
}
