/*
 * Registers a React Native package that creates UserAgentModule on demand. The bridge reads module
 * metadata through getReactModuleInfoProvider, then asks getModule for an instance by name, so the
 * key in the info map and the case in the switch must name the same module.
 */
package com.valsarex.module;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.valsarex.userAgent.UserAgentModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactModule extends TurboReactPackage {

    @Nullable
    @Override
    public NativeModule getModule(@NonNull String name, @NonNull ReactApplicationContext reactContext) {
        // Any name other than UserAgentModule.NAME throws instead of returning null, so asking for
        // an unknown module fails loudly.
        switch (name) {
            case UserAgentModule.NAME:
                return new UserAgentModule(reactContext);
            default:
                throw new IllegalArgumentException("Could not found the module" + name);
        }
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return new ReactModuleInfoProvider() {
            @Override
            public Map<String, ReactModuleInfo> getReactModuleInfos() {
                // A fresh map is built on each call, holding one entry keyed by the same constant
                // the switch matches, with the class name taken from the class itself.
                Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
                moduleInfos.put(
                        UserAgentModule.NAME,
                        new ReactModuleInfo(
                                UserAgentModule.NAME,
                                UserAgentModule.class.getName(),
                                false,
                                false,
                                true,
                                false,
                                true));
                return moduleInfos;
            }
        };
    }

    @Override
    protected List<ModuleSpec> getViewManagers(@NonNull ReactApplicationContext reactContext) {
        // This package supplies no view managers.
        return new ArrayList<>();
    }
}
