/*
 * Trampoline activity that forwards its incoming deep link and then finishes at once.
 * buildForwardIntent targets MainActivity explicitly and falls back to the package launch intent
 * when that does not resolve. copyDeepLink gives either intent a VIEW action plus this activity's
 * data and extras.
 */
package com.valsarex

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle

class DeepLinkActivity : Activity() {

    companion object {
        private const val FORWARD_FLAGS =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            startActivity(buildForwardIntent())
        } catch (_: ActivityNotFoundException) {
            // No activity can handle the forward intent — nothing else to do.
        }
        finish()
    }

    private fun buildForwardIntent(): Intent {
        val main = Intent(this, MainActivity::class.java).apply {
            copyDeepLink(this)
            flags = FORWARD_FLAGS
        }
        // If the package has no launch intent, the unresolved explicit intent is returned and
        // onCreate swallows the resulting ActivityNotFoundException.
        if (main.resolveActivity(packageManager) != null) return main

        return packageManager.getLaunchIntentForPackage(packageName)?.apply {
            copyDeepLink(this)
            // addFlags keeps any flags the launch intent already carries.
            addFlags(FORWARD_FLAGS)
        } ?: main
    }

    private fun copyDeepLink(target: Intent) {
        target.action = Intent.ACTION_VIEW
        target.data = intent?.data
        intent?.extras?.let(target::putExtras)
    }
}
