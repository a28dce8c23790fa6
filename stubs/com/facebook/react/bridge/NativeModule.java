// Stand-in for React Native's NativeModule (React Native is not served on Maven Central).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    default void invalidate() {}
}
