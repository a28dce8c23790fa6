// Stand-in for Nitro Modules' HybridObjectRegistry (kept in C++ by the real core): constructors by name, as JS's createHybridObject(name) reaches them.
package com.jalderix.nitro.core

object HybridObjectRegistry {
  private val constructors = java.util.concurrent.ConcurrentHashMap<String, () -> HybridObject>()

  @JvmStatic
  fun registerHybridObjectConstructor(name: String, constructor: () -> HybridObject) {
    constructors[name] = constructor
  }

  @JvmStatic
  fun createHybridObject(name: String): HybridObject {
    val constructor = constructors[name] ?: throw IllegalStateException("No HybridObject registered under \"$name\"")
    return constructor()
  }
}
