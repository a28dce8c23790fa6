// Stand-in for React Native's ReactModuleInfo: what a TurboReactPackage says of each module. The
// host here creates every listed module the same way, so nothing of it is read.
package com.facebook.react.module.model;

public class ReactModuleInfo {
    public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
            boolean needsEagerInit, boolean hasConstants, boolean isCxxModule, boolean isTurboModule) {}
}
