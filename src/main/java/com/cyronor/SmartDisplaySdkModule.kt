/*
 * Bridges a JavaScript app to the Smart ad SDK. Each load method builds an SASAdPlacement from the
 * siteId, pageId, formatId and target keys of a map, creates an interstitial or native ad manager,
 * and stores it under a UUID string that JavaScript passes to later calls. Listener classes turn
 * SDK callbacks into events through prepareEvent, and each event carries that UUID. The native
 * listener also stores the loaded element in SmartDisplaySingleton.nativeAdElements, so
 * registerNativeAd can later attach it to a view. Calls are expected in the order configure, load,
 * then show or register, then hide or unregister, which drops the stored objects.
 */
package com.cyronor

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.UIManagerModule
import com.cyronor.utils.Conversions
import com.cyronor.utils.CustomAdElement
import com.cyronor.utils.EventTypes
import com.cyronor.utils.ImageElement
import com.cyronor.utils.SmartDisplaySingleton
import com.cyronor.utils.prepareEvent
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASAdStatus
import com.smartadserver.android.library.model.SASNativeAdElement
import com.smartadserver.android.library.model.SASNativeAdManager
import com.smartadserver.android.library.ui.SASBannerView
import com.smartadserver.android.library.ui.SASInterstitialManager
import com.smartadserver.android.library.util.SASConfiguration
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Exposed to JavaScript under the name returned by getName; the promise-based methods settle their
 * promise once, and registerNativeAd and unregisterNativeAd return nothing.
 */
class SmartDisplaySdkModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  // Written on the UI thread and read by showInterstitial on the bridge thread.
  private val interstitialManagers : MutableMap<String, SASInterstitialManager> = ConcurrentHashMap()

  companion object {
    // Keyed by the UUID the caller supplies to loadNativeAd; living in the companion object, it is
    // shared by every instance of this module.
    internal val nativeAdManagers : MutableMap<String, SASNativeAdManager> = mutableMapOf()
  }

  @ReactMethod
  fun configure(siteId: Int, promise: Promise) {
    SASConfiguration.getSharedInstance().configure(
      reactContext,
      siteId
    )
    // Resolves as soon as configure returns, with no result value.
    promise.resolve(null);
  }

  @ReactMethod
  fun loadInterstitial(readableMap: ReadableMap, promise: Promise) {
    val sasAdPlacement =
      SASAdPlacement(readableMap.getInt("siteId"), readableMap.getInt("pageId"), readableMap.getInt("formatId"), readableMap.getString("target"))
    // The placement is built on the calling thread, while the manager is created on the UI thread.
    UiThreadUtil.runOnUiThread {
      // A fresh UUID per call, so two loads of the same placement get separate managers and
      // separate event streams.
      val uuid = UUID.randomUUID().toString()

      // With no foreground activity the promise is rejected and nothing is stored.
      val activity = reactContext.currentActivity ?: return@runOnUiThread promise.reject("-1", "No current activity")
      val manager = SASInterstitialManager(
        activity,
        sasAdPlacement
      )
      // The listener is attached before loadAd, so load callbacks reach it and their events carry
      // this UUID.
      manager.interstitialListener =
        CustomInterstitialListener(reactContext, uuid)
      manager.loadAd()

      interstitialManagers[uuid] = manager

      // Resolves before the ad finishes loading; JavaScript should wait for the
      // INTERSTITIAL_AD_LOADED event with this UUID before calling showInterstitial.
      promise.resolve(uuid)
    }
  }

  @ReactMethod
  fun showInterstitial(uuid: String, promise: Promise) {
    interstitialManagers[uuid]?.let {
      val adStatus = it.adStatus
      // Any status other than NOT_AVAILABLE or EXPIRED allows show; otherwise the rejection
      // message is the status name.
      if (adStatus != SASAdStatus.NOT_AVAILABLE && adStatus != SASAdStatus.EXPIRED) {
        it.show()
        promise.resolve(null)
      } else {
        promise.reject("-1", adStatus.toString())
      }
    } ?: promise.reject("-1", SASAdStatus.NOT_AVAILABLE.toString())
  }

  @ReactMethod
  fun hideInterstitial(uuid: String, promise: Promise) {
    UiThreadUtil.runOnUiThread {
      // Destroyed and removed on the UI thread; an unknown UUID still resolves.
      interstitialManagers[uuid]?.onDestroy()
      interstitialManagers.remove(uuid)
      promise.resolve(null);
    }
  }

  @ReactMethod
  fun loadNativeAd(readableMap: ReadableMap, uuid: String, promise: Promise) {
    val sasAdPlacement =
      SASAdPlacement(readableMap.getInt("siteId"), readableMap.getInt("pageId"), readableMap.getInt("formatId"), readableMap.getString("target"))

    // Built with the application context, so unlike interstitials no current activity is needed.
    val nativeAdManager = SASNativeAdManager(reactContext, sasAdPlacement)
    nativeAdManager.loadNativeAd()
    nativeAdManager.setNativeAdListener(
      CustomNativeAdListener(reactContext, uuid, sasAdPlacement))

    // A repeated UUID replaces the earlier manager in the map without calling onDestroy on it.
    nativeAdManagers[uuid] = nativeAdManager

    Log.d("loadNativeAd", "Loaded the ad with the UUID $uuid")

    // Resolves with the caller's own UUID before loading completes; the ad data arrives later in
    // the NATIVE_AD_LOADED event.
    promise.resolve(uuid)
  }

  @ReactMethod
  fun hideNativeAd(uuid: String, promise: Promise) {
    // Only the manager is dropped; the loaded element stays in SmartDisplaySingleton until
    // unregisterNativeAd removes it.
    nativeAdManagers[uuid]?.onDestroy()
    nativeAdManagers.remove(uuid)

    promise.resolve(null);
  }

  @ReactMethod
  fun registerNativeAd(reactTag: Int, adElementId: String) {
    Log.d("registerNativeAd", "Registering view $reactTag with the uuid $adElementId")
    val uiManager: UIManagerModule? = reactContext.getNativeModule(UIManagerModule::class.java)
    UiThreadUtil.runOnUiThread {
      // If the tag resolves to no view or the UUID has no loaded element, nothing happens and
      // JavaScript is not told.
      uiManager?.resolveView(reactTag)?.let {
        SmartDisplaySingleton.nativeAdElements[adElementId]?.registerView(it) }
    }
  }

  @ReactMethod
  fun unregisterNativeAd(reactTag: Int, adElementId: String) {
    Log.d("unregisterNativeAd", "Unregistering view $reactTag with the uuid $adElementId")
    val uiManager: UIManagerModule? = reactContext.getNativeModule(UIManagerModule::class.java)
    UiThreadUtil.runOnUiThread {
      uiManager?.resolveView(reactTag)?.let {
        SmartDisplaySingleton.nativeAdElements[adElementId]?.unregisterView(it)

        // The element is removed only when the view resolves; afterwards, registering with the
        // same id does nothing until a new load stores it again.
        SmartDisplaySingleton.nativeAdElements.remove(adElementId)
      }
    }
  }

  @ReactMethod
  fun getBannerRatio(reactTag: Int, promise: Promise) {
    Log.d("getBannerRatio", "Get banner ratio for view $reactTag")
    val uiManager: UIManagerModule? = reactContext.getNativeModule(UIManagerModule::class.java)
    // A null or non-banner view rejects the promise.
    val banner = uiManager?.resolveView(reactTag) as? SASBannerView ?: return promise.reject("-1", "View $reactTag is not a banner")
    promise.resolve(banner.ratio)
  }

  override fun getName(): String {
    return "SmartDisplay"
  }

  /**
   * Each callback emits one event; failure and video callbacks pack the UUID and the detail into
   * one newline-separated string, for example "abc\nTimeout" for a load failure with message
   * "Timeout".
   */
  class CustomInterstitialListener(private val reactContext: ReactContext, private val uuid: String) :
    SASInterstitialManager.InterstitialListener {
    override fun onInterstitialAdLoaded(interstitialManager: SASInterstitialManager, adElement: SASAdElement) {
      Log.i("RCTSAS", "Interstitial loading completed.")
      // The SDK element is serialized with Gson, the uuid key is added, and the resulting JSON is
      // converted to a bridge map.
      val map = Conversions.convertJsonToMap(JSONObject(Conversions.gson.toJson(adElement)).put("uuid", uuid))
      prepareEvent(reactContext, EventTypes.INTERSTITIAL_AD_LOADED.event, map)
    }

    override fun onInterstitialAdFailedToLoad(interstitialManager: SASInterstitialManager, e: Exception) {
      Log.i("RCTSAS", "Interstitial failed to load.")
      prepareEvent(reactContext, EventTypes.INTERSTITIAL_AD_FAILED_TO_LOAD.event, "$uuid\n${e.message}")
    }

    override fun onInterstitialAdShown(interstitialManager: SASInterstitialManager) {
      Log.i("RCTSAS", "Interstitial was shown.")
      prepareEvent(reactContext, EventTypes.INTERSTITIAL_AD_SHOWN.event, uuid)
    }

    override fun onInterstitialAdFailedToShow(interstitialManager: SASInterstitialManager, e: Exception) {
      Log.i("RCTSAS", "Interstitial failed to show: $e")
      prepareEvent(reactContext, EventTypes.INTERSTITIAL_AD_FAILED_TO_SHOW.event, "$uuid\n${e.message}")
    }

    override fun onInterstitialAdDismissed(interstitialManager: SASInterstitialManager) {
      Log.i("RCTSAS", "Interstitial was dismissed.")
      prepareEvent(reactContext, EventTypes.INTERSTITIAL_AD_DISMISSED.event, uuid)
    }

    override fun onInterstitialAdClicked(interstitialManager: SASInterstitialManager) {
      Log.i("RCTSAS", "Interstitial was clicked.")
      prepareEvent(reactContext, EventTypes.INTERSTITIAL_AD_CLICKED.event, uuid)
    }

    override fun onInterstitialAdVideoEvent(interstitialManager: SASInterstitialManager, event: Int) {
      Log.i("RCTSAS", "Video event $event was triggered on Interstitial.")
      prepareEvent(reactContext, EventTypes.INTERSTITIAL_AD_VIDEO_EVENT.event, "$uuid\n$event")
    }
  }

  /**
   * Created per native load and bound to the caller's UUID; the placement is kept only to describe
   * failures.
   */
  class CustomNativeAdListener(private val reactContext: ReactContext, private val uuid: String, private val adPlacement: SASAdPlacement) :
    SASNativeAdManager.NativeAdListener {
    override fun onNativeAdLoaded(nativeAdElement: SASNativeAdElement) {
      // Stored before the event is sent, so a view registered in response to the event finds its
      // element.
      SmartDisplaySingleton.nativeAdElements[uuid] = nativeAdElement

      Log.i("RCTSAS", "Native ad loading completed.")

      // Copied field by field into a plain object that Gson can serialize; icon and cover image
      // are set only when the SDK supplies them.
      val adElement = CustomAdElement()
      adElement.uuid = uuid
      adElement.title = nativeAdElement.title
      adElement.subtitle = nativeAdElement.subtitle
      adElement.body = nativeAdElement.body
      adElement.callToAction = nativeAdElement.calltoAction
      nativeAdElement.icon?.let {
        adElement.icon = ImageElement(it.url, it.width, it.height)
      }
      nativeAdElement.coverImage?.let {
        adElement.coverImage = ImageElement(it.url, it.width, it.height)
      }
      adElement.sponsored = nativeAdElement.sponsored
      adElement.rating = nativeAdElement.rating
      adElement.likes = nativeAdElement.likes
      adElement.downloads = nativeAdElement.downloads
      adElement.price = nativeAdElement.price
      adElement.extraParameters = nativeAdElement.extraParameters?.toMap()
      // Sends only a flag, not the media element itself.
      adElement.hasMedia = nativeAdElement.mediaElement != null

      val map = Conversions.convertJsonToMap(JSONObject(Conversions.gson.toJson(adElement)))

      prepareEvent(reactContext, EventTypes.NATIVE_AD_LOADED.event, map)
    }

    override fun onNativeAdFailedToLoad(e: Exception) {
      Log.i("RCTSAS", "Native ad failed to load: $e.")

      // The failure event carries only the placement ids, not the UUID or the exception message;
      // each id is converted with toInt.
      val map = WritableNativeMap()
      map.putInt("siteId", adPlacement.siteId.toInt())
      map.putInt("pageId", adPlacement.pageId.toInt())
      map.putInt("formatId", adPlacement.formatId.toInt())

      prepareEvent(reactContext, EventTypes.NATIVE_AD_FAILED_TO_LOAD.event, map)
    }
  }
}
