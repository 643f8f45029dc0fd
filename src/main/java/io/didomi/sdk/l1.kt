/*
 * Shows device storage disclosures one at a time inside a dismissible dialog. onAttach injects the
 * theme, model and UI provider, onCreateView inflates and keeps the binding, and onViewCreated
 * styles the header, cancel, previous and next controls. It then adds a ka fragment to a
 * container, which each previous or next click replaces with a new ka under the same tag, sliding
 * in from the matching side. The dialog closes when model.a() returns false. The companion adds a
 * new instance to a given FragmentManager under a fixed tag.
 */
package io.didomi.sdk

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import javax.inject.Inject

/**
 * A dialog to display device storage disclosures
 */
class l1 : x1() {

    @Inject
    internal lateinit var themeProvider: ff

    @Inject
    internal lateinit var model: r1

    @Inject
    internal lateinit var uiProvider: kf

    private val uiProviderSubscription = y7()

    private var binding: d2? = null

    override fun a(): ff {
        return themeProvider
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach. If u1.a(this) returns null, nothing is injected
        // and the first read of any lateinit field throws.
        u1.a(this)?.a(this)
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = d2.a(inflater, container, false)
        // Held in a nullable field so onDestroyView can drop it and no views are retained after
        // the view is destroyed.
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        model.h().a(viewLifecycleOwner)

        this.binding = null
    }

    override fun onPause() {
        super.onPause()
        // This call and the one in onResume bracket the resumed state, so the subscription changes
        // only while the fragment is in the foreground.
        uiProviderSubscription.a()
    }

    override fun onResume() {
        super.onResume()
        uiProviderSubscription.a(this, uiProvider)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the binding is null, styling and click wiring are skipped, but the content fragment
        // below is still added.
        binding?.let { binding ->
            // Header
            val headerView = binding.c
            headerView.a(
                model.h(),
                viewLifecycleOwner,
                model.o()
            )

            // Cancel
            binding.b.apply {
                val resourceText = model.b()
                this.a(resourceText, resourceText)
                j6.a(this, a().L())
                setOnClickListener {
                    dismiss()
                }
            }

            // Divider
            val disclosureDivider = binding.g

            tg.a(disclosureDivider, a())

            // Previous
            binding.e.apply {
                t.a(this, a().D())
                setOnClickListener {
                    // The model is updated before showSelectedDisclosure checks model.a(), which
                    // decides between replacing the content and dismissing.
                    model.s()
                    showSelectedDisclosure(true)
                }
                text = model.k()
            }
            binding.d.apply {
                t.a(this, a().D())
                setOnClickListener {
                    model.r()
                    showSelectedDisclosure(false)
                }
                text = model.j()
            }
        }

        // Add displayed views to layouts
        childFragmentManager.beginTransaction()
            .add(R.id.selected_disclosure_container, ka(), "io.didomi.dialog.DISCLOSURE_CONTENT")
            .commit()
    }

    private fun showSelectedDisclosure(previous: Boolean) {
        // When model.a() is false, the dialog closes and the container is left unchanged.
        if (!model.a()) {
            dismiss()
            return
        }

        childFragmentManager.beginTransaction().apply {
            // Previous slides the new content in from the left and pushes the old content out to
            // the right, and next does the reverse, so motion follows the direction of navigation.
            if (previous) {
                setCustomAnimations(
                    R.anim.didomi_enter_from_left, R.anim.didomi_exit_to_right
                )
            } else {
                setCustomAnimations(
                    R.anim.didomi_enter_from_right, R.anim.didomi_exit_to_left
                )
            }
            // Replace keeps a single content fragment in the container under the same tag the
            // initial add used.
            replace(
                R.id.selected_disclosure_container,
                ka(),
                "io.didomi.dialog.DISCLOSURE_CONTENT"
            )
        }.commit()
    }

    companion object {
        /**
         * No addToBackStack call is made, so the returned commit identifier is negative.
         */
        fun a(fragmentManager: FragmentManager): Int {
            return fragmentManager
                .beginTransaction()
                .add(
                    l1(),
                    "io.didomi.dialog.DEVICE_STORAGE_DISCLOSURE"
                )
                .commit()
        }
    }
}
