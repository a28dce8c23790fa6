// Stand-in for React Native's ReactModuleInfo: what a TurboReactPackage says of each module.
package com.facebook.react.module.model;

public class ReactModuleInfo {
    private final String name;
    private final String className;
    private final boolean isTurboModule;

    public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
            boolean needsEagerInit, boolean hasConstants, boolean isCxxModule, boolean isTurboModule) {
        this.name = name;
        this.className = className;
        this.isTurboModule = isTurboModule;
    }

    public String name() { return name; }

    public String className() { return className; }

    public boolean isTurboModule() { return isTurboModule; }
}
