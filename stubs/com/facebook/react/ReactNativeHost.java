// Stand-in for React Native's ReactNativeHost. There is no JS engine here: the host creates the
// native modules and view managers of its packages once, and lets its caller (a run, a test) reach
// them by name or class, playing JS by calling their @ReactMethod methods.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext reactContext;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /** Creates the context and every package's modules and view managers on first use. */
    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                nativeModules.addAll(reactPackage.createNativeModules(reactContext));
                viewManagers.addAll(reactPackage.createViewManagers(reactContext));
            }
        }
        return reactContext;
    }

    public List<NativeModule> getNativeModules() {
        getReactApplicationContext();
        return Collections.unmodifiableList(nativeModules);
    }

    public List<ViewManager> getViewManagers() {
        getReactApplicationContext();
        return Collections.unmodifiableList(viewManagers);
    }

    /** The module JS knows under this name, or null. */
    public NativeModule getModule(String name) {
        for (NativeModule module : getNativeModules()) {
            if (name.equals(module.getName())) {
                return module;
            }
        }
        for (ViewManager manager : getViewManagers()) {
            if (name.equals(manager.getName())) {
                return manager;
            }
        }
        return null;
    }

    public <T extends NativeModule> T getModule(Class<T> type) {
        for (NativeModule module : getNativeModules()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        for (ViewManager manager : getViewManagers()) {
            if (type.isInstance(manager)) {
                return type.cast(manager);
            }
        }
        return null;
    }
}
