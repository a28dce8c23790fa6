package com.uxcam.screenshot.viewocclusion

import android.view.View
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap

/** A view to occlude, held weakly so the registry never keeps a screen alive. */
class SensitiveViewDescriptor(view: View) {
    private val ref = WeakReference(view)
    val view: View? get() = ref.get()
}

/**
 * Sensitive views per window root: the ones the scanner found (replaced on each scan) and the
 * ones the app registered by hand (bound to the root that holds them).
 */
class SensitiveViewRegistry {
    private val auto = WeakHashMap<View, List<SensitiveViewDescriptor>>()
    private val manual = Collections.newSetFromMap(WeakHashMap<View, Boolean>())
    private val boundManual = WeakHashMap<View, List<SensitiveViewDescriptor>>()

    /** Registers a view the app marks as sensitive. */
    fun registerManual(view: View) { synchronized(this) { manual.add(view) } }

    fun unregisterManual(view: View) { synchronized(this) { manual.remove(view) } }

    fun replaceAuto(root: ViewRoot, descriptors: List<SensitiveViewDescriptor>) = synchronized(this) {
        auto[root.view] = descriptors.toList()
    }

    /** Binds the registered views that are now under [rootView]'s window to that window's root. */
    fun bindManualDescriptors(rootView: View) = synchronized(this) {
        val root = rootView.rootView
        boundManual[root] = manual.filter { it.rootView === root }.map(::SensitiveViewDescriptor)
    }

    fun autoViews(root: ViewRoot): List<View> = synchronized(this) { auto[root.view].views() }

    fun manualViews(root: ViewRoot): List<View> = synchronized(this) { boundManual[root.view].views() }

    private fun List<SensitiveViewDescriptor>?.views(): List<View> = orEmpty().mapNotNull { it.view }
}
