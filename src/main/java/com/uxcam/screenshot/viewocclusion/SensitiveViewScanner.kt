/*
 * Walks the whole view tree under one root, depth-first with an explicit stack, and returns one
 * descriptor per matching EditText. Results come in pre-order by child index, so an outer field
 * comes before the fields nested after it. With text-field occlusion on, every EditText qualifies;
 * otherwise only password fields do, and only while automatic protection is on.
 */
package com.uxcam.screenshot.viewocclusion

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

/**
 * Finds the sensitive views under a root: every text field when the screen's rules occlude text
 * fields, and password fields whenever automatic protection is on.
 */
class SensitiveViewScanner {
    fun scan(
        root: ViewGroup,
        screenName: String,
        automaticProtectionEnabled: Boolean,
        occludeTextFields: Boolean,
    ): List<SensitiveViewDescriptor> {
        val found = ArrayList<SensitiveViewDescriptor>()
        // An explicit stack keeps deep hierarchies off the call stack; the root is tested as well,
        // though as a ViewGroup it can never be an EditText.
        val stack = ArrayDeque<View>().apply { addLast(root) }
        while (stack.isNotEmpty()) {
            val view = stack.removeLast()
            if (view is EditText && (occludeTextFields || (automaticProtectionEnabled && isPassword(view)))) {
                found += SensitiveViewDescriptor(view)
            }
            if (view is ViewGroup) {
                // Children are pushed last to first so child 0 pops next: a root with children A
                // and B pushes B then A, and visits A and all of A's subtree before B.
                for (i in view.childCount - 1 downTo 0) stack.addLast(view.getChildAt(i))
            }
        }
        return found
    }

    private fun isPassword(field: EditText): Boolean {
        // Masking keeps only the class and variation bits, so extra flags such as multi-line do
        // not stop a password type from matching.
        val variation = field.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)
        // A password transformation method counts on its own, whatever the input type says.
        return field.transformationMethod is PasswordTransformationMethod ||
            variation == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
            variation == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) ||
            variation == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ||
            variation == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
    }
}
