/*
 * Runs the module, its three view kinds and the l1 dialog in one Robolectric pass, in an order the
 * code depends on. Ads are booked on SASAdServer by placement before anything loads. Native ads
 * load before the views that name them are created. u1.component is set before l1.a is called.
 * Every promise call idles the main looper so that SASAdServer's posted answer lands before its
 * result is printed.
 */
package com.cyronor

import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cyronor.managers.ReactMediaView
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.ReactHost
import com.facebook.react.uimanager.ReactHost.Companion.idle
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASAdServer
import com.smartadserver.android.library.model.SASNativeAdElement
import com.smartadserver.android.library.ui.SASAdChoicesView
import io.didomi.sdk.R
import io.didomi.sdk.ff
import io.didomi.sdk.kf
import io.didomi.sdk.l1
import io.didomi.sdk.r1
import io.didomi.sdk.u1
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start, run by `mvn test -Dtest=Example`: plays React Native's part (and the consent SDK's, for l1) with ads it
 * books, and prints each promise result and each event that JS receives. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    // Formats 100, 200 and 300 on site 1, page 10 are booked, but 999 is not, so loads at 999 take
    // the "No ad booked for placement" failure path.
    SASAdServer.book(SASAdPlacement(1, 10, 100, null), SASAdElement(320, 50, "https://ad.example/banner"))
    SASAdServer.book(SASAdPlacement(1, 10, 200, null), SASAdElement(1080, 1920, "https://ad.example/interstitial"))
    SASAdServer.book(SASAdPlacement(1, 10, 300, null), SASNativeAdElement("Summer sale", "Shoes", "Half price",
      "Shop now", SASNativeAdElement.ImageElement("https://ad.example/icon.png", 64, 64), null, "Shoe shop", 4.5f,
      120, 3000, "29 €", mapOf("campaign" to "summer"), SASAdElement(16, 9, "https://ad.example/video.mp4"),
      "https://ad.example/native"))
    // Only formatId varies, and it picks which booked ad, or none for 999, the request finds.
    fun placement(formatId: Int) = JavaOnlyMap.of("siteId", 1, "pageId", 10, "formatId", formatId, "target", null)

    val host = ReactHost(activity) { name, payload -> println("  JS event $name: $payload") }
    val module = host.module as SmartDisplaySdkModule
    // Runs one promise-taking method, idles, prints the outcome and returns the first resolved
    // value, or null when rejected, for the caller to cast, e.g. to the interstitial's uuid.
    fun call(name: String, method: (Promise) -> Unit): Any? {
      val answer = ReactHost.Answer()
      method(answer.promise)
      idle()
      println("$name -> " + (answer.rejected?.let { "rejected $it" } ?: "resolved ${answer.resolved}"))
      return answer.resolved.firstOrNull()
    }

    call("configure(1)") { module.configure(1, it) }
    // The resolved uuid keys the later show and hide calls for this interstitial.
    val uuid = call("loadInterstitial(format 200)") { module.loadInterstitial(placement(200), it) } as String
    call("showInterstitial") { module.showInterstitial(uuid, it) }
    call("hideInterstitial") { module.hideInterstitial(uuid, it) }
    // Load still resolves a uuid at an unbooked format; the show that follows is the one expected
    // to be rejected with NOT_AVAILABLE.
    val missing = call("loadInterstitial(format 999)") { module.loadInterstitial(placement(999), it) } as String
    call("showInterstitial") { module.showInterstitial(missing, it) }

    call("loadNativeAd(format 300, native-1)") { module.loadNativeAd(placement(300), "native-1", it) }
    call("loadNativeAd(format 999, native-2)") { module.loadNativeAd(placement(999), "native-2", it) }
    // Arguments after the view name are prop name and value pairs; native-1 must already be loaded
    // for the view to find its element.
    val choices = host.createView("SASAdChoicesView", "nativeAdElementChoice", "native-1")
    println("SASAdChoicesView shows: ${(host.uiManager.resolveView(choices) as SASAdChoicesView).nativeAdElement?.title}")
    val media = host.uiManager.resolveView(host.createView("SASNativeAdMediaView", "nativeAdElementMedia", "native-1"))
    println("SASNativeAdMediaView shows: ${(media as ReactMediaView).nativeAdElement?.title}")
    module.registerNativeAd(choices, "native-1")
    idle()
    println("registerNativeAd: the view is clickable: ${host.uiManager.resolveView(choices).hasOnClickListeners()}")
    module.unregisterNativeAd(choices, "native-1")
    idle()
    println("unregisterNativeAd: the view is clickable: ${host.uiManager.resolveView(choices).hasOnClickListeners()}")
    call("hideNativeAd(native-1)") { module.hideNativeAd("native-1", it) }

    // The banner requests its placement on creation, so idle must run before getBannerRatio, which
    // should give 320 / 50 = 6.4.
    val banner = host.createView("SASBannerView", "nativeID", "banner-1", "placement", placement(100))
    idle()
    call("getBannerRatio") { module.getBannerRatio(banner, it) }
    host.createView("SASBannerView", "nativeID", "banner-2", "placement", placement(999))
    idle()

    val provider = kf()
    // ka.onAttach gets its model through u1.a, which returns this component, so it must be set
    // before l1.a.
    u1.component = u1(ff(Color.DKGRAY, Color.BLUE, Color.LTGRAY),
      r1("Shoe shop", listOf("_shop_session" to "Cookie, kept 1 day", "_shop_cart" to "Local storage, kept 30 days")), provider)
    l1.a(activity.supportFragmentManager)
    idle()
    val dialog = activity.supportFragmentManager.findFragmentByTag("io.didomi.dialog.DEVICE_STORAGE_DISCLOSURE") as l1
    fun text(id: Int) = dialog.requireView().requireViewById<TextView>(id).text
    // Prints "dismissed" once the dialog has left the fragment manager; otherwise single()
    // requires exactly one child content fragment.
    fun show(step: String) = println("$step: " + if (!dialog.isAdded) "dismissed" else "${text(R.id.header_title)} | " +
      "${text(R.id.header_name)} | ${(dialog.childFragmentManager.fragments.single().view as TextView).text}")
    fun click(step: String, id: Int) {
      dialog.requireView().requireViewById<TextView>(id).performClick()
      idle()
      show(step)
    }
    show("l1 shown")
    click("next", R.id.next_button)
    click("previous", R.id.previous_button)
    click("close", R.id.close_button)
  }
}
