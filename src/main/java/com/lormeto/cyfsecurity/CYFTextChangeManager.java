/*
 * Records up to a hundred edit-field events as semicolon-separated entries with a running
 * checksum, while counting every event it receives. listen attaches one PasteAwareTextWatcher per
 * EditText and subscribes to it, cleanup detaches it, and both the watchers and the focus listener
 * deliver FocusEventModel values to update. All state sits under the instance lock, and reset
 * clears the entries, checksum and counts together.
 */
package com.lormeto.cyfsecurity;

import android.content.Context;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Records typing in the edit fields it listens to (through PasteAwareTextWatcher) and the focus
 * events of CYFFocusChangeListener.
 */
class CYFTextChangeManager implements Observer {
    /**
     * Events past this cap still raise totalEvents but are neither stored nor added to the
     * checksum.
     */
    private static final int MAX_EVENTS = 100;

    private final Context context;
    private final Map<View, PasteAwareTextWatcher> watchers = new HashMap<>();
    private final StringBuilder events = new StringBuilder();
    private long eventCount;
    private long checksum;
    private long totalEvents;

    CYFTextChangeManager(Context context) {
        this.context = context;
    }

    synchronized void listen(EditText editText) {
        // A field already listened to is skipped, so it never gets two watchers.
        if (watchers.containsKey(editText)) {
            return;
        }
        int variation = editText.getInputType() & InputType.TYPE_MASK_VARIATION;
        // True only for text-class inputs with one of the three password variations; a
        // number-class password field, for example, is not flagged.
        boolean password = (editText.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        PasteAwareTextWatcher watcher = new PasteAwareTextWatcher(context,
                CYFHashUtils.intToChecksum(editText.getId()), CYFHashUtils.getEdittextUniqueIdentifier(editText), password);
        watcher.addObserver(this);
        editText.addTextChangedListener(watcher);
        watchers.put(editText, watcher);
    }

    synchronized void cleanup(View view) {
        PasteAwareTextWatcher watcher = watchers.remove(view);
        // The map entry goes for any view, but only an EditText has its listener and observers
        // removed.
        if (watcher != null && view instanceof EditText) {
            ((EditText) view).removeTextChangedListener(watcher);
            watcher.deleteObservers();
        }
    }

    void setFocusListenerObserver(CYFFocusChangeListener focusListener) {
        // Removing first keeps this manager registered once however often it is called.
        focusListener.deleteObserver(this);
        focusListener.addObserver(this);
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        // Other payloads neither count nor record.
        if (!(data instanceof FocusEventModel)) {
            return;
        }
        FocusEventModel event = (FocusEventModel) data;
        totalEvents++;
        if (eventCount >= MAX_EVENTS) {
            return;
        }
        events.append(event.type).append(',').append(event.time).append(',').append(event.fieldId).append(',')
                .append(event.fieldTag).append(',').append(event.kind).append(';');
        // The type and tag strings are left out of the checksum; the long sum wraps on overflow.
        checksum += event.time + event.fieldId + event.kind;
        eventCount++;
    }

    /** The recorded text and focus events and their checksum. */
    synchronized Pair<String, Long> getSensorData() {
        return new Pair<>(events.toString(), checksum);
    }

    synchronized long getTotalEventsCount() {
        return totalEvents;
    }

    synchronized void reset() {
        events.setLength(0);
        eventCount = 0;
        checksum = 0;
        totalEvents = 0;
    }
}
