/*
 * Gives React Native the app's own native modules plus the single view manager for the grayscale
 * container. Each call builds new module instances, each bound to the given context.
 * MainApplication lists this package first among the host's packages, and JS then reaches each
 * module by the name that module reports.
 */
package com.valsarex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.valsarex.AkamaiBAP.RNAkamaibapModule;
import com.valsarex.GrayView.GrayViewManager;
import com.valsarex.OpenNative.OpenNativeModule;
import com.valsarex.RNModule.RNModule;
import com.valsarex.alipay.AlipayModule;
import com.valsarex.customIcon.CustomIconModule;
import com.valsarex.msplash.MSplashScreenModule;
import com.valsarex.screen.alipay.ScreenModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules and view managers.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new mutable list on every call; the order here is the order in which React Native
        // receives the modules.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNModule(reactContext));
        modules.add(new AlipayModule(reactContext));
        modules.add(new OpenNativeModule(reactContext));
        modules.add(new CustomIconModule(reactContext));
        modules.add(new MSplashScreenModule(reactContext));
        modules.add(new ScreenModule(reactContext));
        modules.add(new RNAkamaibapModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // singletonList holds exactly one element and cannot grow, so a second view manager needs
        // a different list.
        return Collections.<ViewManager>singletonList(new GrayViewManager(reactContext));
    }
}
