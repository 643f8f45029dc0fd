// Stand-in for the ad SDK's model classes (the SDK is an ad service and is not served), with SASAdServer, which plays
// its ad server: an in-memory inventory keyed by placement that the host fills, as a campaign would be booked.
package com.smartadserver.android.library.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import com.smartadserver.android.library.util.SASConfiguration

class SASAdPlacement(siteId: Int, pageId: Int, formatId: Int, keywordTargeting: String?) {
  val siteId = siteId.toLong()
  val pageId = pageId.toLong()
  val formatId = formatId.toLong()
  internal val key get() = listOf(siteId, pageId, formatId)
}

enum class SASAdStatus { NOT_AVAILABLE, READY, EXPIRED }

/** An interstitial or banner ad, or a native ad's media. */
class SASAdElement(val width: Int, val height: Int, val clickUrl: String)

class SASNativeAdElement(
  val title: String?, val subtitle: String?, val body: String?, val calltoAction: String?,
  val icon: ImageElement?, val coverImage: ImageElement?, val sponsored: String?, val rating: Float,
  val likes: Long, val downloads: Long, val price: String?, val extraParameters: Map<String, Any>?,
  val mediaElement: SASAdElement?, val clickUrl: String,
) {
  class ImageElement(val url: String, val width: Int, val height: Int)

  /** The view opens the ad's click url when clicked. */
  fun registerView(view: View) = view.setOnClickListener {
    it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
  }

  fun unregisterView(view: View) {
    view.setOnClickListener(null)
    view.isClickable = false
  }
}

class SASNativeAdManager(context: Context, private val placement: SASAdPlacement) {
  interface NativeAdListener {
    fun onNativeAdLoaded(nativeAdElement: SASNativeAdElement)
    fun onNativeAdFailedToLoad(e: Exception)
  }

  private var listener: NativeAdListener? = null

  fun setNativeAdListener(listener: NativeAdListener?) {
    this.listener = listener
  }

  fun loadNativeAd() = SASAdServer.request(placement, SASAdServer.nativeAds,
    { listener?.onNativeAdLoaded(it) }, { listener?.onNativeAdFailedToLoad(it) })

  fun onDestroy() {
    listener = null
  }
}

object SASAdServer {
  val ads = mutableMapOf<List<Long>, SASAdElement>()
  val nativeAds = mutableMapOf<List<Long>, SASNativeAdElement>()

  fun book(placement: SASAdPlacement, ad: SASAdElement) {
    ads[placement.key] = ad
  }

  fun book(placement: SASAdPlacement, ad: SASNativeAdElement) {
    nativeAds[placement.key] = ad
  }

  /** Answers on the main looper once the caller has returned, as an answer from the network would. */
  fun <T : Any> request(placement: SASAdPlacement, inventory: Map<List<Long>, T>, loaded: (T) -> Unit, failed: (Exception) -> Unit) {
    Handler(Looper.getMainLooper()).post {
      val ad = inventory[placement.key]
      when {
        !SASConfiguration.getSharedInstance().isConfigured -> failed(IllegalStateException("The SDK is not configured"))
        ad == null -> failed(Exception("No ad booked for placement ${placement.key}"))
        else -> loaded(ad)
      }
    }
  }
}
