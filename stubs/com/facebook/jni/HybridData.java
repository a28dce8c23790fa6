// Stand-in for fbjni's HybridData (not served on Maven Central): the link of a Kotlin object to its
// C++ counterpart; the native side is absent here, so none is ever made.
package com.facebook.jni;

public class HybridData {
}
