// Stand-in for Nitro Modules' core Promise<T>: settles once, hands the result to then/catch callbacks (the JS side's awaiters).
package com.jalderix.nitro.core

class Promise<T> {
  private var settled = false
  private var result: T? = null
  private var error: Throwable? = null
  private val onResolved = ArrayList<(T) -> Unit>()
  private val onRejected = ArrayList<(Throwable) -> Unit>()

  fun resolve(value: T) {
    val callbacks = synchronized(this) {
      if (settled) return
      settled = true
      result = value
      ArrayList(onResolved)
    }
    callbacks.forEach { it(value) }
  }

  fun reject(e: Throwable) {
    val callbacks = synchronized(this) {
      if (settled) return
      settled = true
      error = e
      ArrayList(onRejected)
    }
    callbacks.forEach { it(e) }
  }

  @Suppress("UNCHECKED_CAST")
  fun then(listener: (T) -> Unit): Promise<T> {
    synchronized(this) {
      if (!settled) { onResolved.add(listener); return this }
      if (error != null) return this
    }
    listener(result as T)
    return this
  }

  fun catch(listener: (Throwable) -> Unit): Promise<T> {
    val e = synchronized(this) {
      if (!settled) { onRejected.add(listener); return this }
      error ?: return this
    }
    listener(e)
    return this
  }

  companion object {
    @JvmStatic
    fun <T> resolved(value: T): Promise<T> = Promise<T>().apply { resolve(value) }

    @JvmStatic
    fun <T> rejected(e: Throwable): Promise<T> = Promise<T>().apply { reject(e) }

    /** Runs [block] on a background thread and settles with its result or its exception. */
    @JvmStatic
    fun <T> async(block: () -> T): Promise<T> {
      val promise = Promise<T>()
      // Each call starts a new Thread and runs a plain block, whereas Nitro's async runs a suspend
      // block in a coroutine scope.
      Thread {
        try { promise.resolve(block()) } catch (e: Throwable) { promise.reject(e) }
      }.start()
      return promise
    }
  }
}
