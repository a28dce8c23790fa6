/*
 * Abstract node whose subclasses expose their children as a Kotlin Sequence.
 */
package com.uxcam.internals.screenaction;

import kotlin.sequences.Sequence;

public abstract class ViewNode {

    public abstract Sequence getChildren();
}
