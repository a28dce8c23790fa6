/*
 * Holder wrapping a single reflective Field reference in a final field.
 */
package com.uxcam.internals.screenaction;

import java.lang.reflect.Field;

public final class ReflectedField {

    public final Field field;

    public ReflectedField(Field field) {
        this.field = field;
    }
}
