/*
 * Final class declared empty, with no fields or methods.
 */
package com.uxcam.internals.screenaction;

public final class ScreenActionHolder {

}
