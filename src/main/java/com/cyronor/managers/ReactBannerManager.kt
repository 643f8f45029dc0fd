/*
 * Exposes SASBannerView to React Native as "SASBannerView". Each created view gets its own
 * listener. Setting the placement prop builds an ad placement and starts a load. The listener
 * turns each SDK banner callback into an event sent through prepareEvent, tagged with the view's
 * nativeID so JS can tell which banner fired.
 */
package com.cyronor.managers

import android.util.Log
import com.facebook.react.R
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.cyronor.utils.EventTypes
import com.cyronor.utils.prepareEvent
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.ui.SASBannerView
import java.util.UUID

class ReactBannerManager : SimpleViewManager<SASBannerView>() {

  override fun getName(): String {
    return REACT_CLASS
  }

  override fun createViewInstance(reactContext: ThemedReactContext): SASBannerView {

    val view = SASBannerView(reactContext)
    // A fresh random key is made for each view and handed to that view's listener along with the
    // context.
    val uuid = UUID.randomUUID().toString()
    // The listener is attached when the view is created, before React sets any prop, so it is
    // already present when placement triggers the first load.
    view.bannerListener = CustomBannerListener(reactContext, uuid)
    return view
  }

  @ReactProp(name = "placement")
  fun placement(view: SASBannerView, readableMap: ReadableMap) {
    // The map is read for integer siteId, pageId and formatId and a string target. Each new
    // placement value calls loadAd again on the same view, so changing any field in JS reloads the
    // banner.
    val placement = SASAdPlacement(
      readableMap.getInt("siteId"),
      readableMap.getInt("pageId"),
      readableMap.getInt("formatId"),
      readableMap.getString("target"));
    Log.d("placement", "site :${placement.siteId}\npageId : ${placement.pageId}\nformatId : ${placement.formatId}")

    view.loadAd(placement)
  }

  /**
   * Each banner view has its own instance, which keeps the React context used for emitting events
   * and the key created for that view.
   */
  class CustomBannerListener(private val reactContext: ReactContext, private val uuid: String) : SASBannerView.BannerListener {
    override fun onBannerAdLoaded(banner: SASBannerView, adElement: SASAdElement) {
      // Called when the banner has successfully loaded an ad
      Log.i("RCTSAS","Banner loading completed")
      // The payload is the raw tag React Native stores for the nativeID prop, not a map, so it is
      // null when JS gave no nativeID.
      prepareEvent(reactContext, EventTypes.BANNER_AD_LOADED.event,banner.getTag(R.id.view_tag_native_id))
    }

    override fun onBannerAdFailedToLoad(banner: SASBannerView, e: Exception) {
      // Called when the banner has failed to load an ad
      Log.i("RCTSAS","Banner loading failed: $e")

      // Unlike the other callbacks, failure sends a map so the error message travels with the
      // nativeID. The cast to String? turns a missing tag into null.
      val event: WritableMap = WritableNativeMap()
      event.putString("error", e.message)
      event.putString("nativeID", banner.getTag(R.id.view_tag_native_id) as String?)
      prepareEvent(reactContext, EventTypes.BANNER_AD_FAILED_TO_LOAD.event, event)

    }

    override fun onBannerAdClicked(banner: SASBannerView) {
      // Called when the banner has been clicked
      Log.i("RCTSAS","Banner was clicked")
      prepareEvent(reactContext, EventTypes.BANNER_AD_CLICKED.event,banner.getTag(R.id.view_tag_native_id))
    }

    override fun onBannerAdExpanded(banner: SASBannerView) {
      // Called when the banner has expanded
      Log.i("RCTSAS","Banner was expanded")
      prepareEvent(reactContext, EventTypes.BANNER_AD_EXPANDED.event,banner.getTag(R.id.view_tag_native_id))
    }

    override fun onBannerAdCollapsed(banner: SASBannerView) {
      // Called when the banner has collapsed
      Log.i("RCTSAS","Banner was collapsed")
      prepareEvent(reactContext, EventTypes.BANNER_AD_COLLAPSED.event,banner.getTag(R.id.view_tag_native_id))
    }

    override fun onBannerAdClosed(banner: SASBannerView) {
      // Called when the banner has been closed
      Log.i("RCTSAS","Banner was closed")
      prepareEvent(reactContext, EventTypes.BANNER_AD_CLOSED.event,banner.getTag(R.id.view_tag_native_id))
    }

    override fun onBannerAdResized(banner: SASBannerView) {
      // Called when the banner has been resized
      Log.i("RCTSAS","Banner was resized")
      prepareEvent(reactContext, EventTypes.BANNER_AD_RESIZED.event,banner.getTag(R.id.view_tag_native_id))
    }

    override fun onBannerAdVideoEvent(banner: SASBannerView, event: Int) {
      // Called when a video event is triggered
      Log.i("RCTSAS","Video event $event was triggered on banner")
      // The integer video event code is only logged. JS receives just the nativeID.
      prepareEvent(reactContext, EventTypes.BANNER_AD_VIDEO_EVENT.event,banner.getTag(R.id.view_tag_native_id))
    }
  }

  companion object {
    private const val REACT_CLASS = "SASBannerView"
  }
}
