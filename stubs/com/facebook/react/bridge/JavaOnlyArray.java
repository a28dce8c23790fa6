// Stand-in for React Native's array implementation behind Arguments.createArray.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    /**
     * Only maps are held here, while React Native's JavaOnlyArray holds any value.
     */
    private final List<ReadableMap> values = new ArrayList<>();

    @Override public void pushMap(ReadableMap value) { values.add(value); }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> copy = new ArrayList<>();
        for (ReadableMap value : values) {
            copy.add(value.toHashMap());
        }
        return copy;
    }

    @Override public String toString() { return values.toString(); }
}
