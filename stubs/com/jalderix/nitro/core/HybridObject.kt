// Stand-in for Nitro Modules' core HybridObject: the C++ side is absent here, so the Kotlin object is created without it.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  /** The part linking this object to C++; nothing creates it while the native library is absent. */
  abstract class CxxPart(javaPart: HybridObject) {
    protected abstract fun initHybrid(): HybridData
  }

  protected abstract fun createCxxPart(): CxxPart
}
