/*
 * Tests the module's promise methods and the events it sends to JS against ads booked on
 * SASAdServer. Each test gets a fresh activity and ReactHost. @Before configures site 1 and books
 * a banner-style ad and a native ad at placement (1, 2, 3). @After clears both inventories and
 * SmartDisplaySingleton's element map, since those objects outlive a test instance and would leak
 * bookings into the next one. call() idles after the method so the posted ad answer and the
 * promise settle before the test reads them.
 */
package com.cyronor

import androidx.fragment.app.FragmentActivity
import com.cyronor.utils.SmartDisplaySingleton
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ReactHost
import com.facebook.react.uimanager.ReactHost.Companion.idle
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASAdServer
import com.smartadserver.android.library.model.SASNativeAdElement
import com.smartadserver.android.library.model.SASNativeAdElement.ImageElement
import com.smartadserver.android.library.ui.SASInterstitialManager
import com.smartadserver.android.library.util.SASConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmartDisplaySdkModuleTest {
  private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
  private val host = ReactHost(activity)
  private val module = host.module as SmartDisplaySdkModule
  private val booked = JavaOnlyMap.of("siteId", 1, "pageId", 2, "formatId", 3, "target", "sport")
  private val unbooked = JavaOnlyMap.of("siteId", 1, "pageId", 2, "formatId", 9, "target", null)
  private val nativeAd = SASNativeAdElement("Title", "Sub", "Body", "Buy", ImageElement("icon.png", 10, 20), null,
    "Brand", 4.5f, 7, 8, "1 €", mapOf("k" to "v"), SASAdElement(16, 9, "media"), "https://ad.example/native")

  @Before
  fun book() {
    // Without this, SASAdServer.request fails every load with "The SDK is not configured".
    SASConfiguration.getSharedInstance().configure(activity, 1)
    val placement = SASAdPlacement(1, 2, 3, null)
    SASAdServer.book(placement, SASAdElement(320, 50, "https://ad.example/click"))
    SASAdServer.book(placement, nativeAd)
  }

  @After
  fun clear() {
    SASAdServer.ads.clear()
    SASAdServer.nativeAds.clear()
    SmartDisplaySingleton.nativeAdElements.clear()
  }

  private fun call(method: (ReactHost.Answer) -> Unit) = ReactHost.Answer().also { method(it); idle() }

  /**
   * single throws unless exactly one event has that name, so a duplicate send also fails the test.
   */
  private fun event(name: String) = host.events.single { it.first == name }.second

  @Test
  fun packageRegistersTheModuleAndTheViewManagers() {
    assertEquals("SmartDisplay", module.name)
    assertEquals(listOf("SASBannerView", "SASAdChoicesView", "SASNativeAdMediaView"),
      SmartDisplaySdkPackage().createViewManagers(host).map { it.name })
  }

  @Test
  fun configureGivesTheSiteIdAndResolves() {
    val answer = call { module.configure(42, it.promise) }
    assertEquals(42, SASConfiguration.getSharedInstance().siteId)
    assertEquals(listOf(null), answer.resolved)
  }

  @Test
  fun interstitialLoadsShowsAndHides() {
    // The uuid is the promise's only resolved value and must match the loaded event's payload; 320
    // is the booked ad's width.
    val uuid = call { module.loadInterstitial(booked, it.promise) }.resolved.single() as String
    val loaded = event("onInterstitialAdLoaded") as ReadableMap
    assertEquals(uuid, loaded.getString("uuid"))
    assertEquals(320, loaded.getInt("width"))

    assertEquals(listOf(null), call { module.showInterstitial(uuid, it.promise) }.resolved)
    assertEquals(uuid, event("onInterstitialAdShown"))

    assertEquals(listOf(null), call { module.hideInterstitial(uuid, it.promise) }.resolved)
    // After hide, showing the same uuid is expected to be rejected with NOT_AVAILABLE.
    val afterHide = call { module.showInterstitial(uuid, it.promise) }
    assertEquals("NOT_AVAILABLE", afterHide.rejected!!.getString("message"))
  }

  @Test
  fun interstitialThatFailsToLoadIsReportedAndCannotBeShown() {
    val uuid = call { module.loadInterstitial(unbooked, it.promise) }.resolved.single() as String
    // The failure payload is the uuid, a newline, then the exception message, here "No ad booked
    // for placement [1, 2, 9]".
    assertTrue((event("onInterstitialAdFailedToLoad") as String).startsWith("$uuid\nNo ad booked"))

    val rejected = call { module.showInterstitial(uuid, it.promise) }.rejected!!
    assertEquals("-1", rejected.getString("code"))
    assertEquals("NOT_AVAILABLE", rejected.getString("message"))

    // The activity is destroyed before the host is built, so the module has no current activity
    // and load must reject with that message.
    val noActivity = ReactHost(Robolectric.buildActivity(FragmentActivity::class.java).setup().destroy().get())
    val withoutActivity = call { (noActivity.module as SmartDisplaySdkModule).loadInterstitial(booked, it.promise) }
    assertEquals("No current activity", withoutActivity.rejected!!.getString("message"))
  }

  @Test
  fun interstitialCallbacksReachJsWithTheUuid() {
    // Each callback should send its event with the uuid, followed after a newline by any detail:
    // the exception message or the video event code.
    val manager = SASInterstitialManager(activity, SASAdPlacement(1, 2, 3, null))
    SmartDisplaySdkModule.CustomInterstitialListener(host, "u").run {
      onInterstitialAdDismissed(manager)
      onInterstitialAdClicked(manager)
      onInterstitialAdFailedToShow(manager, Exception("gone"))
      onInterstitialAdVideoEvent(manager, 3)
    }
    assertEquals(listOf("onInterstitialAdDismissed" to "u", "onInterstitialAdClicked" to "u",
      "onInterstitialAdFailedToShow" to "u\ngone", "onInterstitialAdVideoEvent" to "u\n3"), host.events)
  }

  @Test
  fun nativeAdLoadsAsAMapOrFailsWithItsPlacement() {
    // Native loads resolve with the caller's own id, not a generated uuid.
    assertEquals(listOf("n1"), call { module.loadNativeAd(booked, "n1", it.promise) }.resolved)
    val ad = event("onNativeAdLoaded") as ReadableMap
    assertEquals("n1", ad.getString("uuid"))
    assertEquals("Title", ad.getString("title"))
    assertEquals("Buy", ad.getString("callToAction"))
    assertEquals(20, ad.getMap("icon")!!.getInt("height"))
    // nativeAd has no cover image, so the key is expected to be absent from the map.
    assertFalse(ad.hasKey("coverImage"))
    // rating starts as the Float 4.5f and is read back as a double; likes starts as a Long and is
    // read back as an Int.
    assertEquals(4.5, ad.getDouble("rating"), 0.0)
    assertEquals(7, ad.getInt("likes"))
    assertEquals("v", ad.getMap("extraParameters")!!.getString("k"))
    assertTrue(ad.getBoolean("hasMedia"))

    call { module.loadNativeAd(unbooked, "n2", it.promise) }
    // The failure event carries only the placement ids, which toHashMap gives back as doubles
    // (1.0, 2.0, 9.0).
    assertEquals(mapOf("siteId" to 1.0, "pageId" to 2.0, "formatId" to 9.0),
      (event("onNativeAdFailedToLoad") as ReadableMap).toHashMap())
  }

  @Test
  fun hideNativeAdDestroysTheManagerBeforeItsAnswer() {
    // This load's answer is still posted when hide runs; the idle inside call delivers it only
    // after the manager is destroyed, so the empty event list shows it reached nobody.
    module.loadNativeAd(booked, "n1", ReactHost.Answer().promise)
    assertEquals(listOf(null), call { module.hideNativeAd("n1", it.promise) }.resolved)
    assertTrue(host.events.isEmpty())
    assertFalse(SmartDisplaySdkModule.nativeAdManagers.containsKey("n1"))
  }

  @Test
  fun nativeAdIsRegisteredOnTheTaggedViewAndUnregistered() {
    call { module.loadNativeAd(booked, "n1", it.promise) }
    val tag = host.createView("SASAdChoicesView")
    val view = host.uiManager.resolveView(tag)
    module.registerNativeAd(tag, "n1")
    idle()
    // performClick returns true only when a click listener is set; the click starts a view intent
    // for the ad's click url, which Robolectric records as the next started activity.
    assertTrue(view.performClick())
    assertEquals("https://ad.example/native", shadowOf(activity.application).nextStartedActivity.dataString)

    module.unregisterNativeAd(tag, "n1")
    idle()
    assertFalse(view.hasOnClickListeners())
    // Unregistering should also drop the element from SmartDisplaySingleton.nativeAdElements.
    assertNull(SmartDisplaySingleton.nativeAdElements["n1"])
  }
}
