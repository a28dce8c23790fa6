/*
 * Holds one mutable server key string, read and reassigned through the companion.
 */
package com.valsarex.api

class ConfigContent {
    companion object {
        var SERVER_KEY = "YOUR_SERVER_KEY"
    }
}
