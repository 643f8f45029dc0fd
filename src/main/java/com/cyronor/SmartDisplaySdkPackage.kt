/*
 * Registers the bridge with React Native by creating one SmartDisplaySdkModule for each
 * application context, together with three view managers. Only the native ad media view manager
 * receives the context.
 */
package com.cyronor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.cyronor.managers.ReactAdChoicesViewManager
import com.cyronor.managers.ReactBannerManager
import com.cyronor.managers.ReactNativeAdMediaViewManager

class SmartDisplaySdkPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(SmartDisplaySdkModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(ReactBannerManager(), ReactAdChoicesViewManager(), ReactNativeAdMediaViewManager(reactContext))
  }
}
