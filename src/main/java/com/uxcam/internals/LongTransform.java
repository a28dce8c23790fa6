/*
 * Single-method interface mapping one long value to another.
 */
package com.uxcam.internals;

public interface LongTransform {
    long transform(long input);
}
