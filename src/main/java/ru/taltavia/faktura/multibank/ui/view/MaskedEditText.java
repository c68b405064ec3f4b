/*
 * EditText that applies a fixed mask in which each occurrence of charRepresentation is an editable
 * slot and every other character is a literal. generatePositionArrays maps mask positions to
 * slots, and rawText holds one char per slot. The TextWatcher callbacks run in order:
 * beforeTextChanged clears removed slots, onTextChanged writes inserted chars, and
 * afterTextChanged rebuilds the displayed text and cursor. Three editing flags stop the setText
 * inside afterTextChanged from being processed again. setCharRepresentation must come before
 * setMask, because the arrays are built from it.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;

import ru.taltavia.faktura.multibank.model.forms.PhoneControl;
import ru.taltavia.faktura.multibank.ui.animation.AnimUtils;

public class MaskedEditText extends TextInputEditText implements TextWatcher {

    /**
     * Minimum digit count, after normalizeNumber, for pasted text to be treated as a whole phone
     * number.
     */
    private static final int PHONE_NUMBER_MIN_LENGTH = 9;

    private TextView person;
    private ImageView personPhoto;

    /**
     * rawToMask[k] is the mask index of slot k; maskToRaw[i] is the slot at mask index i, or -1
     * for a literal.
     */
    private int[] rawToMask;
    private int[] maskToRaw;
    private char[] rawText;

    private String mask;

    /**
     * Allowed input characters; null accepts any character, and it is only ever set to digits.
     */
    private String charSequence;
    private char charRepresentation;
    /**
     * Set to maskToRaw.length - 1, the last mask index, not the last slot.
     */
    private int lastValidMaskPosition;

    /**
     * Kept false while arrays are rebuilt so beforeTextChanged ignores edits in between.
     */
    private boolean initialized;

    private boolean editingBefore;
    private boolean editingOnChanged;
    private boolean editingAfter;

    private int selection;
    /**
     * Set when an edit starts past the end of the mask; onTextChanged then skips insertion.
     */
    private boolean ignore;

    /**
     * After focus is gained, getOffsetForPosition puts the cursor on the first empty slot until
     * the next touch event clears this.
     */
    private boolean firstTouch;

    private boolean isPhoneMask = false;
    private boolean isNeedPastePhoneNumber = false;
    private boolean fieldFromServer;

    public MaskedEditText(Context context) {
        super(context);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPersonControls(TextView person, ImageView personPhoto) {
        this.person = person;
        this.personPhoto = personPhoto;
    }

    /**
     * With onlyDigits false, any previously set charSequence is kept. cleanUp resets every slot to
     * empty.
     */
    public void setMask(String mask, boolean onlyDigits, boolean fieldFromServer) {
        this.mask = mask;
        if (onlyDigits) this.charSequence = "0123456789";
        this.fieldFromServer = fieldFromServer;
        cleanUp();
    }

    public void setPhoneMask(String regex, boolean onlyDigits, boolean fieldFromServer) {
        setMask(regex, onlyDigits, fieldFromServer);
        isPhoneMask = true;
        // The inserted text equals the mask, so onTextChanged skips every char and all slots stay
        // empty.
        setText(regex);
    }

    public void setCharRepresentation(char charRepresentation) {
        this.charRepresentation = charRepresentation;
    }

    /**
     * Server fields strip placeholders from the displayed text, keeping literals; otherwise only
     * filled slots are joined, e.g. slots "12_" with '_' give "12".
     */
    public String getValue() {
        if (fieldFromServer && getText() != null) {
            return getText().toString().replace(String.valueOf(charRepresentation), "");
        }
        if (rawText == null) return null;
        StringBuilder value = new StringBuilder(rawText.length);
        for (char c : rawText) if (c != charRepresentation) value.append(c);
        return value.toString();
    }

    public void clear() {
        // Only the slots are reset; the displayed text is not redrawn here.
        Arrays.fill(rawText, charRepresentation);
        if (person != null) {
            person.setVisibility(GONE);
            personPhoto.setImageDrawable(null);
        }
    }

    /**
     * b is true when focus is gained. With all flags true, the watcher ignores these setText
     * calls, so the slots are untouched.
     */
    public void onFocusChange(boolean b) {
        if (isRawTextEmpty()) {
            editingBefore = true;
            editingOnChanged = true;
            editingAfter = true;

            if (b && !isPhoneMask) {
                AnimUtils.appearWithAnimationAlpha(this);
                setText(mask);
            } else if (!isPhoneMask) {
                setText(null);
            }

            editingBefore = false;
            editingOnChanged = false;
            editingAfter = false;
        }
        if (b) {
            firstTouch = true;
            selection = findFirstEmptyMaskPosition();
        }
    }

    private void cleanUp() {
        initialized = false;
        generatePositionArrays();
        selection = 0;
        lastValidMaskPosition = maskToRaw.length - 1;
        initialized = true;
    }

    @Override
    public int getOffsetForPosition(float x, float y) {
        if (firstTouch) {
            return findFirstEmptyMaskPosition();
        } else {
            return super.getOffsetForPosition(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        firstTouch = false;
        return super.onTouchEvent(event);
    }

    /**
     * Returns the mask index of the first empty slot, or one past the last mask index when all are
     * filled.
     */
    private int findFirstEmptyMaskPosition() {
        for (int i = 0; i < rawText.length; i++) {
            if (rawText[i] == charRepresentation) return rawToMask[i];
        }
        return lastValidMaskPosition + 1;
    }

    /**
     * Also true when the mask has no slots.
     */
    public boolean isRawTextEmpty(){
        boolean s = true;
        for(char i : rawText) {
            if(i != charRepresentation) return false;
        }
        return s;
    }

    /**
     * A null rawText counts as filled.
     */
    public boolean isRawTextFill(){
        boolean s = true;

        if(rawText != null){
            for(char i : rawText) {
                if(i == charRepresentation) return false;
            }
        }

        return s;
    }

    /**
     * Server fields always pass; others need every slot filled.
     */
    public boolean isRawTextFillForValidate() {
        boolean valid = false;
        if (fieldFromServer) {
            valid = true;
        } else if (isRawTextFill()) {
            valid = true;
        }
        return valid;
    }

    /**
     * Example: mask "(__) _" with '_' gives maskToRaw [-1,0,1,-1,-1,2] and rawToMask [1,2,5].
     */
    private void generatePositionArrays() {
        int[] aux = new int[mask.length()];
        maskToRaw = new int[mask.length()];
        int charPositionSize = 0;
        for (int i = 0; i < mask.length(); i++) {
            char currentChar = mask.charAt(i);
            if (currentChar == charRepresentation) {
                aux[charPositionSize] = i;
                maskToRaw[i] = charPositionSize;
                charPositionSize++;
            } else {
                maskToRaw[i] = -1;
            }
        }

        rawToMask = new int[charPositionSize];
        rawText = new char[charPositionSize];
        Arrays.fill(rawText, charRepresentation);
        System.arraycopy(aux, 0, rawToMask, 0, charPositionSize);
    }

    private void init() {
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int removedCharacters, int addedCharacters) {
        if (!editingBefore && initialized) {
            editingBefore = true;
            if (i > lastValidMaskPosition) ignore = true;
            int rawPosition = findPreviousMaskPosition(i);
            int diff = removedCharacters - addedCharacters;
            //handle swipe right or large selection
            if (removedCharacters > 1 && removedCharacters <= maskToRaw.length) rawPosition = rawText.length - 1;
            while (diff > 0 && rawPosition >= 0) {
                rawText[rawPosition] = charRepresentation;
                diff--;
                rawPosition--;
            }
            if (rawPosition < 0) {
                if (!ignore) selection = 0;
                return;
            }
            selection = rawToMask[rawPosition] + 1;
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (!editingOnChanged && editingBefore) {
            editingOnChanged = true;
            if (ignore || i2 == 0) return;
            int start = findFirstMaskPosition(i);
            String pastedText = charSequence.subSequence(i, i + i2).toString();
            int lastTypedPosition;
            int lastPosition;

            // For a phone paste of at least the minimum length, writing starts at slot 0. For
            // example, "+7 (912) 345-67-89" normalizes to "9123456789" and replaces the whole
            // number.
            if (isNeedPastePhoneNumber) pastedText = normalizeNumber(pastedText);
            if (isNeedPastePhoneNumber && isPastedPhoneNumber(pastedText)) {
                lastPosition = 0;
                lastTypedPosition = 0;
            } else {
                lastPosition = start;
                lastTypedPosition = i;
            }

            for (char addedChar : pastedText.toCharArray()) {
                // A char is skipped when it is outside the allowed set, when it matches the mask
                // literal at the same index in a server field, or when the whole insert equals the
                // mask.
                if (this.charSequence != null && !this.charSequence.contains(String.valueOf(addedChar))
                        || (fieldFromServer && mask.length() > lastTypedPosition && mask.charAt(lastTypedPosition) == addedChar) || pastedText.equals(mask)) {
                    lastTypedPosition++;
                    continue;
                }
                lastTypedPosition++;
                if (lastPosition < rawText.length) rawText[lastPosition++] = addedChar;
                // Stops once the last slot is written; the remaining inserted chars are dropped.
                if (lastPosition > rawText.length - 1) break;
            }

            // The cursor goes to the next unwritten slot; past the end, it goes after the mask
            // when all slots are full, or to the first empty slot otherwise.
            if (lastPosition < rawToMask.length) {
                selection = rawToMask[lastPosition];
            } else if (isRawTextFill()) {
                selection = lastValidMaskPosition + 1;
            } else {
                selection = findFirstEmptyMaskPosition();
            }
        }
    }

    private boolean isPastedPhoneNumber(String pastedText) {
        return pastedText.length() >= PHONE_NUMBER_MIN_LENGTH;
    }

    private String normalizeNumber(String pastedText) {
        if (TextUtils.isEmpty(pastedText)) return "";

        StringBuilder builder = new StringBuilder();
        int l = pastedText.length();
        for (int i = 0; i < l; i++) {
            char c = pastedText.charAt(i);
            if (Character.isDigit(c)) builder.append(c);
        }
        // Drops a leading 7 or 8 only when exactly 11 digits remain.
        if (builder.length() == 11 && (builder.charAt(0) == '7' || builder.charAt(0) == '8')) {
            builder.deleteCharAt(0);
        }

        return builder.toString();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!editingAfter && editingBefore && editingOnChanged) {
            editingAfter = true;
            if (isPhoneMask) {
                // An unfocused phone field that is blank or shows only the mask keeps showing the
                // mask.
                setText(!hasFocus() && (getText().toString().equals(mask) || getText().toString().isEmpty()) ? mask : makeMaskedText());

            } else {
                setText(!hasFocus() && isRawTextEmpty() ? null : makeMaskedText());
            }
            // Skipped for empty text, where selection could exceed the text length.
            if (getText() != null && !String.valueOf(getText()).isEmpty()) setSelection(selection);
            editingBefore = false;
            editingOnChanged = false;
            editingAfter = false;
            ignore = false;

            if (person != null) {
                if (isRawTextFill()) {
                    // Looks up a contact from the slot characters only when every slot is filled.
                    PhoneControl.retrieveContactRecord(person, personPhoto, new String((rawText)));
                } else {
                    person.setVisibility(GONE);
                    personPhoto.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * An edit at or past the last mask index maps to that index's slot; otherwise it scans back to
     * the nearest slot, or -1 if there is none.
     */
    private int findPreviousMaskPosition(int position) {
        if (position >= lastValidMaskPosition) return maskToRaw[lastValidMaskPosition];
        for (int i = position; i >= 0; i--) {
            if (maskToRaw[i] != -1) return maskToRaw[i];
        }
        return -1;
    }

    private int findFirstMaskPosition(int position) {
        for (int i = position; i < maskToRaw.length; i++) {
            if (maskToRaw[i] != -1) return maskToRaw[i];
        }
        return lastValidMaskPosition;
    }

    /**
     * Writes each slot's char over its mask index, so empty slots show the placeholder char.
     */
    private String makeMaskedText() {
        char[] maskCharArray = mask.toCharArray();
        for (int i = 0; i < rawToMask.length; i++) {
            int currentMaskPosition = rawToMask[i];
            maskCharArray[currentMaskPosition] = rawText[i];
        }
        return new String(maskCharArray);
    }

    public void setNeedPastePhoneNumber(boolean needPastePhoneNumber) {
        isNeedPastePhoneNumber = needPastePhoneNumber;
    }
}
