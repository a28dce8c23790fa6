/*
 * Registers GrayView with React Native as a native container view named "GrayView", returning a
 * fresh GrayView for each instance that JavaScript renders.
 */
package com.valsarex.GrayView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class GrayViewManager extends ViewGroupManager<GrayView> {

 ReactApplicationContext reactContext;

 public GrayViewManager(ReactApplicationContext reactContext) {
   this.reactContext = reactContext;
 }

 @Override
 public String getName() {
   // JavaScript refers to this component by this exact string.
   return "GrayView";
 }

 @Override
 protected GrayView createViewInstance(ThemedReactContext reactContext) {
  return new GrayView(reactContext);
 }

}
