/*
 * Watches an editable text field and classifies each edit as a paste, other multi-character
 * insert, space, deletion, uppercase letter or plain change, then notifies observers with that
 * kind. A multi-character insert is labelled a paste only when it equals the first item on the
 * system clipboard. Each notification carries a FocusEventModel holding the uptime timestamp, the
 * source id and tag, and the kind, but not the typed text. A construction flag can force every
 * report to the plain kind.
 */
package com.lormeto.cyfsecurity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Observable;

class PasteAwareTextWatcher extends Observable implements TextWatcher {
    static String clipboardServiceName = StringDecoder.unmask("", 0);
    /** Change type codes reported to observers. */
    private static final int KIND_NONE = 0;
    private static final int KIND_PASTE = 1;
    private static final int KIND_MULTI_INSERT = 2;
    private static final int KIND_SPACE = 3;
    private static final int KIND_BACKSPACE = 4;
    private static final int KIND_UPPERCASE = 5;

    private static int lastChangeKind = -1;
    private int previousLength = 0;

    private boolean pasteMatched = false;
    private boolean pasteDiffers = false;

    private final Context context;
    private final int sourceId;
    private final String sourceTag;
    private boolean suppressChange;

    /**
     * When suppressChange is true, every edit is reported as KIND_NONE, but observers are still
     * notified.
     */
    PasteAwareTextWatcher(Context context, int sourceId, String sourceTag, boolean suppressChange) {
        this.context = context;
        this.sourceId = sourceId;
        this.sourceTag = sourceTag;
        this.suppressChange = suppressChange;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Both flags are reset first so a paste result never carries over to the next edit.
            pasteMatched = false;
            pasteDiffers = false;

            // Read the inserted range, clamped to the text length.
            String inserted = "";
            // A start past the end leaves inserted empty; an end past the text is cut back, so
            // subSequence stays in range.
            if (count > 0 && start >= 0) {
                try {
                    if (start < s.length()) {
                        int end = start + count;
                        if (end > s.length()) {
                            end = s.length();
                        }
                        inserted = s.subSequence(start, end).toString();
                    }
                } catch (Exception ignored) {
                }
            }

            int changeKind;
            // For example, pasting "hello" while the clipboard holds "hello" gives kind 1; an
            // autocorrect that replaces a word with different text gives kind 2.
            if (count > 1) {
                // Multi-character insert: compare with the clipboard.
                changeKind = KIND_NONE;
                CharSequence clip = null;
                // A missing clipboard or empty clip leaves clip null, so the insert counts as
                // differing.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(clipboardServiceName);
                if (clipboard != null && clipboard.hasPrimaryClip()) {
                    ClipData data = clipboard.getPrimaryClip();
                    if (data != null && data.getItemCount() > 0) {
                        clip = data.getItemAt(0).getText();
                    }
                }
                if (clip != null && inserted.equals(clip.toString())) {
                    pasteMatched = true;
                } else {
                    pasteDiffers = true;
                }
            } else if (1 == count && " ".equals(inserted)) {
                changeKind = KIND_SPACE;
            } else if (before >= 1) {
                changeKind = KIND_BACKSPACE;
            } else if (1 == count && inserted.length() > 0 && Character.isUpperCase(inserted.charAt(0))) {
                changeKind = KIND_UPPERCASE;
            } else {
                changeKind = KIND_NONE;
            }

            // Priority: differing insert > matched paste > computed kind.
            int kind = changeKind;
            if (pasteMatched) {
                kind = KIND_PASTE;
            }
            if (pasteDiffers) {
                kind = KIND_MULTI_INSERT;
            }
            if (suppressChange) {
                kind = KIND_NONE;
            }

            // Observable sends notifications only after setChanged, so without this call observers
            // would receive nothing.
            setChanged();
            // uptimeMillis counts from boot and excludes deep sleep, so timestamps compare only
            // with other readings from the same boot.
            long timestamp = SystemClock.uptimeMillis();
            notifyObservers(new FocusEventModel(timestamp, "", sourceId, sourceTag, kind));
            previousLength = s.length();
        } catch (Exception ignored) {
        }
    }
}
