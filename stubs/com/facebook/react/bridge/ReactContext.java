// Stand-in for React Native's ReactContext: the Android context the bridge hands to modules. With
// no JS engine here, calls into JS modules are recorded so the caller (a run, a test) can read them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<Pair<String, Object>> emittedEvents = new ArrayList<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** A JS module whose calls are recorded: an RCTDeviceEventEmitter emit is an event sent to JS. */
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                (proxy, method, args) -> {
                    if (method.getName().equals("emit") && args != null && args.length == 2) {
                        synchronized (emittedEvents) {
                            emittedEvents.add(Pair.create((String) args[0], args[1]));
                        }
                    }
                    return null;
                });
    }

    /** The events emitted to JS so far, in order: (event name, payload). */
    public List<Pair<String, Object>> getEmittedEvents() {
        synchronized (emittedEvents) {
            return new ArrayList<>(emittedEvents);
        }
    }
}
