/*
 * Tests the l1 dialog over two disclosures, with u1.component built from an ff theme, an r1 model
 * and a kf provider. init shows the dialog, so every test starts with it open. Every click is
 * followed by idle on the main looper so fragment changes take effect before the next lookup by
 * tag.
 */
package io.didomi.sdk

import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceStorageDisclosuresDialogTest {
  private val provider = kf()
  private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
  private val fragments = activity.get().supportFragmentManager

  init {
    show()
  }

  private fun show() {
    val disclosures = listOf("cookie_a" to "Kept 30 days", "cookie_b" to "Kept 1 year")
    // Set before l1.a, because ka.onAttach takes its model through u1.a, which returns this
    // component.
    u1.component = u1(ff(Color.DKGRAY, Color.BLUE, Color.LTGRAY), r1("Vendor", disclosures), provider)
    l1.a(fragments)
    idle()
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /**
   * Null once the dialog has been dismissed and removed from the fragment manager, which the
   * dismissal tests check.
   */
  private val dialog get() = fragments.findFragmentByTag("io.didomi.dialog.DEVICE_STORAGE_DISCLOSURE") as l1?

  private val content get() = dialog!!.childFragmentManager.findFragmentByTag("io.didomi.dialog.DISCLOSURE_CONTENT")!!

  private fun text(id: Int) = dialog!!.requireView().requireViewById<TextView>(id).text.toString()

  private fun click(id: Int) {
    dialog!!.requireView().requireViewById<TextView>(id).performClick()
    idle()
  }

  @Test
  fun showsTheHeaderAndTheFirstDisclosure() {
    assertEquals("Device storage: Vendor", text(R.id.header_title))
    assertEquals("cookie_a", text(R.id.header_name))
    assertEquals("Kept 30 days", (content.view as TextView).text)
  }

  @Test
  fun nextSwapsInTheNextDisclosureAndPreviousComesBack() {
    val first = content
    click(R.id.next_button)
    // Next must swap in a new content fragment instance, not update the old one.
    assertNotSame(first, content)
    assertEquals("cookie_b", text(R.id.header_name))
    assertEquals("Kept 1 year", (content.view as TextView).text)
    click(R.id.previous_button)
    assertEquals("Kept 30 days", (content.view as TextView).text)
  }

  @Test
  fun movingOffTheListDismisses() {
    // Previous on the first entry moves r1 off the list (selected becomes -1) and must dismiss;
    // two nexts from the first do the same at the other end.
    click(R.id.previous_button)
    assertNull(dialog)
    show()
    click(R.id.next_button)
    click(R.id.next_button)
    assertNull(dialog)
  }

  @Test
  fun closeButtonDismisses() {
    assertEquals("Close", text(R.id.close_button))
    click(R.id.close_button)
    assertNull(dialog)
  }

  @Test
  fun closeAllUiSignalDismissesWhileResumed() {
    // While the activity is paused, provider.a() must leave the dialog open; the same call after
    // resume, followed by idle, must dismiss it.
    activity.pause()
    provider.a()
    assertNotNull(dialog)
    activity.resume()
    provider.a()
    idle()
    assertNull(dialog)
  }
}
