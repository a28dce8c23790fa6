package com.lormeto.cyfsecurity;

/** A text change or focus event of an edit field, as the watchers report it to their observers. */
class FocusEventModel {
    final long time;
    final String type;
    final int fieldId;
    final String fieldTag;
    final int kind;

    FocusEventModel(long time, String type, int fieldId, String fieldTag, int kind) {
        this.time = time;
        this.type = type;
        this.fieldId = fieldId;
        this.fieldTag = fieldTag;
        this.kind = kind;
    }
}
