/*
 * Displays text in the regular sans-serif face: the shorter constructors chain to the
 * three-argument one with the platform text view style, which then sets the face.
 */
package com.mq.myvtg.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in Roboto Regular. */
public class TVRobotoRegular extends TextView {
    public TVRobotoRegular(Context context) {
        this(context, null);
    }

    public TVRobotoRegular(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TVRobotoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super so it replaces any typeface from the XML attributes or style; a later
        // setTypeface call still replaces this one.
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
