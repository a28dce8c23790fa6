/*
 * Registers the PushNotification native module with React Native, creating one instance per React
 * context. It adds no views, so its view-manager list is empty.
 */
package com.valsarex.pushNotification

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class PushNotificationPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = mutableListOf<NativeModule>()
        modules.add(PushNotificationModule(reactContext))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<in View, in ReactShadowNode<*>>> {
        return Collections.emptyList()
    }
}
