// Stand-in for React Native's WritableArray: a JS array built by native code.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
    void pushMap(ReadableMap value);

    ArrayList<Object> toArrayList();
}
