// Stand-in for React Native's Promise: the JS promise a native method settles.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    default void reject(String code, Throwable throwable) {
        reject(code, throwable == null ? null : throwable.getMessage());
    }

    default void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable);
    }
}
