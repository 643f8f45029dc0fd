// Stand-in for the ad SDK's views and interstitial manager (the SDK is an ad service and is not served): they ask
// SASAdServer for their ads and report to their listeners.
package com.smartadserver.android.library.ui

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASAdServer
import com.smartadserver.android.library.model.SASAdStatus
import com.smartadserver.android.library.model.SASNativeAdElement

open class SASBannerView(context: Context) : FrameLayout(context) {
  interface BannerListener {
    fun onBannerAdLoaded(banner: SASBannerView, adElement: SASAdElement)
    fun onBannerAdFailedToLoad(banner: SASBannerView, e: Exception)
    fun onBannerAdClicked(banner: SASBannerView)
    fun onBannerAdExpanded(banner: SASBannerView)
    fun onBannerAdCollapsed(banner: SASBannerView)
    fun onBannerAdClosed(banner: SASBannerView)
    fun onBannerAdResized(banner: SASBannerView)
    fun onBannerAdVideoEvent(banner: SASBannerView, event: Int)
  }

  var bannerListener: BannerListener? = null
  protected var ad: SASAdElement? = null

  /** The served ad's width over its height; 0 while none is served. */
  val ratio get() = ad?.let { it.width.toDouble() / it.height } ?: 0.0

  /**
   * In this stub, loadAd only keeps the served ad and reports it, and the banner shows nothing,
   * unlike the SDK, which renders the ad in the view.
   */
  fun loadAd(placement: SASAdPlacement) = SASAdServer.request(placement, SASAdServer.ads,
    { ad = it; bannerListener?.onBannerAdLoaded(this, it) }, { bannerListener?.onBannerAdFailedToLoad(this, it) })
}

class SASNativeAdMediaView(context: Context) : SASBannerView(context) {
  var isEnforceAspectRatio = false

  /** Setting an element that has media serves that media and reports it loaded. */
  var nativeAdElement: SASNativeAdElement? = null
    set(value) {
      field = value
      ad = value?.mediaElement
      ad?.let { bannerListener?.onBannerAdLoaded(this, it) }
    }

  fun reset() {
    nativeAdElement = null
  }
}

class SASAdChoicesView(context: Context) : FrameLayout(context) {
  var nativeAdElement: SASNativeAdElement? = null
}

class SASInterstitialManager(activity: Activity, private val placement: SASAdPlacement) {
  interface InterstitialListener {
    fun onInterstitialAdLoaded(interstitialManager: SASInterstitialManager, adElement: SASAdElement)
    fun onInterstitialAdFailedToLoad(interstitialManager: SASInterstitialManager, e: Exception)
    fun onInterstitialAdShown(interstitialManager: SASInterstitialManager)
    fun onInterstitialAdFailedToShow(interstitialManager: SASInterstitialManager, e: Exception)
    fun onInterstitialAdDismissed(interstitialManager: SASInterstitialManager)
    fun onInterstitialAdClicked(interstitialManager: SASInterstitialManager)
    fun onInterstitialAdVideoEvent(interstitialManager: SASInterstitialManager, event: Int)
  }

  var interstitialListener: InterstitialListener? = null
  private var ad: SASAdElement? = null

  val adStatus get() = if (ad == null) SASAdStatus.NOT_AVAILABLE else SASAdStatus.READY

  fun loadAd() = SASAdServer.request(placement, SASAdServer.ads,
    { ad = it; interstitialListener?.onInterstitialAdLoaded(this, it) },
    { interstitialListener?.onInterstitialAdFailedToLoad(this, it) })

  /**
   * In this stub, show only calls the listener, and nothing is put on screen, unlike the SDK,
   * which displays the interstitial.
   */
  fun show() {
    if (adStatus == SASAdStatus.READY) interstitialListener?.onInterstitialAdShown(this)
    else interstitialListener?.onInterstitialAdFailedToShow(this, Exception("The ad is $adStatus"))
  }

  fun onDestroy() {
    interstitialListener = null
    ad = null
  }
}
