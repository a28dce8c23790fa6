// Stand-in for React Native's ModuleSpec: a lazily created module or view manager.
package com.facebook.react.bridge;

import java.util.function.Supplier;

public class ModuleSpec {
    private final Supplier<? extends NativeModule> provider;

    public ModuleSpec(Supplier<? extends NativeModule> provider) {
        this.provider = provider;
    }

    public Supplier<? extends NativeModule> getProvider() {
        return provider;
    }
}
