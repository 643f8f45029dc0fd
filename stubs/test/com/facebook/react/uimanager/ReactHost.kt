// Stand-in for React Native's host, whose JS engine and JNI parts can't run on a desktop JVM: a ReactApplicationContext
// whose JS event emitter records each event that JS would receive, and whose UIManagerModule, built with the
// package's view managers, has a root view on the native side, so that views are made as when JS renders them.
package com.facebook.react.uimanager

import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.cyronor.SmartDisplaySdkPackage
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.robolectric.Shadows.shadowOf

class ReactHost(private val activity: FragmentActivity, private val onEvent: (String, Any?) -> Unit = { _, _ -> }) :
  ReactApplicationContext(activity.application) {
  val events = mutableListOf<Pair<String, Any?>>()
  private val emitter = DeviceEventManagerModule.RCTDeviceEventEmitter { name, data -> events += name to data; onEvent(name, data) }
  private val reactPackage = SmartDisplaySdkPackage()
  val uiManager = UIManagerModule(this, reactPackage.createViewManagers(this), 0)
  val module = reactPackage.createNativeModules(this).single()
  private var nextTag = 3
  private val themed = object : ThemedReactContext(this, activity) {
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>) = this@ReactHost.getJSModule(jsInterface)
  }

  init {
    uiManager.uiImplementation.uiViewOperationQueue.addRootView(1, FrameLayout(activity))
  }

  /** The app's activity until it is destroyed, without React Native's resume: its frame callbacks would repost without end here. */
  override fun getCurrentActivity() = activity.takeUnless { it.isDestroyed }

  @Suppress("UNCHECKED_CAST")
  override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>) = emitter as T

  @Suppress("UNCHECKED_CAST")
  override fun <T : NativeModule> getNativeModule(nativeModuleInterface: Class<T>) = uiManager as T

  /** Makes a view through React Native's native view path with its props, as when JS renders it; returns its tag. */
  fun createView(className: String, vararg props: Any?): Int {
    val tag = nextTag
    nextTag += 2
    render { it.createView(themed, tag, className, ReactStylesDiffMap(JavaOnlyMap.of(*props))) }
    return tag
  }

  /** Drops the view, as when JS stops rendering it. */
  fun dropView(tag: Int) = render { it.dropView(it.resolveView(tag)) }

  /** Runs the block on the native view hierarchy, as a batch from JS is run. */
  private fun render(block: UIBlock) {
    uiManager.addUIBlock(block)
    uiManager.onBatchComplete()
    idle()
  }

  /** A promise as JS holds it: what it settled with. */
  class Answer {
    val resolved = mutableListOf<Any?>()
    var rejected: ReadableMap? = null
    val promise = PromiseImpl({ resolved += it.getOrNull(0) }, { rejected = it[0] as ReadableMap })
  }

  companion object {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
  }
}
