/*
 * A text view whose typeface is picked from a "typeface" attribute in its layout. initTypeface
 * reads the attribute once at construction and hands it to setFontIfNeeded, which stores the value
 * in typefaceValue and applies the face that getTypeface maps it to.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in one of the Roboto faces, named by its android:fontFamily-like "typeface" value;
 * the face comes from the system font families.
 */
public class RobotoTextView extends AppCompatTextView {
    public static final String ROBOTO_REGULAR = "roboto_regular";
    public static final String ROBOTO_MEDIUM = "roboto_medium";
    public static final String ROBOTO_LIGHT = "roboto_light";
    /** Whether the system font draws the rouble sign; the API 21+ Roboto does. */
    protected static final boolean IS_SUPPORTED_RUBLE = true;
    protected String typefaceValue = ROBOTO_REGULAR;

    public RobotoTextView(Context context) {
        super(context);
        initTypeface(context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface(context, attrs);
    }

    public void initTypeface(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The null namespace reads a plain, unprefixed typeface attribute. With no attrs, or
            // no such attribute, the inherited typeface is kept and typefaceValue stays
            // ROBOTO_REGULAR.
            String value = attrs.getAttributeValue(null, "typeface");
            if (value != null) setFontIfNeeded(value);
        }
    }

    public static Typeface getTypeface(String value) {
        if (ROBOTO_MEDIUM.equals(value)) return Typeface.create("sans-serif-medium", Typeface.NORMAL);
        if (ROBOTO_LIGHT.equals(value)) return Typeface.create("sans-serif-light", Typeface.NORMAL);
        // Any value other than the medium and light names, including ROBOTO_REGULAR, null or a
        // typo, gives the plain sans-serif family.
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    protected void setFontIfNeeded(String value) {
        typefaceValue = value;
        setTypeface(getTypeface(value));
    }
}
