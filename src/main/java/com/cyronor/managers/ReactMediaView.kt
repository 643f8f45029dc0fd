/*
 * Wraps a SASNativeAdMediaView in a FrameLayout that it fills, and listens to the media view's
 * banner callbacks. On every callback, including load, failure, resize, expand, collapse, close,
 * click and video event, the container measures and lays the media view out again at exactly its
 * own size. Setting nativeAdElement forwards the element to the media view, and clear() detaches
 * the listener and resets it.
 */
package com.cyronor.managers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASNativeAdElement
import com.smartadserver.android.library.ui.SASBannerView
import com.smartadserver.android.library.ui.SASNativeAdMediaView

class ReactMediaView : FrameLayout, SASBannerView.BannerListener {

  /**
   * Each container keeps its own media view, which clear() and the setter act on.
   */
  private lateinit var mediaView: SASNativeAdMediaView

  constructor(ctx: Context) : super(ctx) {
    // This is the only constructor and it calls init, so mediaView is set before clear(), reLayout
    // or the nativeAdElement setter can use it.
    init(ctx)
  }

  fun clear() {
    // The listener is detached first, so later banner callbacks no longer lay out this discarded
    // container.
    mediaView.bannerListener = null
    mediaView.reset()
  }

  private fun init(context: Context) {
    mediaView = SASNativeAdMediaView(context)
    mediaView.isEnforceAspectRatio = true
    val params = FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
    mediaView.layoutParams = params
    // Index 0 places the media view beneath any children added later.
    addView(mediaView, 0, params)
    mediaView.bannerListener = this
  }

  /**
   * Forces a measure and layout pass on the given view, sized exactly to this container.
   */
  private fun reLayout(view: View?) {
    if (view == null) return
    view.measure(
      MeasureSpec.makeMeasureSpec(
        measuredWidth,
        MeasureSpec.EXACTLY
      ),
      MeasureSpec.makeMeasureSpec(
        measuredHeight,
        MeasureSpec.EXACTLY
      )
    )
    view.layout(view.left, view.top, view.measuredWidth, view.measuredHeight)
  }

  override fun onBannerAdClicked(banner: SASBannerView) {
    reLayout(mediaView)
  }

  override fun onBannerAdLoaded(banner: SASBannerView, adElement: SASAdElement) {
    reLayout(mediaView)
  }

  override fun onBannerAdCollapsed(banner: SASBannerView) {
    reLayout(mediaView)
  }

  override fun onBannerAdClosed(banner: SASBannerView) {
    reLayout(mediaView)
  }

  override fun onBannerAdResized(banner: SASBannerView) {
    reLayout(mediaView)
  }

  override fun onBannerAdExpanded(banner: SASBannerView) {
    reLayout(mediaView)
  }

  override fun onBannerAdVideoEvent(banner: SASBannerView, event: Int) {
    reLayout(mediaView)
  }

  override fun onBannerAdFailedToLoad(banner: SASBannerView, e: Exception) {
    reLayout(mediaView)
  }

  /**
   * This keeps the element last passed to the media view. The setter forwards the value first and
   * then stores it.
   */
  var nativeAdElement: SASNativeAdElement? = null
    set(value) {
      mediaView.nativeAdElement = value
      field = value
    }
}
