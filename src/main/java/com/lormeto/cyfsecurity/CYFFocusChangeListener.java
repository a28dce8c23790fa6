/*
 * Watches global focus changes and publishes them to Observable subscribers. When an EditText
 * loses focus and its input type passes the password test and three further bit-mask filters, its
 * trimmed text is reduced to counts of letters, digits and other non-space characters. Those
 * counts go out as a CYFMetaDataModel along with hashed view identifiers; the text itself is not
 * passed. A FocusEventModel with code "1" then goes out for a newly focused EditText, and one with
 * code "3" for the EditText that lost focus, each stamped with uptimeMillis.
 */
package com.lormeto.cyfsecurity;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.lormeto.cyfsecurity.util.Log;

import java.util.Observable;

public class CYFFocusChangeListener extends Observable implements ViewTreeObserver.OnGlobalFocusChangeListener {

    private final String logTag = CYFFocusChangeListener.class.getSimpleName();
    static String focusErrorMessage;

    // Static initialization block for String decoding
    static {
        // Decoded from a key held in CYFIntegrityChecker and used only as the warning message in
        // the catch below.
        focusErrorMessage = StringDecoder.decodeB("", CYFIntegrityChecker.focusErrorKey >>> 16 & 0xFFFF ^ 0x4044);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        try {

            if (oldFocus instanceof EditText){
                EditText editText = (EditText) oldFocus;

                // a + b - (a | b) equals a & b, so this holds when both bits of 0x81 are set in
                // the input type; for input type 0x81 it gives 0x81 + 129 - 0x81 = 129.
                if (editText.getInputType() + 129 - (editText.getInputType() | 0x81) == 129) {
                    // Exclude password field from monitoring
                } else {
                    if (!((editText.getInputType() & (CYFIntegrityChecker.inputClassMaskKey >>> 8 & 0xFF ^ 0x29)) == (CYFIntegrityChecker.inputClassKey >>> 16 & 0xFF ^ 0xd6))) {
                        if (!((editText.getInputType() & (CYFIntegrityChecker.inputVariationMaskKey >>> 16 & 0xFFFF ^ 0xc4e3)) == (CYFIntegrityChecker.inputVariationKey >>> 16 & 0xFFFF ^ 0x6349))) {
                            // 0xe1 equals 225, so this skips fields whose input type has every bit
                            // of that mask set.
                            if (!((editText.getInputType() & 0xe1) == 225)) {

                                // Returning here also skips both focus events below, not just the
                                // metadata.
                                if (editText.getText() == null){
                                    return;
                                }

                                int passwordLength = 0, lettersCount = 0, specialCharsCount = 0, numericCount = 0;

                                // If the trimmed text is empty, no metadata event is sent and only
                                // the focus events below follow.
                                String textContent = editText.getText().toString().trim();
                                if (!textContent.isEmpty()) {
                                    char[] characters = textContent.toCharArray();

                                    // Whitespace inside the text counts toward the length but
                                    // toward none of the three totals; for example, "ab 1!" gives
                                    // length 5, two letters, one digit and one special character.
                                    for (char c : characters) {
                                        if (Character.isLetter(c)) {
                                            ++lettersCount;
                                        } else if (Character.isDigit(c)) {
                                            ++numericCount;
                                        } else if (!Character.isWhitespace(c)) {
                                            ++specialCharsCount;
                                        }
                                    }
                                    passwordLength = textContent.length();

                                    // Observable only notifies observers after setChanged, so each
                                    // notifyObservers call in this method is preceded by one.
                                    setChanged();
                                    notifyObservers(new CYFMetaDataModel(CYFHashUtils.intToChecksum(editText.getId()), CYFHashUtils.getEdittextUniqueIdentifier(editText), passwordLength, specialCharsCount, lettersCount, numericCount));
                                }
                            }
                        }
                    }
                }
            }

            // The new-focus event is sent before the lost-focus event, and both are sent whether
            // or not a metadata event was sent.
            if (newFocus instanceof EditText) {
                setChanged();
                notifyObservers(new FocusEventModel(SystemClock.uptimeMillis(), "1", CYFHashUtils.intToChecksum(newFocus.getId()), CYFHashUtils.getEdittextUniqueIdentifier((EditText) newFocus ),-1));
            }
            if (oldFocus instanceof EditText) {
                setChanged();
                notifyObservers(new FocusEventModel(SystemClock.uptimeMillis(), "3", CYFHashUtils.intToChecksum(oldFocus.getId()), CYFHashUtils.getEdittextUniqueIdentifier((EditText) oldFocus ),-1));
            }

        } catch (Exception e){
            // Any exception, including one thrown by an observer during notifyObservers, is logged
            // as a warning and not rethrown.
            Log.w(logTag, focusErrorMessage, e);
        }
    }
}
