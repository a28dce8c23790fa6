/*
 * Base for fragments that keep their inflated root view when the view is recreated, and that pass
 * a pending result bundle on once the view exists. onCreateView inflates the layout only the first
 * time and detaches the kept view from any old parent. It marks every later pass as a
 * reinitialisation. onViewCreated then hands any stored bundle to handleFragmentResult once and
 * clears it.
 */
package com.valsarex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import javax.annotation.OverridingMethodsMustInvokeSuper

abstract class BaseFragment : Fragment(), CustomOnBackPressedListener {

    companion object {
        const val FRAGMENT_RESULT = 103
    }

    var rootView: View? = null
    private var fragmentResultData: Bundle? = null

    var isFragmentReInited = false

    abstract fun getLayout(): Int

    open fun handleFragmentResult(bundle: Bundle) {
    }

    override fun onBackPressed(): Boolean = false

    @OverridingMethodsMustInvokeSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id of 0 skips inflation, leaves rootView null and still sets
        // isFragmentReInited.
        if (null == rootView && getLayout() != 0) {
            rootView = inflater.inflate(getLayout(), container, false)
        } else {
            isFragmentReInited = true
        }
        (rootView?.parent as? ViewGroup)?.removeView(rootView)
        return rootView
    }

    @OverridingMethodsMustInvokeSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Deliver any pending result saved before the view was ready
        fragmentResultData?.also {
            handleFragmentResult(it)
            fragmentResultData = null
        }
    }
}
