/*
 * Lets a screen report whether it consumed a back press; the default returns true.
 */
package com.valsarex

interface CustomOnBackPressedListener {

    fun onBackPressed(): Boolean = true

}
