package com.lormeto.cyfsecurity;

/** Character counts of an edit field's text, taken when the field loses focus. */
class CYFMetaDataModel {
    final int fieldId;
    final String fieldTag;
    final int length;
    final int specialCount;
    final int letterCount;
    final int numericCount;

    CYFMetaDataModel(int fieldId, String fieldTag, int length, int specialCount, int letterCount, int numericCount) {
        this.fieldId = fieldId;
        this.fieldTag = fieldTag;
        this.length = length;
        this.specialCount = specialCount;
        this.letterCount = letterCount;
        this.numericCount = numericCount;
    }
}
