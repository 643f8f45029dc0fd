/*
 * Exposes the ad SDK's SASAdChoicesView to React Native as "SASAdChoicesView". JS sets the
 * nativeAdElementChoice prop to a key string, and the manager attaches the native ad element
 * stored under that key in SmartDisplaySingleton to the view.
 */
package com.cyronor.managers

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.cyronor.utils.SmartDisplaySingleton
import com.smartadserver.android.library.ui.SASAdChoicesView

class ReactAdChoicesViewManager : SimpleViewManager<SASAdChoicesView>() {
  override fun createViewInstance(reactContext: ThemedReactContext): SASAdChoicesView {
    return SASAdChoicesView(reactContext)
  }

  @ReactProp(name = "nativeAdElementChoice")
  fun nativeAdElementChoice(view: SASAdChoicesView, uuid: String) {
    view.nativeAdElement = SmartDisplaySingleton.nativeAdElements[uuid]
  }

  override fun getName(): String {
    return REACT_CLASS
  }

  companion object {
    private const val REACT_CLASS = "SASAdChoicesView"
  }
}
