// Stand-in for React Native's WritableArray: a JS array built by native code.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
    int size();

    void pushString(String value);

    void pushMap(ReadableMap value);

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
