/*
 * Collects the per-field statistics that a lazily created CYFFocusChangeListener pushes through
 * Observer updates, and joins them into one string on demand. getFocusListener must run first to
 * create and subscribe the listener. reset drops the collected data but keeps the subscription,
 * while clear also unsubscribes and discards the listener, so the next getFocusListener starts
 * fresh.
 */
package com.lormeto.cyfsecurity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/** Keeps the character counts that CYFFocusChangeListener reports for each edit field. */
class CYFFocusChangeManager implements Observer {
    /**
     * Created on first request and discarded by clear; its notifications reach update.
     */
    private CYFFocusChangeListener focusListener;
    private final Map<String, CYFMetaDataModel> metaData = new LinkedHashMap<>();

    synchronized CYFFocusChangeListener getFocusListener() {
        if (focusListener == null) {
            focusListener = new CYFFocusChangeListener();
            focusListener.addObserver(this);
        }
        return focusListener;
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        // Notifications with any other payload are ignored.
        if (data instanceof CYFMetaDataModel) {
            CYFMetaDataModel model = (CYFMetaDataModel) data;
            // The key joins id and tag, so a newer report for the same field replaces the older
            // one but keeps its original position in the insertion-ordered map.
            metaData.put(model.fieldId + model.fieldTag, model);
        }
    }

    /** fieldId,fieldTag,length,special,letters,digits for each field, in focus order. */
    synchronized String getEditFieldMetaData() {
        // Each field adds six comma-separated values ending in a semicolon; an empty map gives an
        // empty string.
        StringBuilder sb = new StringBuilder();
        for (CYFMetaDataModel m : metaData.values()) {
            sb.append(m.fieldId).append(',').append(m.fieldTag).append(',').append(m.length).append(',')
                    .append(m.specialCount).append(',').append(m.letterCount).append(',').append(m.numericCount).append(';');
        }
        return sb.toString();
    }

    synchronized void reset() {
        metaData.clear();
    }

    synchronized void clear() {
        // Unsubscribing before dropping the reference stops a discarded listener from still
        // updating this map.
        if (focusListener != null) {
            focusListener.deleteObservers();
            focusListener = null;
        }
        metaData.clear();
    }
}
