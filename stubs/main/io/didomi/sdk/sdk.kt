// Stand-in for the pieces of the outside consent SDK that its patched dialog io.didomi.sdk.l1 uses (that SDK is the
// dialog's host and is not fetched): a small working replacement with only the members that l1 and these pieces call.
package io.didomi.sdk

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject

/** The SDK's dialog base. */
abstract class x1 : DialogFragment() {
  abstract fun a(): ff
}

/** The theme: the close button's colour, the previous / next buttons' text colour and the dividers' colour. */
class ff(private val close: Int, private val text: Int, private val divider: Int) {
  fun L() = close
  fun D() = text
  fun g() = divider
}

object j6 {
  fun a(button: View, colour: Int) = button.setBackgroundColor(colour)
}

object t {
  fun a(view: TextView, colour: Int) = view.setTextColor(colour)
}

object tg {
  fun a(divider: View, theme: ff) = divider.setBackgroundColor(theme.g())
}

/** An observable value whose a(owner) removes that owner's observers. */
class ObservableValue<T> : MutableLiveData<T>() {
  fun a(owner: LifecycleOwner) = removeObservers(owner)
}

/** A vendor's device-storage disclosures (name to details) and which one is selected; moving off either end selects none. */
class r1(private val vendor: String, private val disclosures: List<Pair<String, String>>) {
  private var selected = 0
  private val name = ObservableValue<String?>().apply { value = disclosures.getOrNull(0)?.first }

  fun a() = selected in disclosures.indices
  fun r() = select(selected + 1)
  fun s() = select(selected - 1)
  fun b() = "Close"
  fun k() = "Previous"
  fun j() = "Next"
  fun o() = "Device storage: $vendor"
  fun h() = name
  fun d() = disclosures.getOrNull(selected)?.second

  private fun select(index: Int) {
    selected = if (index in disclosures.indices) index else -1
    name.value = disclosures.getOrNull(selected)?.first
  }
}

/** The UI provider: a() asks every open SDK screen to close. */
class kf {
  internal val closers = mutableSetOf<() -> Unit>()
  fun a() = closers.toList().forEach { it() }
}

/** Dismisses a fragment when the UI provider asks every screen to close, from a(fragment, provider) until a(). */
class y7 {
  private var stop: (() -> Unit)? = null

  fun a(fragment: DialogFragment, provider: kf) {
    val closer = { fragment.dismiss() }
    provider.closers += closer
    stop = { provider.closers -= closer }
  }

  fun a() {
    stop?.invoke()
    stop = null
  }
}

/** The injection component; null from a(fragment) until the SDK is set up. */
class u1(private val theme: ff, private val model: r1, private val provider: kf) {
  fun a(dialog: l1) {
    dialog.themeProvider = theme
    dialog.model = model
    dialog.uiProvider = provider
  }

  fun a(content: ka) {
    content.model = model
  }

  companion object {
    var component: u1? = null
    fun a(fragment: Fragment) = component
  }
}

/** The content fragment: the selected disclosure's details. */
class ka : Fragment() {
  @Inject
  internal lateinit var model: r1

  override fun onAttach(context: Context) {
    u1.a(this)?.a(this)
    super.onAttach(context)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    TextView(inflater.context).apply { text = model.d() }
}

/** The header: the dialog's title and the selected disclosure's name. */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
  fun a(selected: ObservableValue<String?>, owner: LifecycleOwner, title: String) {
    requireViewById<TextView>(R.id.header_title).text = title
    selected.observe(owner) { requireViewById<TextView>(R.id.header_name).text = it }
  }
}

class CloseButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
  fun a(text: String, description: String) {
    this.text = text
    contentDescription = description
  }
}

/** The dialog's view binding. */
class d2(val root: View) {
  val b: CloseButton = root.requireViewById(R.id.close_button)
  val c: HeaderView = root.requireViewById(R.id.header)
  val d: Button = root.requireViewById(R.id.next_button)
  val e: Button = root.requireViewById(R.id.previous_button)
  val g: View = root.requireViewById(R.id.divider)

  companion object {
    fun a(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
      d2(inflater.inflate(R.layout.didomi_device_storage_disclosures, container, attachToParent))
  }
}
