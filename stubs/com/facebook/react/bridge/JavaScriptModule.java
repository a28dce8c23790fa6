// Stand-in for React Native's JavaScriptModule: a JS-side interface native code calls into.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
