/*
 * Tests the three view managers through views created on a ReactHost. The banner loads its
 * placement and forwards each listener callback as an event carrying its nativeID. The ad-choices
 * and media views take their element from SmartDisplaySingleton.nativeAdElements by the id given
 * in their prop. @Before configures site 1 and books a 320 by 50 ad at format 3; @After clears
 * that inventory and the element map so each test starts empty.
 */
package com.cyronor

import android.view.View.MeasureSpec
import androidx.fragment.app.FragmentActivity
import com.cyronor.managers.ReactMediaView
import com.cyronor.utils.SmartDisplaySingleton
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ReactHost
import com.facebook.react.uimanager.ReactHost.Companion.idle
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASAdServer
import com.smartadserver.android.library.model.SASNativeAdElement
import com.smartadserver.android.library.ui.SASAdChoicesView
import com.smartadserver.android.library.ui.SASBannerView
import com.smartadserver.android.library.ui.SASNativeAdMediaView
import com.smartadserver.android.library.util.SASConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewManagersTest {
  private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
  private val host = ReactHost(activity)

  /**
   * Only the media element differs between these ads; the tests compare identity, not content.
   */
  private fun nativeAd(media: SASAdElement?) = SASNativeAdElement("Title", null, null, null, null, null, null, 0f,
    0, 0, null, null, media, "https://ad.example/native")

  @Before
  fun book() {
    SASConfiguration.getSharedInstance().configure(activity, 1)
    SASAdServer.book(SASAdPlacement(1, 2, 3, null), SASAdElement(320, 50, "https://ad.example/click"))
  }

  @After
  fun clear() {
    SASAdServer.ads.clear()
    SmartDisplaySingleton.nativeAdElements.clear()
  }

  /**
   * Props follow as name and value pairs; formatId 3 is booked and 9 is not.
   */
  private fun banner(nativeID: String?, formatId: Int) = host.createView("SASBannerView", "nativeID", nativeID,
    "placement", JavaOnlyMap.of("siteId", 1, "pageId", 2, "formatId", formatId, "target", null))

  @Test
  fun bannerLoadsItsPlacementAndEveryCallbackCarriesItsNativeId() {
    val tag = banner("b1", 3)
    // The load answer is posted to the main looper, so onBannerAdLoaded arrives only after idle.
    idle()
    val view = host.uiManager.resolveView(tag) as SASBannerView
    // Drives the listener the manager installed; each callback must send its event with payload
    // "b1".
    view.bannerListener!!.run {
      onBannerAdClicked(view)
      onBannerAdExpanded(view)
      onBannerAdCollapsed(view)
      onBannerAdClosed(view)
      onBannerAdResized(view)
      onBannerAdVideoEvent(view, 2)
    }
    assertEquals(listOf("onBannerAdLoaded", "onBannerAdClicked", "onBannerAdExpanded", "onBannerAdCollapsed",
      "onBannerAdClosed", "onBannerAdResized", "onBannerAdVideoEvent").map { it to "b1" }, host.events)

    val answer = ReactHost.Answer()
    (host.module as SmartDisplaySdkModule).getBannerRatio(tag, answer.promise)
    // Expected ratio is the served ad's width over its height: 320 / 50 = 6.4.
    assertEquals(listOf(6.4), answer.resolved)
    val notBanner = ReactHost.Answer()
    (host.module as SmartDisplaySdkModule).getBannerRatio(host.createView("SASAdChoicesView"), notBanner.promise)
    assertEquals("-1", notBanner.rejected!!.getString("code"))
  }

  @Test
  fun bannerFailureSendsTheErrorWithTheNativeId() {
    banner("b2", 9)
    // A banner without a nativeID still reports its failure, with a null nativeID in the payload.
    banner(null, 9)
    idle()
    // Both answers are posted to the main looper in creation order, so b2's failure comes first.
    val (name, payload) = host.events.first()
    assertEquals("onBannerAdFailedToLoad", name)
    assertEquals(mapOf("error" to "No ad booked for placement [1, 2, 9]", "nativeID" to "b2"),
      (payload as ReadableMap).toHashMap())
    assertNull((host.events[1].second as ReadableMap).getString("nativeID"))
  }

  @Test
  fun adChoicesViewTakesTheLoadedElement() {
    val ad = nativeAd(null)
    SmartDisplaySingleton.nativeAdElements["n1"] = ad
    val view = host.uiManager.resolveView(host.createView("SASAdChoicesView", "nativeAdElementChoice", "n1"))
    assertSame(ad, (view as SASAdChoicesView).nativeAdElement)
  }

  @Test
  fun eachMediaContainerSetsAndClearsItsOwnMediaView() {
    val first = nativeAd(SASAdElement(16, 9, "media"))
    val second = nativeAd(null)
    SmartDisplaySingleton.nativeAdElements += mapOf("n1" to first, "n2" to second)
    val firstTag = host.createView("SASNativeAdMediaView", "nativeAdElementMedia", "n1")
    val containers = listOf(firstTag, host.createView("SASNativeAdMediaView", "nativeAdElementMedia", "n2"))
      .map { host.uiManager.resolveView(it) as ReactMediaView }
    // Each container must hold its own SASNativeAdMediaView as child 0, bound to its own element.
    val (firstMedia, secondMedia) = containers.map { it.getChildAt(0) as SASNativeAdMediaView }
    assertSame(first, firstMedia.nativeAdElement)
    assertSame(second, secondMedia.nativeAdElement)

    // The media view's loaded callback lays it out at its container's size.
    containers[0].measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY))
    // Setting the element again runs the loaded callback now that the container has been measured
    // at 300 by 200.
    containers[0].nativeAdElement = first
    assertEquals(300 to 200, firstMedia.width to firstMedia.height)

    // Dropping the first container should clear only its own media view's element and listener;
    // the second keeps its element.
    host.dropView(firstTag)
    assertNull(firstMedia.nativeAdElement)
    assertNull(firstMedia.bannerListener)
    assertSame(second, secondMedia.nativeAdElement)
  }
}
