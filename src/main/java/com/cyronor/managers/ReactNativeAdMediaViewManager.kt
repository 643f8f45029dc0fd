/*
 * Exposes ReactMediaView to React Native as "SASNativeAdMediaView". The nativeAdElementMedia prop
 * names a key in SmartDisplaySingleton, and the element stored under that key is pushed into the
 * view's media view.
 */
package com.cyronor.managers

import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.cyronor.utils.SmartDisplaySingleton

class ReactNativeAdMediaViewManager(private val context: ReactApplicationContext) : SimpleViewManager<View>() {

  companion object {
    private const val REACT_CLASS = "SASNativeAdMediaView"
  }

  override fun createViewInstance(reactContext: ThemedReactContext): View {
    return ReactMediaView(reactContext)
  }

  /**
   * A dropped view is cleared after the base cleanup runs. The cast holds because
   * createViewInstance only ever creates a ReactMediaView.
   */
  override fun onDropViewInstance(view: View) {
    super.onDropViewInstance(view)
    (view as ReactMediaView).clear()
  }

  @ReactProp(name = "nativeAdElementMedia")
  fun nativeAdElementMedia(view: ReactMediaView, uuid: String) {
    view.nativeAdElement = SmartDisplaySingleton.nativeAdElements[uuid]
  }

  override fun getName(): String {
    return REACT_CLASS
  }


}
